/*
 * Groups the small interfaces that nodes implement so other code can drive them without knowing
 * their class: color and opacity, GL blend factors, a texture, a label string, a custom projection
 * and per-frame updates. CCTextureProtocol extends CCBlendProtocol, so anything that exposes a
 * texture also exposes the blend factors it is drawn with.
 */
package com.hg.android.cocos2d;

/**
 * Holder of the cocos2d node protocols.
 */
public class CCProtocols {

	/** Nodes with a color and an opacity. */
	public interface CCRGBAProtocol {
		void setColor(CCTypes.ccColor3B color);

		void setColor(int r, int g, int b);

		CCTypes.ccColor3B color();

		int opacity();

		void setOpacity(int opacity);

		/** Whether the opacity is multiplied into the color (premultiplied alpha textures). */
		void setOpacityModifyRGB(boolean modify);
	}

	/** Nodes drawn with a GL blend function: {source factor, destination factor}. */
	public interface CCBlendProtocol {
		void setBlendFunc(int[] blendFunc);

		int[] blendFunc();
	}

	/** Nodes drawn with a texture. */
	public interface CCTextureProtocol extends CCBlendProtocol {
		CCTexture2D texture();

		void setTexture(CCTexture2D texture);
	}

	/** Nodes showing a string. */
	public interface CCLabelProtocol {
		void setString(String label);
	}

	/** Delegate for a custom projection of the director. */
	public interface CCProjectionProtocol {
		void updateProjection();
	}

	/** Targets of scheduler updates. */
	public interface CCUpdateProtocol {
		void update(float dt);
	}
}
