/*
 * Holds a mutable affine matrix whose six fields change in place: translate, rotate and scale
 * multiply a new step onto the local side, and concat appends a transform on the far side.
 * setValues is the one writer that the constructor and the factory go through.
 */
package com.hg.android.CoreGraphics;

/**
 * Mutable 2D affine matrix [a b c d tx ty], with the CoreGraphics conventions.
 */
public class CGAffineTransform {

	// A point maps to (a*x + c*y + tx, b*x + d*y + ty); translate, rotate and scale act in the
	// local space first, like CGAffineTransformTranslate/Rotate/Scale.

	private float mA, mB, mC, mD, mTx, mTy;

	public CGAffineTransform() {
		setIdentity();
	}

	public static CGAffineTransform CGAffineTransformMake(float a, float b, float c, float d, float tx, float ty) {
		CGAffineTransform t = new CGAffineTransform();
		t.setValues(a, b, c, d, tx, ty);
		return t;
	}

	public void setIdentity() {
		setValues(1, 0, 0, 1, 0, 0);
	}

	public void setValues(float a, float b, float c, float d, float tx, float ty) {
		mA = a;
		mB = b;
		mC = c;
		mD = d;
		mTx = tx;
		mTy = ty;
	}

	/** this = translation(tx, ty) x this (CGAffineTransformTranslate). */
	public void translate(float tx, float ty) {
		// The offset is run through the linear part first, so after scale(2, 2) from identity,
		// translate(1, 0) adds 2 to tx.
		mTx += mA * tx + mC * ty;
		mTy += mB * tx + mD * ty;
	}

	/** this = rotation(angle) x this (CGAffineTransformRotate); angle in radians. */
	public void rotate(float angle) {
		float sin = (float) Math.sin(angle);
		float cos = (float) Math.cos(angle);
		// The old a to d feed all four results, so they are kept in locals and written back only
		// at the end. From identity, rotate(PI/2) gives a 0, b 1, c -1 and d 0 (to float
		// rounding), so (1, 0) maps to (0, 1).
		float a = mA * cos + mC * sin;
		float b = mB * cos + mD * sin;
		float c = mC * cos - mA * sin;
		float d = mD * cos - mB * sin;
		mA = a;
		mB = b;
		mC = c;
		mD = d;
	}

	/** this = scale(sx, sy) x this (CGAffineTransformScale). */
	public void scale(float sx, float sy) {
		// Only the linear part is scaled; tx and ty stay, so an offset already in place keeps its
		// size.
		mA *= sx;
		mB *= sx;
		mC *= sy;
		mD *= sy;
	}

	/** this = this x t (CGAffineTransformConcat(this, t)): this applies first, then t. */
	public void concat(CGAffineTransform t) {
		float a = mA * t.mA + mB * t.mC;
		float b = mA * t.mB + mB * t.mD;
		float c = mC * t.mA + mD * t.mC;
		float d = mC * t.mB + mD * t.mD;
		// The old offset is carried through t as well: this, translated by (5, 0), concatenated
		// with a scale of 2 ends with tx 10.
		float tx = mTx * t.mA + mTy * t.mC + t.mTx;
		float ty = mTx * t.mB + mTy * t.mD + t.mTy;
		setValues(a, b, c, d, tx, ty);
	}

	public float a() {
		return mA;
	}

	public float b() {
		return mB;
	}

	public float c() {
		return mC;
	}

	public float d() {
		return mD;
	}

	public float tx() {
		return mTx;
	}

	public float ty() {
		return mTy;
	}
}
