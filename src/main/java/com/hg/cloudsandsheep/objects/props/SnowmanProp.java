package com.hg.cloudsandsheep.objects.props;

/** Snowman decoration of the winter scenario. */
public class SnowmanProp extends ProtoProp {

	public SnowmanProp(PropSprite sprite) {
		super(sprite, true);
	}
}
