/*
 * Runs the camera-photo sequence over a pasture scene as a frame-driven state machine. The
 * sequence plays a click and a white flash, waits for screenGrabbed to hand over a bitmap, fades,
 * then enters an interactive user state. setupUserState, posted with runOnUiThread, shows the
 * ScreenshotView with that bitmap, a caption editor and buttons that all end in userEnd. userEnd
 * either saves through the view (asking for storage permission first if needed) or skips saving,
 * then starts a timed fade-out after which removeScene pops this scene. While mDrawParentScene is
 * true, visit draws the parent scene beneath this scene's layers.
 */
package com.hg.cloudsandsheep.scenes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.R;
import com.hg.cloudsandsheep.sound.Sounds;
import com.hg.cloudsandsheep.widgets.ScreenshotView;
import com.hg.cloudsandsheep.widgets.SpecialText;
import com.hg.cloudsandsheep.widgets.UserButtonHighlight;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.AdManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScreenshotScene extends CCScene
{
	/**
	 * Extra leftward shift of the button layout, added to the larger horizontal safe-area inset in
	 * setupUserState.
	 */
	private static final float MENU_BUTTON_PADDING_X = 44.0f;
	
	private static final float BUTTON_WIDTH = 58;
	
	/**
	 * Base name used when external storage is not mounted and for every share, so those files get
	 * no timestamp.
	 */
	private static final String SCREENSHOT_NAME_CLEAR = "Clouds_And_Sheep";
	
	/**
	 * Cap applied to the caption editor through an InputFilter.LengthFilter.
	 */
	public static final int SCREENSHOT_NAME_MAX_LENGTH = 50; //characters
	
	private PastureScene mParentScene;
	
	/**
	 * Steps of the photo sequence, held in mState and dispatched by update.
	 */
	private final static int SCREENSHOT_NONE = 0;
	private final static int SCREENSHOT_TRIGGER = 1;
	private final static int SCREENSHOT_GRAB = 2;
	private final static int SCREENSHOT_FLASH = 3;
	private final static int SCREENSHOT_FLASH_END = 4;
	private final static int SCREENSHOT_WAIT = 5;
	private final static int SCREENSHOT_FADE = 6;
	/** Set when we get in the user state */
	private final static int SCREENSHOT_USER = 7;
	private final static int SCREENSHOT_END = 8;
	/** Set when the take photo state is finished. */
	private final static int SCREENSHOT_DONE = 9;
	
	/**
	 * Current step; only the constructor, update, screenGrabbed, userEnd and removeScene change
	 * it.
	 */
	private int mState;
	/**
	 * Seconds spent in the current timed step, summed from pDelta and reset to zero at each timed
	 * transition; in the user state it also decides when the parent stops being drawn.
	 */
	private float mTimer;
	/**
	 * Starts as white with zero alpha, so the overlay is invisible until setOverlayOpacity raises
	 * it.
	 */
	private CCTypes.ccColor4B mOverlayColor;
	private CCLayer.CCLayerColor mColorLayer;
	private CCLayer.CCLayerColor mBlackLayer;
	/**
	 * Bitmap handed over by screenGrabbed, passed to the ScreenshotView in setupUserState and
	 * dropped in removeScene.
	 */
	private Bitmap mScreenshot;
	/**
	 * When true, visit draws the parent scene first so the overlay layers fade over the live
	 * pasture.
	 */
	private boolean mDrawParentScene;
	
	/**
	 * Read by buildFileName and deleteScreenshot as an existing path; setupUserState clears it for
	 * each photo.
	 */
	private String mFileName;
	
	public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android" +
		".permission.WRITE_EXTERNAL_STORAGE";
	
	public static ScreenshotScene scene(PastureScene pastureScene)
	{
		ScreenshotScene scene = new ScreenshotScene();
		// The parent must be set before the scene runs, because update, setupUserState and
		// removeScene all use it.
		scene.mParentScene = pastureScene;
		scene.init();
		return scene;
	}
	
	public ScreenshotScene()
	{
		// Starting in NONE makes the first update play the click and start the flash.
		mState = SCREENSHOT_NONE;
		mTimer = 0;
		mScreenshot = null;
		mDrawParentScene = true;
		mFileName = null;
	}
	
	@Override
	public void init()
	{
		super.init();
		mOverlayColor = new CCTypes.ccColor4B(255,255,255,0);
		mColorLayer = CCLayer.CCLayerColor.layerWithColor(
				CCLayer.CCLayerColor.class,mOverlayColor);
		// Opaque layer that starts hidden; the END step fades it along with the overlay.
		mBlackLayer = CCLayer.CCLayerColor.layerWithColor(
				CCLayer.CCLayerColor.class,
				new CCTypes.ccColor4B(224,209,167,255));
		mBlackLayer.setVisible(false);
		
		// The overlay at z 1 draws above other children, and mBlackLayer at z -1 draws below them.
		addChild(mColorLayer,1);
		addChild(mBlackLayer,-1);
		
	}
	
	/**
	 * userEnd treats any value other than STORE_FORGET as a save.
	 */
	final static int STORE_FORGET = 0;
	final static int STORE_SAVE = 1;
	final static int STORE_SHARE = 2;
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		// The per-frame update drives the whole state machine; onExit stops it again.
		scheduleUpdate();
		AdManager.setAdVisibility("MyAds",false);
		
		// The share button exists only after setupUserState has run with photo sharing enabled; on
		// re-entry it is made clickable and fully opaque again on the UI thread.
		if (mBtnShare == null)
		{
			return;
		}
		mParentScene.getMain().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{	
				mBtnShare.setClickable(true);
				mBtnShare.setAlpha(255);
			}
		});
	}
	
	@Override
	public void onExit()
	{
		unscheduleUpdate();
		AdManager.setAdVisibility("MyAds",true);
		super.onExit();
	}
	
	/**
	 * All view work is posted with runOnUiThread, so mGrabView, mLayout, mEditView and mBtnShare
	 * are only set once that runnable runs; update checks mGrabView for null before use.
	 */
	private void setupUserState()
	{
		// A fresh photo has no stored file yet, so buildFileName will generate a new timestamped
		// name.
		mFileName = null;
		mParentScene.getMain().runOnUiThread(new Runnable()
		{
			
            @Override
            public void run()
            {
            	ScreenshotView view = (ScreenshotView) mParentScene.getMain().findViewById(R.id.transferImageView);
            	view.setScreenshot(mScreenshot,ScreenshotScene.this);
            	view.setVisibility(View.VISIBLE);
            	view.setHighlightButtons();
            	
                float densityFactor = mParentScene.getMain().densityFactor;
               view.setSpecialParameters(mParentScene.constants,mParentScene.getMain().densityFactor);
                
                view.requestLayout();
               
               view.showLogo(true);
                
                mGrabView = view;

                mLayout = (ViewGroup)mParentScene.getMain()
                        .findViewById(R.id.screenshotUI);
 	            float left = FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.LEFT.ordinal());
    			float right = FrameworkWrapper.getSafeAreaInset(FrameworkWrapper.SafeAreaInset.RIGHT.ordinal());
    			// Shifts the layout left by the larger side inset plus the padding; with insets 0
    			// and 30, x becomes -30 - 44 = -74.
    			float nonSafePadding = Math.max(left, right);
                mLayout.setX(-nonSafePadding - ScreenshotScene.MENU_BUTTON_PADDING_X);

                mEditView = (SpecialText)mParentScene.getMain()
                		.findViewById(R.id.editText);
                mEditView.setVisibility(View.VISIBLE);
                InputFilter[] filterArray = new InputFilter[1]; 
                
                // the new max length
                filterArray[0] = new InputFilter.LengthFilter(SCREENSHOT_NAME_MAX_LENGTH);
                // setFilters replaces any filters already on the editor, leaving only this length
                // cap.
                mEditView.setFilters(filterArray);
                // analyseScreen runs just before setupUserState in the FADE step, and its
                // description becomes the starting caption.
                mEditView.setText(mParentScene.screenshotAnalyser.getScreenshotDescription());
                ViewGroup.LayoutParams svLayoutParams = mEditView.getLayoutParams();
                // Width is the display width in pixels minus 83 density-scaled units; at 1080 px
                // and density 2 that gives 1080 - 166 = 914.
                svLayoutParams.width = Math.round(
                		CCDirector.sharedDirector().displaySizeInPixels().width - (83 * densityFactor));
                mEditView.setLayoutParams(svLayoutParams);
                mEditView.requestLayout();

                // The view reads the same Editable that the editor changes, so the postInvalidate
                // on each change redraws the caption live.
                mGrabView.setEditable(mEditView.getEditableText());
                
                mEditView.addTextChangedListener(new TextWatcher()
                {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{	
						mGrabView.postInvalidate();
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{		
					}
					@Override
					public void afterTextChanged(Editable s)
					{			
					}
                });
                
                mEditView.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						// After an editor action the caption is drawn on the photo again and focus
						// leaves the editor; returning false leaves the action unconsumed, so the
						// default IME handling still runs.
						mGrabView.showText(true);
						mGrabView.postInvalidate();
						mGrabView.requestFocusFromTouch();
						mEditView.clearFocus();
						return false;
					}
				});
                
                ImageButton imgBtn = (ImageButton)mParentScene.getMain()
                		.findViewById(R.id.btnText);
                imgBtn.setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View view)
					{
						// Hides the drawn caption while editing and opens the soft keyboard on the
						// editor.
						mGrabView.showText(false);
        				mEditView.requestFocus();
        				InputMethodManager manager = (InputMethodManager) view.getContext()
        						.getSystemService(Context.INPUT_METHOD_SERVICE);
                		manager.showSoftInput(mEditView, 0);
					}
				});
                ImageButton btn = (ImageButton)mParentScene
                        .getMain().findViewById(R.id.btnData);
                
                btn.setOnClickListener(new View.OnClickListener()
                {
	
					@Override
					public void onClick(View arg0)
					{
						// This button discards the photo; the save button below keeps it.
						userEnd(STORE_FORGET);
					}
	                
	            });
                btn = (ImageButton)mParentScene.getMain()
                        .findViewById(R.id.btnSave);
                btn.setOnClickListener(new View.OnClickListener()
                {
	
					@Override
					public void onClick(View arg0)
					{
						userEnd(STORE_SAVE);
					}
	                
	            });
                
               // Without the photo.sharing feature the share button is hidden and mBtnShare stays
               // null, which onEnter checks.
               if (Configuration.getFeature("photo.sharing") != null)
               {
            	   	
               		mBtnShare = (ImageButton) mParentScene.getMain()
   	                        .findViewById(R.id.btnShare);
               		
                	mBtnShare.setOnClickListener(new View.OnClickListener()
                	{

                		@Override
                		public void onClick(View view)
                		{
                			sharePicture();
                		}
                	});
               }
               else
               {
                	mParentScene.getMain().findViewById(R.id.btnShare)
                        .setVisibility(ImageButton.INVISIBLE);
               }
            }
		});
	}
	
	ScreenshotView mGrabView;
	ViewGroup mLayout;
	SpecialText mEditView;

	
	/**
	 * The permission request happens at most once per scene; after that, userEnd saves without
	 * checking again.
	 */
	private boolean mAskedForPermission = false;
	
	public void OnPermissionGranted() 
	{
		// Re-enters userEnd; because mAskedForPermission is already set, this goes straight to
		// saveScreenshot.
		userEnd(STORE_SAVE);
	}

	public void OnPermissionDenied() 
	{
		// Denial ends the photo as if it had been discarded.
		userEnd(STORE_FORGET);
	}
	
	public boolean isExternalStorageMounted() 
	{
		// Determine whether the SDcard is mounted and readable
	    Boolean result = false;
		String storageState = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(storageState)) 
	    {
	        result = true;
	    }
	    return result;
	}
	
	private String buildFileExtension(String base)
	{
		// JPEG gets .jpg; PNG and any other format get .png.
		if (ScreenshotView.EXPORT_FORMAT == Bitmap.CompressFormat.JPEG)
		{
			return base + ".jpg";
		}
		else if (ScreenshotView.EXPORT_FORMAT == Bitmap.CompressFormat.PNG)
		{
			return base+ ".png";
		}
		else 
		{
			return base+ ".png";
		}
	}
	
	 private static final String CNS_FILE_PREFIX = "CloudsAndSheep_";
	 
	private String buildFileName()
	{
		// Otherwise builds CloudsAndSheep_ plus the year, a two-digit month, an unpadded day, an
		// underscore, and zero-padded hour, minute and second.
		if (mFileName != null)  
			return mFileName;
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int i = 0;
		String name = CNS_FILE_PREFIX+calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so the switch maps index 0..11 to 01..12; index 2, for
		// example, appends 03.
		i = calendar.get(Calendar.MONTH);
		switch (i)
		{
		case 0:
			name += "01";
		break;
		case 1:
			name += "02";
		break;
		case 2:
			name += "03";
		break;
		case 3:
			name += "04";
		break;
		case 4:
			name += "05";
		break;
		case 5:
			name += "06";
		break;
		case 6:
			name += "07";
		break;
		case 7:
			name += "08";
		break;
		case 8:
			name += "09";
		break;
		case 9:
			name += "10";
		break;
		case 10:
			name += "11";
		break;
		case 11:
			name += "12";
		break;
		default:
		break;
		}
		
		// The day is appended without padding: day 5 gives 5 and day 15 gives 15, so names differ
		// in length.
		name += calendar.get(Calendar.DAY_OF_MONTH);
		name += "_";
		
		// Hour, minute and second each get a leading zero below 10, so 9:07:03 appends 090703.
		i = calendar.get(Calendar.HOUR_OF_DAY);
		if (i < 10) name += "0";
		name += i;
		i = calendar.get(Calendar.MINUTE);
		if (i < 10) name += "0";
		name += i;
		i = calendar.get(Calendar.SECOND);
		if (i < 10) name += "0";
		name += i;
		return buildFileExtension(name);
	}
	
	/**
	 * Copies src to dest in 1 KB chunks, truncating dest, and returns false only when opening,
	 * reading or writing throws; close errors are ignored and the result is still true.
	 */
	private static boolean copyFile(File src, File dest) 
	{
		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			in = new FileInputStream(src);
			out = new FileOutputStream(dest,false);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
		} 
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException ignored)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				} catch (IOException ignored)
				{
				}
			}
		}
		return true;
	}
	
	private void deleteScreenshot()
	{
		if (mFileName == null) 
			return;
		
		try
		{
			// mFileName is treated as a path; the delete result is ignored, and only a
			// SecurityException is caught and logged.
			File file = new File(mFileName);
			file.delete();
		}
		catch (SecurityException e)
		{
			Log.e("C&S","Couldn't delete screenshot",e);
		}
	}
	
	private File saveScreenshot()
    {
        String name;
        // A timestamped name is used when external storage is mounted, and the fixed name
        // otherwise; ScreenshotView then writes the file.
        if (isExternalStorageMounted())
            name = buildFileName();
        else
            name = buildFileExtension(SCREENSHOT_NAME_CLEAR);

        File file = mGrabView.storeScreenshot(name);

        if (file != null)
        {
            String path = file.getAbsolutePath();

            // Handing the absolute path to the media scanner lets the gallery list the new image;
            // no MIME type or callback is given.
            MediaScannerConnection.scanFile(mParentScene.getMain(),
                    new String[]
                    {
                            path
                    },
                    null, 
                    null);
        }
        else
        {
            // A null file from storeScreenshot is reported with a long toast, and null is
            // returned.
            Toast.makeText(                    
                    mParentScene.getMain(),
                    R.string.photo_download_error,
                    Toast.LENGTH_LONG).show();
        }

        return file;
    }

    private File saveScreenshotForShare()
    {
        // Sharing always writes under the fixed name, whatever the storage state.
        String name = buildFileExtension(SCREENSHOT_NAME_CLEAR);

        File file = mGrabView.storeScreenshot(name);

        return file;
    }
	
	public void sharePicture()
	{
		File file = saveScreenshotForShare();
		if (file == null)
		{
			Toast.makeText(mParentScene.getMain(),R.string.photo_download_error,Toast.LENGTH_LONG).show();
			return;
		}
		
		FrameworkWrapper.share(-1, -1, 
			null, 
			null, 
			file.getAbsolutePath());
	}
	
	public void userEnd(int store)
	{
		// Acts only in the user state, so taps after the fade-out has begun do nothing.
		if (mState == SCREENSHOT_USER)
		{			
			if (store == STORE_FORGET)
			{
				if (mFileName != null)
				{
					deleteScreenshot();
				}
			}
			else
			{
				// The first save without permission requests it and returns while still in the
				// user state; OnPermissionGranted and OnPermissionDenied each call userEnd again
				// to finish.
				if (mAskedForPermission == false && checkPermission() == false)
				{
					requestPermission();
					mAskedForPermission = true;
					return;
				}
				else
				{
					saveScreenshot();
				}
				
			}
			
			// Draws the parent again and starts the 0.7 s END fade; the runnable then hides the
			// photo UI and clears the view's bitmap.
			mDrawParentScene = true;
			mState = SCREENSHOT_END;
			mTimer = 0;
			mParentScene.getMain().runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					mGrabView.setVisibility(View.GONE);
					mGrabView.setScreenshot(null, null);
					mLayout.setVisibility(View.GONE);
					mEditView.setVisibility(View.GONE);
					if (mGrabView.getShareHighlight() != null)
					{
						mGrabView.getShareHighlight().setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/** Stores the grabbed screenshot and moves on to the camera flash. */
	public void screenGrabbed(Bitmap screenshot)
	{
		// A bitmap arriving in any other state is ignored.
		if (mState == SCREENSHOT_GRAB)
		{
			mState = SCREENSHOT_FLASH;
			mScreenshot = screenshot;
		}
	}
	
	public void setOverlayOpacity(float percent)
	{
		// Maps percent 0..1 to opacity 0..255; 0.5 gives round(127.5) = 128.
		mColorLayer.setOpacity(Math.round(percent * 255));
	}
	
	public void setBlackOpacity(float percent)
	{
		mBlackLayer.setOpacity(Math.round(percent * 255));
	}
	
	@Override
	public void update(float pDelta)
	{
		switch (mState)
		{
		case SCREENSHOT_NONE: 			
			// Plays one camera click and squeezes the parent's camera sprite: scale to 0.8 over
			// 0.2 s, hold 0.1 s, then back to 1.0 over 0.2 s.
			mState = SCREENSHOT_TRIGGER;
			Sounds.getInstance().playSoundRandom(
					Sounds.LIST_CAMERA_CLICK, 
					false, 
					null, 
					1.0f, 
					0.0f, 
					90);
			
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f,0.8f), 
			                (CCActionInterval.CCDelayTime)CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f), 
			                CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.2f,1.0f));
			mParentScene.mCameraSprite.stopAllActions();
			mParentScene.mCameraSprite.runAction(seq);

			break;
		case SCREENSHOT_TRIGGER: 
			mTimer += pDelta;
			// The white overlay ramps up over 0.1 s; at mTimer 0.05 the opacity is 10 * 0.05 =
			// 0.5.
			if (mTimer >= 0.1f)
			{
				setOverlayOpacity(1);
				
				mTimer = 0;
				mState = SCREENSHOT_GRAB;
				
				
				// Once fully white, the parent's mScreenshotState is set to 5 (removeScene resets
				// it to 0), a sign is solved at the scene point half the viewport width across at
				// y 0, and the photo achievement advances by 1.
				mParentScene.mScreenshotState = 5;
				CGGeometry.CGPoint worldPos = new CGGeometry.CGPoint();
				mParentScene.camera.sceneToWorld(mParentScene.getViewPortSize().width/2, 0, worldPos);
				mParentScene.signManager.solveSign(33, 
					worldPos.x, 
					worldPos.y, 
					mParentScene.getViewPortSize().height/2);
				mParentScene.incrementAchievement("YOUR_PHOTO_ACHIEVEMENT_ID", 1);
			}
			else 
			{
				setOverlayOpacity(1 / 0.1f * mTimer);
			}
			break;
		case SCREENSHOT_GRAB: 
			// Nothing happens here until screenGrabbed moves the state on.
			break;
		case SCREENSHOT_FLASH: 
			// Within this one tick the state ends as FADE, with the parent drawn and mBlackLayer
			// hidden.
			mState = SCREENSHOT_FLASH_END;
			mDrawParentScene = true;
			mBlackLayer.setVisible(false);
			mState = SCREENSHOT_FADE;
			break;
		case SCREENSHOT_FLASH_END: 
		{
			// Fades the overlay out over 0.1 s, then hides it and moves to WAIT.
			mTimer += pDelta;
			if (mTimer >= 0.1f)
			{
				setOverlayOpacity(0);
				mColorLayer.setVisible(false);
				mTimer = 0;
				mState = SCREENSHOT_WAIT;
			}
			else
			{
				setOverlayOpacity(1 - (1 / 0.1f * mTimer));
			}
		}
		break;
		case SCREENSHOT_WAIT: 
		{
			mTimer += pDelta;
			// After one second the overlay is shown again in black, with its opacity still at 0
			// from the previous step.
			if (mTimer >= 1)
			{
				mTimer = 0;
				mColorLayer.setVisible(true);
				mColorLayer.setColor(new CCTypes.ccColor3B(0,0,0));
				mState = SCREENSHOT_FADE;
			}
		}
		break;
		case SCREENSHOT_FADE: 
		{
			mTimer += pDelta;
			// The overlay goes from full to clear over 0.2 s (at mTimer 0.1 it is 1 - 5 * 0.1 =
			// 0.5), then the screen is analysed and the user UI is built.
			if (mTimer >= 0.2f)
			{
				mTimer = 0;
				
				mState = SCREENSHOT_USER;
				setOverlayOpacity(0);
				mColorLayer.setVisible(false);
				mParentScene.screenshotAnalyser.analyseScreen();
				setupUserState();
			}
			else 
			{
				setOverlayOpacity(1 - 1 / 0.2f * mTimer);
			}
		}
		break;
		case SCREENSHOT_USER: 
		{
			mTimer += pDelta;
			// The parent stops being drawn after 6 s here; skipDrawParentScene can shorten that to
			// 1 s.
			if (mDrawParentScene && mTimer >= 6)
				mDrawParentScene = false;
			
			if (mGrabView != null)
				mGrabView.update(pDelta);
		}
		break;
		case SCREENSHOT_END: 
		{
			mTimer += pDelta;
			// Both layers fade from 1 to 0 over 0.7 s (at 0.35 s each is at 0.5), and removeScene
			// runs once 0.7 s is reached.
			if (mTimer >= 0.7f)
			{
				removeScene();
			}
			else
			{
				setBlackOpacity(1 - 1 / 0.7f * mTimer);
				setOverlayOpacity(1 - 1 / 0.7f * mTimer);
			}
		}
		}
	}
	
	@Override
	public void visit()
	{
		// The parent is drawn first, so this scene's layers and children appear over it.
		if (mDrawParentScene == true)
		{
			mParentScene.visit();
		}
		super.visit();
	}
	
	public void removeScene()
	{
		// Resets every layer and flag and parks in DONE, which update does not handle; the scene
		// is popped only while it is the running scene, so a repeat call does not pop another
		// scene.
		setBlackOpacity(0);
		setOverlayOpacity(0);
		mTimer = 0;
		mState = SCREENSHOT_DONE;
		mDrawParentScene = false;
		mColorLayer.setVisible(false);
		mBlackLayer.setVisible(false);
		mScreenshot = null;
		mParentScene.mScreenshotState = 0;
		if (CCDirector.sharedDirector().runningScene() == ScreenshotScene.this)
		{
			CCDirector.sharedDirector().popScene();
		}
	}
	
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode)
	{
		// Back saves the photo rather than discarding it; when this scene is not running, the key
		// is consumed without action.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (CCDirector.sharedDirector().runningScene()
					== ScreenshotScene.this)
			{
				mParentScene.getMain().runOnUiThread(new Runnable()
				{	
					@Override
					public void run()
					{
						userEnd(STORE_SAVE);
					}
				});
			}
		}
		else
		{
			super.ccKeyUp(event, keyCode);
		}
	}

	public ImageButton getButtonShare()
	{
		return mBtnShare;
	}

	private ImageButton mBtnShare;
	
	public ViewGroup getLayout()
	{
		return mLayout;
	}

	public void postInvalidate()
	{
		// Does nothing until setupUserState has set mGrabView.
		if (mGrabView != null)
			mGrabView.postInvalidate();
		
	}

	public boolean checkPermission() 
    {
		return ContextCompat.checkSelfPermission(MainGroup.getMainGroupInstance(),PERMISSION_WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
	
	public void requestPermission()
	{
		// If permission is already granted, this finishes the save directly through
		// OnPermissionGranted; otherwise it asks with request code 0.
		if (checkPermission())
		{
			OnPermissionGranted();
			return;
		}
		String[] permissions = 
			{ 
				PERMISSION_WRITE_EXTERNAL_STORAGE
			};
		ActivityCompat.requestPermissions(MainGroup.getMainGroupInstance(), permissions, 0); 
	}

	public void skipDrawParentScene()
	{
		// Raising mTimer to 5 stops parent drawing 1 s later in the user state; a timer already at
		// or past 5 is left alone.
		if (mTimer < 5)
		{
			mTimer = 5;
		}
	}

	public PastureScene getParentScene()
	{
		return mParentScene;
	}

	public void changeHighlightText(final int resId)
	{
		// mGrabView must already be set by setupUserState; without a share highlight, nothing
		// changes.
		final UserButtonHighlight highlight = mGrabView.getShareHighlight();
		if (highlight != null)
		{
			MainGroup.getMainGroupInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					highlight.setText(resId);
				}
			});
		}
	}
}
