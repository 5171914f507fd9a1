package com.hg.cloudsandsheep.objects.props;

/** Christmas tree of the winter scenario; the scene keeps a list of them. */
public class ChristmasTreeProp extends ProtoProp {

	public ChristmasTreeProp(PropSprite sprite) {
		super(sprite, true);
	}
}
