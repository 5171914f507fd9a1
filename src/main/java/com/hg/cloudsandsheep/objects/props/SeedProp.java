package com.hg.cloudsandsheep.objects.props;

/** Planted seed that grows into a plant of its type. */
public class SeedProp extends ProtoProp {

	/** The plant type the seed grows into. */
	protected int mPlantType;

	public SeedProp(PropSprite sprite, int type) {
		super(sprite, true);
		mPlantType = type;
	}

	/** Sets the plant type the seed grows into. */
	public void setType(int type) {
		mPlantType = type;
	}
}
