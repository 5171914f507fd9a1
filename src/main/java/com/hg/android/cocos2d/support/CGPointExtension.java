/*
 * Vector helpers over CGPoint, built on ccp, so each returns a fresh point and leaves its point
 * arguments unchanged.
 */
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Point math (cocos2d's CGPointExtension). Every function returns a new point.
 */
public class CGPointExtension {

	public static CGPoint ccp(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGPoint ccpAdd(CGPoint v1, CGPoint v2) {
		return ccp(v1.x + v2.x, v1.y + v2.y);
	}

	public static CGPoint ccpSub(CGPoint v1, CGPoint v2) {
		return ccp(v1.x - v2.x, v1.y - v2.y);
	}

	public static CGPoint ccpMult(CGPoint v, float s) {
		return ccp(v.x * s, v.y * s);
	}

	/** Component-wise product. */
	public static CGPoint ccpCompMult(CGPoint a, CGPoint b) {
		return ccp(a.x * b.x, a.y * b.y);
	}

	/** Linear interpolation: a at alpha 0, b at alpha 1. */
	public static CGPoint ccpLerp(CGPoint a, CGPoint b, float alpha) {
		// With a=(0,0), b=(10,4) and alpha 0.25 this gives (2.5,1); an alpha outside 0..1
		// extrapolates past a or b.
		return ccpAdd(ccpMult(a, 1.f - alpha), ccpMult(b, alpha));
	}

	/** Rotates v around pivot by angle radians, counter-clockwise. */
	public static CGPoint ccpRotateByAngle(CGPoint v, CGPoint pivot, float angle) {
		CGPoint r = ccpSub(v, pivot);
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		// The old x is saved because r.x is overwritten before r.y needs it; (1,0) about (0,0) by
		// pi/2 gives about (0,1).
		float t = r.x;
		r.x = t * cosa - r.y * sina + pivot.x;
		r.y = t * sina + r.y * cosa + pivot.y;
		return r;
	}

	/**
	 * Intersection of the lines A-B and C-D. On success st[0] = S and st[1] = T, the hit point
	 * being A + S * (B - A) = C + T * (D - C).
	 *
	 * @return false if a line is undefined (two equal points) or the lines are parallel and
	 *         apart; for incident lines true with S or T 0
	 */
	public static boolean ccpLineIntersect(CGPoint A, CGPoint B, CGPoint C, CGPoint D, float[] st) {
		if ((A.x == B.x && A.y == B.y) || (C.x == D.x && C.y == D.y)) {
			return false;
		}
		float BAx = B.x - A.x;
		float BAy = B.y - A.y;
		float DCx = D.x - C.x;
		float DCy = D.y - C.y;
		float ACx = A.x - C.x;
		float ACy = A.y - C.y;

		// denom is the cross product of the two directions and is zero exactly for parallel lines.
		// A=(0,0), B=(2,0), C=(1,-1), D=(1,1) give AC=(-1,1), denom 4, s 2 and t 2, so S=T=0.5 and
		// the hit is (1,0).
		float denom = DCy * BAx - DCx * BAy;

		float s = DCx * ACy - DCy * ACx;
		float t = BAx * ACy - BAy * ACx;

		if (denom == 0) {
			// Here st holds the raw numerators, not line parameters.
			st[0] = s;
			st[1] = t;
			// incident lines intersect everywhere; parallel lines nowhere
			return s == 0 || t == 0;
		}

		st[0] = s / denom;
		st[1] = t / denom;
		return true;
	}
}
