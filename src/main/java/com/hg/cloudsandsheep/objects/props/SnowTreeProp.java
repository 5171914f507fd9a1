package com.hg.cloudsandsheep.objects.props;

/** Snow-covered tree of the winter scenario. */
public class SnowTreeProp extends ProtoProp {

	/** Which of the snow tree looks this is. */
	protected int mVariant;

	public SnowTreeProp(PropSprite sprite, int variant) {
		super(sprite, true);
		mVariant = variant;
	}
}
