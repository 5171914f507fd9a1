package com.hg.cloudsandsheep.objects.props;

import com.hg.cloudsandsheep.player.signs.Sign;

/** Prop showing a sign of the sign manager on the pasture. */
public class SignProp extends ProtoProp {

	/** The sign shown. */
	protected Sign mSign;

	public SignProp(PropSprite sprite, Sign sign) {
		super(sprite, true);
		mSign = sign;
	}
}
