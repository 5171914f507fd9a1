/*
 * Records, at start, the center that the target node's camera looks at. CCOrbitCamera then moves
 * only the eye over a sphere around that fixed center, using angles turned to radians once at
 * creation and moved linearly with update's time. The target must be a CCNode, since both
 * startWithTarget and update cast it.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/** Base of the actions that move the camera of a node. */
public class CCActionCamera extends CCActionInterval {

	/** Where the target's camera looked at when the action started. */
	protected float centerXOrig_, centerYOrig_, centerZOrig_;

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);

		// target_ is read only after super.startWithTarget has set it.
		CCCamera camera = ((CCNode) target_).camera();
		centerXOrig_ = camera.centerX_;
		centerYOrig_ = camera.centerY_;
		centerZOrig_ = camera.centerZ_;
	}

	/** Orbits the camera around the center of the node, in spherical coordinates. */
	public static class CCOrbitCamera extends CCActionCamera {
		/** Radius in units of the camera's default eye distance, and its change. */
		protected float radius_;
		protected float deltaRadius_;
		/** Zenith (from the z axis) and azimuth (in the xy plane), in radians, and their changes. */
		protected float radZ_;
		protected float radDeltaZ_;
		protected float radX_;
		protected float radDeltaX_;

		/**
		 * Creates an orbit of duration t from radius, angleZ and angleX (degrees), changing them by
		 * deltaRadius, deltaAngleZ and deltaAngleX.
		 */
		public static <T extends CCOrbitCamera> T actionWithDuration(Class<T> clazz, float t, float radius,
				float deltaRadius, float angleZ, float deltaAngleZ, float angleX, float deltaAngleX) {
			T action = NSObject.alloc(clazz);
			action.initWithDuration(t);
			action.radius_ = radius;
			action.deltaRadius_ = deltaRadius;
			action.radZ_ = CCMacros.CC_DEGREES_TO_RADIANS(angleZ);
			action.radDeltaZ_ = CCMacros.CC_DEGREES_TO_RADIANS(deltaAngleZ);
			action.radX_ = CCMacros.CC_DEGREES_TO_RADIANS(angleX);
			action.radDeltaX_ = CCMacros.CC_DEGREES_TO_RADIANS(deltaAngleX);
			return action;
		}

		/** Puts the eye on the sphere around the original center at this point of the orbit. */
		@Override
		public void update(float time) {
			// Radius, zenith and azimuth grow linearly with time: with radius 1, deltaRadius 1 and
			// time 0.5, r is 1.5 times getZEye().
			final float r = (radius_ + deltaRadius_ * time) * CCCamera.getZEye();
			final float za = radZ_ + radDeltaZ_ * time;
			final float xa = radX_ + radDeltaX_ * time;

			CCCamera camera = ((CCNode) target_).camera();
			// Spherical to Cartesian around the saved center: a zenith of 0 puts the eye straight
			// along +z from the center, whatever the azimuth.
			camera.eyeX_ = (float) (Math.sin(za) * Math.cos(xa)) * r + centerXOrig_;
			camera.eyeY_ = (float) (Math.sin(za) * Math.sin(xa)) * r + centerYOrig_;
			camera.eyeZ_ = (float) Math.cos(za) * r + centerZOrig_;
			// Marks the camera as moved, so CCCamera.locate applies gluLookAt with the new eye.
			camera.dirty_ = true;
		}
	}
}
