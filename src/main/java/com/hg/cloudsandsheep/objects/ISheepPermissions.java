package com.hg.cloudsandsheep.objects;

/** What each kind of sheep may do, by sheep type. */
public interface ISheepPermissions {

	/** Column of the permission to be tailshotted. */
	public static final int PERMISSION_TAILSHOT = 0;
	/** Column of the permission to be flashed by lightning. */
	public static final int PERMISSION_FLASH = 1;
	/** Column of the permission to fall in love. */
	public static final int PERMISSION_LOVE = 2;
	/** Column of the permission to collide with other objects. */
	public static final int PERMISSION_COLLISION = 3;
	/** Column of the permission to charge up a flash. */
	public static final int PERMISSION_CHARGE_FLASH = 4;

	/**
	 * Permission rows by sheep type (0/1 white lambs, 2/3 white sheep, 4/5 black lambs, 6/7 black
	 * sheep; even types male, odd types female), columns as the PERMISSION_* indices.
	 */
	public static final boolean[][] permissions = {
		//  tailshot, flash, love,  collision, charge flash
		{ false, true, false, true, false },	// 0 white lamb, male
		{ false, true, false, true, false },	// 1 white lamb, female
		{ true,  true, true,  true, true  },	// 2 white sheep, male
		{ true,  true, true,  true, true  },	// 3 white sheep, female
		{ false, true, false, true, false },	// 4 black lamb, male
		{ false, true, false, true, false },	// 5 black lamb, female
		{ true,  true, true,  true, true  },	// 6 black sheep, male
		{ true,  true, true,  true, true  },	// 7 black sheep, female
	};

	public boolean canBeFlashed(int type);

	public boolean canBeTailshotted(int type);

	public boolean canChargeFlash(int type);

	public boolean canHaveCollision(int type);

	public boolean canLove(int type);
}
