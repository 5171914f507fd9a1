/*
 * Bends the target's grid vertices over a cone on every update. The apex ay falls with the square
 * of the time past 0.25, and the cone angle theta closes from PI/2 with the square root of time.
 * Each original vertex is wrapped onto that cone and written back with setVertex.
 */
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.CCActionGrid.CCGrid3DAction;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccVertex3F;

/** Holder of the page turn grid action. */
public class CCActionPageTurn3D {

	/**
	 * Turns the bottom right corner of the target like a book page (used by CCTransitionPageTurn).
	 * The page is wrapped around a cone whose apex moves down (ay) while it narrows (theta), so the
	 * curl starts at the corner and sweeps over the page.
	 */
	public static class CCPageTurn3D extends CCGrid3DAction {
		@Override
		public void update(float time) {
			final float tt = Math.max(0, time - 0.25f);
			final float deltaAy = tt * tt * 500;
			final float ay = -100 - deltaAy;

			final float deltaTheta = (float) (-Math.PI / 2 * Math.sqrt(time));
			final float theta = (float) (Math.PI / 2 + deltaTheta);

			final float sinTheta = (float) Math.sin(theta);
			final float cosTheta = (float) Math.cos(theta);

			ccGridSize pos = new ccGridSize(0, 0);
			// The bounds use <= because a grid of n tiles has n + 1 vertices along each axis.
			for (int i = 0; i <= gridSize_.x; i++) {
				for (int j = 0; j <= gridSize_.y; j++) {
					pos.x = i;
					pos.y = j;
					ccVertex3F p = originalVertex(pos);

					// At time 0, theta is PI/2, so sinTheta is 1 and cosTheta is 0: beta equals
					// alpha, x and y come back unchanged for a vertex above ay, and z is 0, raised
					// to 0.5, so the page starts flat.
					final float R = (float) Math.sqrt(p.x * p.x + (p.y - ay) * (p.y - ay));
					final float r = R * sinTheta;
					// R is at least |p.x|, so the asin argument stays within -1 to 1.
					final float alpha = (float) Math.asin(p.x / R);
					final float beta = alpha / sinTheta;
					final float cosBeta = (float) Math.cos(beta);

					// past PI the point has wrapped around the cone: it is kept at x = 0 so it
					// does not show through the rest of the page
					if (beta <= Math.PI) {
						p.x = r * (float) Math.sin(beta);
					} else {
						p.x = 0;
					}

					p.y = R + ay - (r * (1 - cosBeta) * sinTheta);

					// z is scaled down so that the perspective does not blow the page up beyond
					// the screen, and kept above the page beneath
					p.z = (r * (1 - cosBeta) * cosTheta) / 7;
					if (p.z < 0.5f) {
						p.z = 0.5f;
					}

					setVertex(pos, p);
				}
			}
		}
	}
}
