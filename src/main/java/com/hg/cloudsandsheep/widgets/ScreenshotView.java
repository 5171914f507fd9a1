/*
 * An Android View that draws the framed screenshot over a backdrop. setScreenshot resets the
 * intro, update advances it on the game thread, and onDraw interpolates position and scale between
 * a start that covers the screen and an end inside the free room. drawCaption is used both by
 * onDraw (scaled, in the picture's pixels) and by storeScreenshot (on a copy of the bitmap), so
 * the saved file matches what is shown. Fields written from other threads are read once into
 * locals, and redraws go through postInvalidate.
 */
package com.hg.cloudsandsheep.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.hg.android.Configuration;
import com.hg.cloudsandsheep.Constants;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.scenes.ScreenshotScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * View of the screenshot screen: shows the captured picture with logo and the typed caption,
 * highlights the share button and exports the picture to a file.
 * <p>
 * The picture is the pasture's grab in a white frame with a strip at the bottom for the caption
 * (PastureScene.makeScreenshot). It first lies exactly over the pasture it shows, then shrinks
 * into the room left of the buttons and under the caption field while the backdrop fades in;
 * from then on the pasture need not be drawn behind it.
 */
public class ScreenshotView extends View {

	/** Format of the exported picture files. */
	public static final Bitmap.CompressFormat EXPORT_FORMAT = Bitmap.CompressFormat.JPEG;
	/**
	 * JPEG quality on the 0 to 100 scale of Bitmap.compress.
	 */
	private static final int EXPORT_QUALITY = 90;

	/** Seconds the picture takes from the full screen to its place. */
	private static final float INTRO_TIME = 0.5f;
	/** The backdrop, as the screenshot scene's own. */
	private static final int BACKDROP_RED = 224;
	private static final int BACKDROP_GREEN = 209;
	private static final int BACKDROP_BLUE = 167;
	/** Room around the picture, in dp: the caption field above, the buttons at the right. */
	private static final float MARGIN = 8.0f;
	private static final float MARGIN_TOP = 56.0f;
	/**
	 * Every margin is in dp and is multiplied by mDensity when used.
	 */
	private static final float MARGIN_RIGHT = 110.0f;
	/** Frame of the picture in dp, as PastureScene.makeScreenshot draws it. */
	private static final float FRAME_BORDER = 5.0f;
	/**
	 * The strip height in dp; drawCaption rounds mDensity × 70 to whole pixels.
	 */
	private static final float FRAME_TEXT_HEIGHT = 70.0f;
	private static final float CAPTION_SIZE = 28.0f;
	/**
	 * Logo text size in dp; the same height is kept free at the strip's bottom when the caption is
	 * centred.
	 */
	private static final float LOGO_SIZE = 12.0f;

	private Bitmap mScreenshot;
	private ScreenshotScene mScene;
	private Editable mEditable;
	private UserButtonHighlight mShareHighlight;
	private boolean mShowLogo = false;
	private boolean mShowText = true;
	/**
	 * Pixels per dp as given to setSpecialParameters; 1 until then.
	 */
	private float mDensity = 1.0f;
	/** Seconds of the intro played so far. */
	private float mIntroTime = 0;

	/**
	 * Bitmap filtering smooths the picture while it is drawn scaled.
	 */
	private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mCaptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLogoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScreenshotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCaptionPaint.setColor(Color.rgb(40, 40, 40));
		// Centre aligned, so drawCaption passes the middle of the picture as x.
		mCaptionPaint.setTextAlign(Paint.Align.CENTER);
		mLogoPaint.setColor(Color.rgb(150, 150, 150));
		mLogoPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Right aligned, so the logo text ends at the x it is given.
		mLogoPaint.setTextAlign(Paint.Align.RIGHT);
	}

	/**
	 * The picture to show, and the scene showing it; null for both once the screen ends. A new
	 * picture starts the intro.
	 */
	public void setScreenshot(Bitmap screenshot, ScreenshotScene scene) {
		mScreenshot = screenshot;
		mScene = scene;
		mIntroTime = 0;
		// postInvalidate is used because it may be called from outside the UI thread.
		postInvalidate();
	}

	/**
	 * The caption's font, and the density the picture's frame was drawn with.
	 */
	public void setSpecialParameters(Constants constants, float densityFactor) {
		mCaptionPaint.setTypeface(constants.fontBold);
		mDensity = densityFactor;
	}

	/**
	 * Shows the screen's buttons and, where photos can be shared, the blinking label over the
	 * share button.
	 */
	public void setHighlightButtons() {
		View root = getRootView();
		ViewGroup buttons = (ViewGroup) root.findViewById(R.id.screenshotUI);
		// The buttons become visible on every call; the highlight label is created only once.
		buttons.setVisibility(View.VISIBLE);
		// Without the feature the method returns here, and getShareHighlight keeps returning null.
		if (Configuration.getFeature("photo.sharing") == null) {
			return;
		}
		if (mShareHighlight == null) {
			mShareHighlight = new UserButtonHighlight(getContext());
			mShareHighlight.setText(R.string.photo_share_highlight);
			// Inserted at the share button's index, so the label comes just before the button
			// among the buttons' children.
			buttons.addView(mShareHighlight, buttons.indexOfChild(root.findViewById(R.id.btnShare)));
		}
		mShareHighlight.setVisibility(View.VISIBLE);
	}

	/**
	 * The label over the share button; null where photos cannot be shared.
	 */
	public UserButtonHighlight getShareHighlight() {
		return mShareHighlight;
	}

	/**
	 * The caption text drawn on the picture.
	 */
	public void setEditable(Editable text) {
		// Kept by reference, so each draw reads the current text without another call.
		mEditable = text;
	}

	public void showLogo(boolean show) {
		mShowLogo = show;
		postInvalidate();
	}

	/**
	 * Whether the caption shows on the picture; it is hidden while it is edited in its field.
	 */
	public void showText(boolean show) {
		mShowText = show;
		postInvalidate();
	}

	/**
	 * Plays the intro (on the game's thread); once the picture lies in its place, the pasture
	 * behind it may stop being drawn.
	 */
	public void update(float delta) {
		ScreenshotScene scene = mScene;
		// Runs only while a scene is set and the intro is not over; after that, nothing here
		// invalidates the view.
		if (scene == null || mIntroTime >= INTRO_TIME) {
			return;
		}
		mIntroTime += delta;
		if (mIntroTime >= INTRO_TIME) {
			mIntroTime = INTRO_TIME;
			// Called once, on the frame where the time reaches 0.5 s.
			scene.skipDrawParentScene();
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap screenshot = mScreenshot;
		if (screenshot == null) {
			return;
		}
		// For example, at 0.25 s the progress is 0.5, eased to 1 − 0.25 = 0.75.
		float progress = mIntroTime / INTRO_TIME;
		// eased: fast at first, slowing into place
		progress = 1 - (1 - progress) * (1 - progress);
		// The alpha is 0 at the start, so the pasture behind shows through, and 255 at the end.
		canvas.drawColor(Color.argb(Math.round(255 * progress), BACKDROP_RED, BACKDROP_GREEN, BACKDROP_BLUE));

		// at the start the grabbed part of the picture covers the screen, as the pasture did
		float startScale = getWidth() / (float) (screenshot.getWidth() - 2 - 2 * frameBorder());
		float startX = -(frameBorder() + 1) * startScale;
		float startY = -(frameBorder() + 1) * startScale;
		// at the end it fits into the room left by the caption field and the buttons
		float roomWidth = getWidth() - (MARGIN + MARGIN_RIGHT) * mDensity;
		float roomHeight = getHeight() - (MARGIN_TOP + MARGIN) * mDensity;
		// The smaller ratio keeps the aspect ratio and fits both sides: a room of 600 × 400 and a
		// bitmap of 822 × 700 give min(0.73, 0.571) = 0.571.
		float endScale = Math.min(roomWidth / screenshot.getWidth(), roomHeight / screenshot.getHeight());
		// Centres the scaled picture in the room, below the top margin and right of the left
		// margin.
		float endX = MARGIN * mDensity + (roomWidth - screenshot.getWidth() * endScale) * 0.5f;
		float endY = MARGIN_TOP * mDensity + (roomHeight - screenshot.getHeight() * endScale) * 0.5f;

		canvas.save();
		// Translation and scale both move linearly with the eased progress.
		canvas.translate(startX + (endX - startX) * progress, startY + (endY - startY) * progress);
		float scale = startScale + (endScale - startScale) * progress;
		canvas.scale(scale, scale);
		canvas.drawBitmap(screenshot, 0, 0, mBitmapPaint);
		// Drawn under the same transform in bitmap pixels, so the caption scales with the picture.
		drawCaption(canvas, screenshot, mShowText, mShowLogo);
		canvas.restore();
	}

	/**
	 * Writes the picture with its caption (and the logo, when shown) to the named file: in the
	 * public pictures folder, or in the game's own folder without external storage. Null on
	 * failure.
	 */
	public File storeScreenshot(String name) {
		File folder;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			folder = getContext().getFilesDir();
		}
		folder.mkdirs();
		File file = new File(folder, name);

		// Drawing onto a mutable copy leaves the shown mScreenshot untouched. The caption is
		// always drawn here, whatever mShowText says.
		Bitmap picture = mScreenshot.copy(Bitmap.Config.ARGB_8888, true);
		drawCaption(new Canvas(picture), picture, true, mShowLogo);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			picture.compress(EXPORT_FORMAT, EXPORT_QUALITY, out);
		} catch (IOException e) {
			Log.e("C&S", "Couldn't store screenshot", e);
			return null;
		} finally {
			// The copy is recycled on both paths; the file is returned only after compress has
			// run.
			picture.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		return file;
	}

	private float frameBorder() {
		// Rounded to whole pixels: density 1.5 gives 7.5, which rounds to 8.
		return Math.round(mDensity * FRAME_BORDER);
	}

	/**
	 * Draws the caption into the strip under the picture, shrunk to fit its width, and the logo
	 * (the game's name) into the strip's lower right corner; in the picture's pixels.
	 */
	private void drawCaption(Canvas canvas, Bitmap picture, boolean text, boolean logo) {
		float width = picture.getWidth();
		float height = picture.getHeight();
		float border = frameBorder();
		// The y of the strip's top edge in the picture's pixels.
		float stripTop = height - Math.round(mDensity * FRAME_TEXT_HEIGHT);
		if (logo) {
			mLogoPaint.setTextSize(LOGO_SIZE * mDensity);
			// The text ends two borders from the right edge, with its baseline one border above
			// the bottom.
			canvas.drawText(getContext().getString(R.string.app_name), width - 2 * border, height - border, mLogoPaint);
		}
		if (text && mEditable != null) {
			String caption = mEditable.toString();
			mCaptionPaint.setTextSize(CAPTION_SIZE * mDensity);
			float captionWidth = mCaptionPaint.measureText(caption);
			// Leaves two borders free on each side.
			float maxWidth = width - 4 * border;
			if (captionWidth > maxWidth) {
				// Shrinks the size in proportion: a 400-pixel caption with 300 pixels of room gets
				// 0.75 of the size.
				mCaptionPaint.setTextSize(CAPTION_SIZE * mDensity * maxWidth / captionWidth);
			}
			Paint.FontMetrics metrics = mCaptionPaint.getFontMetrics();
			// Aims at the middle of the strip above the logo band; the ascent is negative, so
			// subtracting half of ascent plus descent puts the text's visual middle on that line.
			float baseline = (stripTop + height - LOGO_SIZE * mDensity) * 0.5f - (metrics.ascent + metrics.descent) * 0.5f;
			canvas.drawText(caption, width * 0.5f, baseline, mCaptionPaint);
		}
	}
}
