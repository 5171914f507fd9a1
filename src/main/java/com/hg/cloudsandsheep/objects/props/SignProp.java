/*
 * Sign post tied to one Sign. onSpawn adds the sign's icon as a child and schedules updates, so
 * every frame checks whether the sign is still shown and shrinks the post away once it is not.
 * Only the sign id is saved; read looks the sign up again, and PropSprite.read calls it before
 * spawning.
 */
package com.hg.cloudsandsheep.objects.props;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.player.signs.Sign;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sign post showing a sign of the sign manager on the pasture, with the sign's icon on it. A tap
 * opens the sign's popup. The post stays while its sign is shown on the pasture and goes once it
 * is not; tornados leave it standing.
 */
public class SignProp extends ProtoProp {

	/** Where the icon sits on the post, as a share of its size. */
	private static final float ICON_X = 0.5f;
	private static final float ICON_Y = 0.7f;

	/** The sign shown. */
	protected Sign mSign;
	private boolean mGone = false;

	/**
	 * A null sign is only usable until read sets it, since onSpawn, taps and write all use it.
	 */
	public SignProp(PropSprite sprite, Sign sign) {
		super(sprite, true);
		mSign = sign;
		setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_post.png"));
		setCanBeStruckByTornado(false);
	}

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		CCSprite icon = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(mSign.getIconFrameName()));
		// Example: a post 40 by 80 puts the icon at (20, 56).
		icon.setPosition(ICON_X * mSprite.contentSize().width, ICON_Y * mSprite.contentSize().height);
		mSprite.addChild(icon, 1);
		// Stays scheduled for the post's whole life so that the sign check runs every frame.
		mSprite.scheduleUpdate();
		Sounds.getInstance().playSoundRandom(Sounds.LIST_SIGN_APPEAR, false, mSprite, 1f, 0f, 50);
	}

	/** A tap opens the sign's popup. */
	@Override
	public boolean onTouchTap(float x, float y) {
		mSprite.mScene.signManager.startPopup(new Popup(mSprite.mScene, mSign));
		return true;
	}

	/** The post goes once its sign is off the pasture. */
	@Override
	public boolean update(float deltaTime) {
		if (!mGone && !mSign.isShownOnPasture()) {
			// The flag limits the sound and the shrinking to one time.
			mGone = true;
			Sounds.getInstance().playSoundRandom(Sounds.LIST_SIGN_DISAPPEAR, false, mSprite, 1f, 0f, 50);
			mSprite.shrinkAway();
		}
		return false;
	}

	/** Reads which sign the post shows. */
	@Override
	public void read(DataInputStream stream) throws IOException {
		// Does not call the base read; only the id is stored, matching write.
		mSign = mSprite.mScene.signManager.getSign(stream.readInt());
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeInt(mSign.getSignId());
	}
}
