package com.hg.android.cocos2d;

/** Base of the actions that move the camera of a node. */
public class CCActionCamera extends CCActionInterval {

	/** Orbits the camera around the center of the node, in spherical coordinates. */
	public static class CCOrbitCamera extends CCActionCamera {

		/**
		 * Creates an orbit of duration t from radius, angleZ and angleX (degrees), changing them by
		 * deltaRadius, deltaAngleZ and deltaAngleX.
		 */
		public static <T extends CCOrbitCamera> T actionWithDuration(Class<T> clazz, float t, float radius,
				float deltaRadius, float angleZ, float deltaAngleZ, float angleX, float deltaAngleX) {
			throw new UnsupportedOperationException("gap");
		}

		@Override
		public void update(float time) {
			throw new UnsupportedOperationException("gap");
		}
	}
}
