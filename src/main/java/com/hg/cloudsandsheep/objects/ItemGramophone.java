/*
 * Plays a timed music loop whose state other code can read through the public isPlaying. mPlayTime
 * is the single piece of state: positive while playing, zero when silent. onSpawn builds the
 * sprite, sets a non-solid collision whose radius is MUSIC_RADIUS rather than the sprite's size,
 * and starts a record if mPlayTime is positive. A tap toggles between startRecord and stopRecord,
 * and update counts the time down until stopRecord runs by itself. Only mPlayTime is saved.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gramophone that makes the sheep dance while it plays (shop id 13). It starts a record when it
 * is placed, and a tap starts or stops one; a record plays for a while and then the gramophone
 * stops by itself. The music reaches the sheep within earshot: they meet the gramophone there
 * (it stands in their way only as far as they can hear it), and a sheep that meets it while it
 * plays dances until the music stops.
 */
public class ItemGramophone extends AbstractItem {

	/** Seconds a record plays. */
	protected static final float RECORD_DURATION = 30;
	/** How far the music reaches, in world units. */
	protected static final float MUSIC_RADIUS = 60;

	protected PastureScene mScene;
	protected ItemGraphics mFrameSupply;

	/** Seconds left of the record; zero while the gramophone is silent. */
	protected float mPlayTime = RECORD_DURATION;
	/** Whether the player's finger is on the gramophone. */
	protected boolean mPressed;

	protected CCSprite mGramophone;
	/**
	 * Handle of the music loop; it is null while silent, so stopMusic may run any number of times.
	 */
	protected AbstractAudioPlayer mMusic;

	public ItemGramophone(PastureScene scene, ItemGraphics frameSupply) {
		mScene = scene;
		mFrameSupply = frameSupply;
	}

	@Override
	public short getType() {
		return 5;
	}

	/** Whether the record is playing. */
	public boolean isPlaying() {
		return mPlayTime > 0;
	}

	/** The music stops with the gramophone. */
	@Override
	public void onDespawn() {
		stopMusic();
	}

	@Override
	public void onSpawn() {
		mGramophone = CCSprite.spriteWithSpriteFrame(mFrameSupply.getGramophone());
		CGGeometry.CGSize size = mGramophone.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mGramophone.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mGramophone, 0);

		// The reach of the music, not the picture, sets the collision circle: 60 units, which
		// makes 3600 the squared radius.
		mSprite.mRadius = MUSIC_RADIUS;
		mSprite.mSqRadius = MUSIC_RADIUS * MUSIC_RADIUS;
		mSprite.mSolid = false;
		mSprite.mCollisionType = 0;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();

		// A new gramophone starts with 30 seconds; if read ran first, a saved 0 keeps it silent
		// and a remainder such as 12.5 resumes for 12.5 seconds.
		if (isPlaying()) {
			startRecord(mPlayTime);
		}
	}

	/** Lets go of the gramophone: a tap that was not taken by another object starts or stops it. */
	@Override
	public void onTouchRelease() {
		if (mPressed) {
			mPressed = false;
			if (isPlaying()) {
				stopRecord();
			} else {
				startRecord(RECORD_DURATION);
			}
		}
	}

	@Override
	public boolean onTouchTap(float x, float y) {
		// Always takes the tap, playing or not, because the release either starts or stops the
		// record.
		mPressed = true;
		return true;
	}

	@Override
	public void onTouchTapCancel() {
		mPressed = false;
	}

	@Override
	public void read(DataInputStream stream) throws IOException {
		mPlayTime = stream.readFloat();
	}

	/** Puts on a record that plays for the given seconds: the music sets in, the horn swings. */
	protected void startRecord(float seconds) {
		mPlayTime = seconds;
		Sounds sounds = Sounds.getInstance();
		// One priority is used for both sounds.
		int priority = sounds.calculatePriority(mSprite, 60);
		sounds.playSoundRandom(Sounds.LIST_GRAMOPHONE_START, false, mSprite, 1.0f, 0.0f, priority);
		// Stops any running loop first, so a restart never leaves two loops playing.
		stopMusic();
		mMusic = sounds.playSoundRandom(Sounds.LIST_MUSIC_GRAMOPHONE, true, mSprite, 0.5f, 0.0f, priority);
		// Clears earlier actions so that swing animations do not stack.
		mGramophone.stopAllActions();
		mGramophone.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation(CCAnimate.class, mFrameSupply.getGramophoneAnimation(), false)));
	}

	protected void stopMusic() {
		if (mMusic != null) {
			mMusic.stop();
			mMusic = null;
		}
	}

	/** Takes the record off: the music stops and the horn rests. */
	protected void stopRecord() {
		// Setting exactly zero makes isPlaying false, so update returns early from then on.
		mPlayTime = 0;
		stopMusic();
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_GRAMOPHONE_STOP, false, mSprite, 1.0f, 0.0f,
				sounds.calculatePriority(mSprite, 60));
		mGramophone.stopAllActions();
		// Shows the still frame, which is also the first frame of the swing.
		mGramophone.setDisplayFrame(mFrameSupply.getGramophone());
	}

	/** Plays the record to its end. */
	@Override
	public void update(float deltaTime) {
		if (!isPlaying()) {
			return;
		}
		if (mMusic != null) {
			mMusic.updateSoundPosition();
		}
		mPlayTime -= deltaTime;
		// Example: a 30-second record updated every 0.5 seconds stops on the 60th update, which
		// also plays the stop sound.
		if (mPlayTime <= 0) {
			stopRecord();
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		stream.writeFloat(mPlayTime);
	}
}
