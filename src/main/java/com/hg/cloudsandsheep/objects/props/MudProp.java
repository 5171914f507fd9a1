package com.hg.cloudsandsheep.objects.props;

/** Mud puddle that rain leaves on the ground. */
public class MudProp extends ProtoProp {

	public MudProp(PropSprite sprite) {
		super(sprite, true);
	}
}
