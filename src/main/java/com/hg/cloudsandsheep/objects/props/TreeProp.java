package com.hg.cloudsandsheep.objects.props;

/** Tree. */
public class TreeProp extends ProtoProp {

	public TreeProp(PropSprite sprite) {
		super(sprite, true);
	}
}
