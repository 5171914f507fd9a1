/*
 * Root node of a scene: it sizes itself to the director's window and handles the Android back key.
 * While key handling is enabled the scene adds itself to the shared key dispatcher at priority 500
 * in onEnter and removes itself in onExit. setIsKeyEnabled changes the registration at once only
 * while the scene is running; otherwise the next onEnter or onExit applies it. Back is claimed on
 * key down, and on release it finishes the hosting activity, when a view exists, and ends the
 * director.
 */
package com.hg.android.cocos2d;

import android.app.Activity;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.platforms.android.CCKeyDelegate;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.GLRenderer;

public class CCScene extends CCNode implements CCKeyDelegate {

	protected boolean isKeyEnabled;

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// Returning true only for back claims that key; every other key returns false.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GLRenderer view = CCDirector.sharedDirector().openGLView();
			if (view != null)
				((Activity) view.app).finish();
			CCDirector.sharedDirector().end();
		}
	}

	@Override
	public void init() {
		super.init();

		CGGeometry.CGSize s = CCDirector.sharedDirector().winSize();
		setIsRelativeAnchorPoint(false);
		anchorPoint_ = CGGeometry.CGPointMake(0.5f, 0.5f);
		this.setContentSize(s);

		// Key handling starts enabled, so a scene registers on its first onEnter unless it is
		// turned off before then.
		this.isKeyEnabled = true;
	}

	public boolean isKeyEnabled() {
		return isKeyEnabled;
	}

	@Override
	public void onEnter() {
		if (isKeyEnabled) {
			registerWithKeyDispatcher();
		}
		super.onEnter();
	}

	@Override
	public void onExit() {
		if (isKeyEnabled) {
			CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		}
		super.onExit();
	}

	public void onViewChanged() {
	}

	public void registerWithKeyDispatcher() {
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, 500, true);
	}

	public void setIsKeyEnabled(boolean enabled) {
		if (isKeyEnabled != enabled) {
			this.isKeyEnabled = enabled;

			if (isRunning_) {
				if (enabled) {
					registerWithKeyDispatcher();
				} else {
					CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
				}
			}
		}
	}
}
