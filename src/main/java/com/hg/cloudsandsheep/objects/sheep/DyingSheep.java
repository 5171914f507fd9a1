/*
 * A sprite that animates a dying sheep's rise and keeps it across saves. spawnAt or read places it
 * through place(), which loads the cloud frame by size and resets height, speed and time. update
 * then advances speed and height, drifts the sprite sideways, scales and fades it, and positions
 * it through the camera with the height added on screen. When the height reaches the scene's sky
 * offset, the scene is asked to remove it. onEnter and onExit tie the per-frame update to the node
 * being on stage.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.ISoundObject;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A dying sheep rising to the sky, where it becomes a cloud of the given size: it leaves the
 * ground as a small cloud of that size, grows and speeds up while it rises, drifting the way the
 * sheep faced, and the pasture turns it into a real cloud once it reaches the sky.
 */
public class DyingSheep extends CCSprite implements IPastureObject, ISoundObject {

	/** Height above the ground the cloud starts at, on the sheep's back. */
	private static final float START_HEIGHT = 20f;
	private static final float START_SPEED = 20f;
	private static final float ACCELERATION = 30f;
	/** Sideways drift, in points a second. */
	private static final float DRIFT = 10f;
	/** Scale at the start; the cloud grows to full size on its way up. */
	private static final float START_SCALE = 0.3f;
	/** Seconds the cloud takes to fade in. */
	private static final float FADE_IN_TIME = 0.5f;

	protected PastureScene mScene;
	/** Size of the cloud the sheep turns into; -1 until restored. */
	protected int mCloudSize;
	protected CGGeometry.CGPoint mWorldPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGPoint mScreenPosition = new CGGeometry.CGPoint();
	protected CGGeometry.CGSize mSizeOnScreen = new CGGeometry.CGSize();
	protected int mDirection;
	/** Height above the ground and speed upwards. */
	protected float mHeight;
	protected float mSpeed;
	protected float mTime;

	public DyingSheep(int cloudSize, PastureScene scene) {
		super();
		mCloudSize = cloudSize;
		mScene = scene;
	}

	/** The standing frame of the cloud the sheep turns into. */
	private String frameName() {
		// Example: sizes of 16 and above use the s16 frame, 8 to 15 the s08 frame, and anything
		// smaller, including -1, the s04 frame.
		if (mCloudSize >= 16) {
			return "cloud_s16_normal.png";
		} else if (mCloudSize >= 8) {
			return "cloud_s08_normal.png";
		}
		return "cloud_s04_1_normal.png";
	}

	@Override
	public void forcePositionUpdate() {
		mScene.camera.worldToScene(mWorldPosition, mScreenPosition);
		// The height is added in screen space after the camera conversion, so mWorldPosition stays
		// the ground point while the sprite lifts above it.
		setPosition(mScreenPosition.x, mScreenPosition.y + mHeight);
	}

	public int getCloudSize() {
		return mCloudSize;
	}

	@Override
	public int getSaveKey() {
		return 8;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return mScreenPosition;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		// Both dimensions use scaleY because scaleX is negated for direction 1, which would give a
		// negative width.
		mSizeOnScreen.set(contentSize().width * scaleY(), contentSize().height * scaleY());
		return mSizeOnScreen;
	}

	public CGGeometry.CGPoint getWorldPosition() {
		return mWorldPosition;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		unscheduleUpdate();
		super.onExit();
	}

	/** Reads what write stores and rises on from there. */
	@Override
	public boolean read(DataInputStream stream) throws IOException {
		// Fields are read in the order write stores them: size, x, y, direction, height, speed.
		mCloudSize = stream.readInt();
		float x = stream.readFloat();
		float y = stream.readFloat();
		int direction = stream.readInt();
		float height = stream.readFloat();
		float speed = stream.readFloat();
		// place resets height and speed to their start values, so the saved values are applied
		// after it. mTime is set to FADE_IN_TIME so a restored cloud appears at full opacity
		// instead of fading in again.
		place(x, y, direction);
		mHeight = height;
		mSpeed = speed;
		mTime = FADE_IN_TIME;
		// Unlike spawnAt, read adds the node to the scene itself, at z -round(y).
		mScene.addChild(this, -Math.round(y));
		// update(0) moves nothing but applies scale, opacity and position at once. It also asks
		// for removal straight away if the saved height is already at the sky.
		update(0);
		return true;
	}

	@Override
	public void releaseSound(AbstractAudioPlayer player) {
	}

	/** Takes the look of the cloud and places it at the start of the rise. */
	private void place(float x, float y, int direction) {
		// The frame is set here rather than in the constructor because it depends on mCloudSize,
		// which read only learns from the stream.
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName()));
		setAnchorPoint(0.5f, 0f);
		mWorldPosition.set(x, y);
		mDirection = direction;
		mHeight = START_HEIGHT;
		mSpeed = START_SPEED;
		mTime = 0;
	}

	/** Starts the rise at a world position, facing the given direction. */
	public void spawnAt(float x, float y, int direction) {
		place(x, y, direction);
		// update(0) gives the sprite its first scale, zero opacity and position before it is
		// drawn.
		update(0);
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_DYING, false, this, 1f, 0f, sounds.calculatePriority(this, 60));
		// the first sheep to die brings the sign that tells of it
		mScene.signManager.unlockSign(SignManager.SIGN_ID_DEAD_SHEEP);
	}

	/** Rises; at the sky the pasture makes it a cloud. */
	@Override
	public void update(float deltaTime) {
		mTime += deltaTime;
		// Speed is updated before height. Example: with deltaTime 0.5 from the start, speed goes
		// from 20 to 35 and height from 20 to 37.5.
		mSpeed += ACCELERATION * deltaTime;
		mHeight += mSpeed * deltaTime;
		mWorldPosition.x += mDirection * DRIFT * deltaTime;

		float sky = mScene.getSkyScreenOffsetY();
		float progress = Math.min(1, mHeight / sky);
		// The second factor shrinks clouds further back: 1.1 at y 0 and 0.85 at the pasture's full
		// height. Example: halfway to the sky at y 0, the scale is (0.3 + 0.7 * 0.5) * 1.1 =
		// 0.715.
		float scale = (START_SCALE + (1 - START_SCALE) * progress) * (1.1f - 0.25f * mWorldPosition.y / mScene.getPastureHeight());
		// A negative x scale mirrors the cloud for direction 1.
		setScaleX(mDirection == 1 ? -scale : scale);
		setScaleY(scale);
		// Opacity ramps from 0 to 255 over FADE_IN_TIME. Example: round(127.5) = 128 after 0.25 s.
		setOpacity(Math.round(255 * Math.min(1, mTime / FADE_IN_TIME)));
		forcePositionUpdate();

		if (mHeight >= sky) {
			mScene.removeDyingSheep(this);
		}
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		// Only the motion state is written. mTime and the scale are recomputed on load.
		stream.writeInt(mCloudSize);
		stream.writeFloat(mWorldPosition.x);
		stream.writeFloat(mWorldPosition.y);
		stream.writeInt(mDirection);
		stream.writeFloat(mHeight);
		stream.writeFloat(mSpeed);
	}
}
