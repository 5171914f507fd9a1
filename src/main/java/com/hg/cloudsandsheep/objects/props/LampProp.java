package com.hg.cloudsandsheep.objects.props;

/** Street lamp decoration. */
public class LampProp extends ProtoProp {

	public LampProp(PropSprite sprite) {
		super(sprite, true);
	}
}
