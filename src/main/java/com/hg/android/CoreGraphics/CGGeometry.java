/*
 * Provides mutable point, size and rect types that change in place through set and mult, factories
 * that build fresh instances, and exact-value comparisons. A CGRect owns its CGPoint and CGSize,
 * which its set methods fill rather than replace. CGRectIsNull treats a null reference or the
 * all-zero rect as unset.
 */
package com.hg.android.CoreGraphics;

/**
 * Holder of the CoreGraphics value types (mutable points, sizes and rects) and their factories.
 */
public class CGGeometry {

	/** Shared zero point. Callers copy from it, so it must stay (0, 0). */
	public static final CGPoint CGPointZero = new CGPoint();
	/** Shared zero size. Callers copy from it, so it must stay (0, 0). */
	public static final CGSize CGSizeZero = new CGSize();
	/** Shared zero rect. Callers copy from it, so it must stay (0, 0, 0, 0). */
	public static final CGRect CGRectZero = new CGRect();

	/** A 2D point. */
	public static class CGPoint {
		public float x, y;

		public CGPoint() {
		}

		public CGPoint(CGPoint other) {
			x = other.x;
			y = other.y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(CGPoint other) {
			x = other.x;
			y = other.y;
		}

		/** Multiplies both coordinates by f, in place. */
		public void mult(float f) {
			x *= f;
			y *= f;
		}

		@Override
		public String toString() {
			return "(" + x + ", " + y + ")";
		}
	}

	/** A 2D size. */
	public static class CGSize {
		public float width, height;

		public CGSize() {
		}

		public void set(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public void set(CGSize other) {
			width = other.width;
			height = other.height;
		}

		@Override
		public String toString() {
			return "(" + width + " x " + height + ")";
		}
	}

	/** A rectangle: origin (bottom left in GL space) and size. Both parts are never null. */
	public static class CGRect {
		public CGPoint origin = new CGPoint();
		public CGSize size = new CGSize();

		public CGRect() {
		}

		public void set(CGRect other) {
			// The values are copied into this rect's own origin and size, so code already holding
			// this rect's origin or size sees the new values.
			origin.set(other.origin);
			size.set(other.size);
		}

		public void set(float x, float y, float width, float height) {
			origin.set(x, y);
			size.set(width, height);
		}

		@Override
		public String toString() {
			return "[" + origin + ", " + size + "]";
		}
	}

	public static CGPoint CGPointMake(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGSize CGSizeMake(float width, float height) {
		CGSize s = new CGSize();
		s.set(width, height);
		return s;
	}

	public static CGRect CGRectMake(float x, float y, float width, float height) {
		CGRect r = new CGRect();
		r.set(x, y, width, height);
		return r;
	}

	/** Copies origin and size, so the result never aliases its arguments. */
	public static CGRect CGRectMake(CGPoint origin, CGSize size) {
		return CGRectMake(origin.x, origin.y, size.width, size.height);
	}

	public static boolean CGPointEqualToPoint(CGPoint a, CGPoint b) {
		// Floats are compared exactly: values that differ only by rounding count as different,
		// 0.0f equals -0.0f, and NaN never equals anything.
		return a.x == b.x && a.y == b.y;
	}

	public static boolean CGRectEqualToRect(CGRect a, CGRect b) {
		return CGPointEqualToPoint(a.origin, b.origin)
				&& a.size.width == b.size.width && a.size.height == b.size.height;
	}

	/**
	 * There is no separate null rect in this port: a missing rect or the all-zero rect counts as
	 * null (callers start with CGRectMake(0, 0, 0, 0) to mean "not set").
	 */
	public static boolean CGRectIsNull(CGRect r) {
		// For example CGRectMake(5, 5, 0, 0) is not null, because its origin is not zero; only a
		// rect with all four fields at zero counts.
		return r == null || CGRectEqualToRect(r, CGRectZero);
	}
}
