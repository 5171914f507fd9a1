package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;

import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.scenes.ScreenshotScene;

import java.io.File;

/**
 * View of the screenshot screen: shows the captured picture with logo and the typed caption,
 * highlights the share button and exports the picture to a file.
 */
public class ScreenshotView extends View {

	/** Format of the exported picture files. */
	public static final Bitmap.CompressFormat EXPORT_FORMAT = Bitmap.CompressFormat.JPEG;

	public ScreenshotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScreenshot(Bitmap screenshot, ScreenshotScene scene) {
		throw new UnsupportedOperationException("gap");
	}

	public void setSpecialParameters(Constants constants, float densityFactor) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Sets up the highlight of the share button.
	 */
	public void setHighlightButtons() {
		throw new UnsupportedOperationException("gap");
	}

	public UserButtonHighlight getShareHighlight() {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * The caption text drawn on the picture.
	 */
	public void setEditable(Editable text) {
		throw new UnsupportedOperationException("gap");
	}

	public void showLogo(boolean show) {
		throw new UnsupportedOperationException("gap");
	}

	public void showText(boolean show) {
		throw new UnsupportedOperationException("gap");
	}

	public void update(float delta) {
		throw new UnsupportedOperationException("gap");
	}

	/**
	 * Writes the picture with logo and caption to the named file; null on failure.
	 */
	public File storeScreenshot(String name) {
		throw new UnsupportedOperationException("gap");
	}
}
