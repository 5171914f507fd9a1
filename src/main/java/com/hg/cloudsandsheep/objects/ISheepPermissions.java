/*
 * Holds, in one constant table, what each of the eight sheep types may do, with rows indexed by
 * type and columns by permission. One query method is declared per column. A type outside 0 to 7
 * has no row and throws ArrayIndexOutOfBoundsException when used as an index into the table.
 */
package com.hg.cloudsandsheep.objects;

/** What each kind of sheep may do, by sheep type. */
public interface ISheepPermissions {

	/**
	 * Permission rows by sheep type: 0/1 white lambs, 2/3 white sheep, 4/5 black lambs, 6/7 black
	 * sheep (even types male, odd female). Columns: 0 may be tailshotted, 1 may be flashed by
	 * lightning, 2 may fall in love, 3 collides with other objects, 4 charges up from lightning
	 * (black sheep) and so takes half the lightning damage.
	 */
	public static final boolean[][] permissions = {
		//  tailshot, flash, love,  collision, charge flash
		{ false, true, false, true, false },	// 0 white lamb, male
		{ false, true, false, true, false },	// 1 white lamb, female
		{ true,  true, true,  true, false },	// 2 white sheep, male
		{ true,  true, true,  true, false },	// 3 white sheep, female
		{ false, true, false, true, true  },	// 4 black lamb, male
		{ false, true, false, true, true  },	// 5 black lamb, female
		{ true,  true, true,  true, true  },	// 6 black sheep, male
		{ true,  true, true,  true, true  },	// 7 black sheep, female
	};

	public boolean canBeFlashed(int type);

	public boolean canBeTailshotted(int type);

	/**
	 * In the table, this column is set for the black types 4 to 7 only.
	 */
	public boolean canChargeFlash(int type);

	public boolean canHaveCollision(int type);

	public boolean canLove(int type);
}
