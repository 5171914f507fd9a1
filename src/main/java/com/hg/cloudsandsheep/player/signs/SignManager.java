/*
 * Tracks the pasture's tutorial and hint signs in a fixed table of 39 sign objects, indexed by id.
 * Each sign is a private inner subclass that can reach this manager and the scene, so it can grant
 * permissions and move other signs on. update takes elapsed time and throttles itself. Each pass
 * lets signs waiting in the check-for-unlock state test their own conditions, then plants the
 * lowest-numbered inactive sign as a prop while the pasture holds fewer than three. Solving a sign
 * usually unlocks or arms the next one, and the states are saved and restored through writeBlock
 * and readBlock.
 */
package com.hg.cloudsandsheep.player.signs;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.props.FlowerProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.objects.props.SignProp;
import com.hg.cloudsandsheep.player.Popup;
import com.hg.cloudsandsheep.player.challenges.Challenge;
import com.hg.cloudsandsheep.scenes.PastureScene;
import com.hg.cloudsandsheep.shop.ItemContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sign ids double as indexes into mSigns and as the order in which update spawns inactive signs: a
 * lower id wins when several are waiting.
 */
public class SignManager {

	/**
	 * update compares this against the scene's own sign count, so signs already standing on the
	 * pasture block new ones until they are gone.
	 */
	private static final int MAX_NUMBER_OF_SIGNS = 3;
	/**
	 * Used by FlowersSign both as the clearance radius passed to canBePlaced and as the step
	 * between candidate x positions.
	 */
	private static final float SPAWN_RADIUS_FLOWER = 30f;

	public static final int SIGN_ID_WELCOME = 0;
	public static final int SIGN_ID_TOSS_SHEEP = 1;
	public static final int SIGN_ID_ROLL_SHEEP = 2;
	public static final int SIGN_ID_HAPPY_SHEEP = 3;
	public static final int SIGN_ID_FEED_SHEEP = 4;
	public static final int SIGN_ID_MERGE_CLOUDS = 5;
	public static final int SIGN_ID_WATER_GROUND = 6;
	public static final int SIGN_ID_SHAKE_CLOUDS = 7;
	public static final int SIGN_ID_THIRSTY_SHEEP = 8;
	public static final int SIGN_ID_MUSHROOMS = 9;
	public static final int SIGN_ID_FLOWERS = 10;
	public static final int SIGN_ID_BREED = 11;
	public static final int SIGN_ID_THUNDERCLOUDS = 12;
	public static final int SIGN_ID_NEED_WARM = 13;
	public static final int SIGN_ID_NEED_COLD = 14;
	public static final int SIGN_ID_INJECTION = 15;
	public static final int SIGN_ID_NEED_TIRED = 16;
	public static final int SIGN_ID_NEW_SHEEP = 17;
	public static final int SIGN_ID_SHOP = 18;
	public static final int SIGN_ID_CAMPFIRE = 19;
	public static final int SIGN_ID_BLACK_SHEEP = 20;
	public static final int SIGN_ID_DEAD_SHEEP = 21;
	public static final int SIGN_ID_MORE_SHEEP = 22;
	public static final int SIGN_ID_GROW_GRASS = 23;
	public static final int SIGN_ID_LOVE = 24;
	public static final int SIGN_ID_CARRY_SHEEP = 25;
	public static final int SIGN_ID_PUDDLES = 26;
	public static final int SIGN_ID_GENDER = 27;
	public static final int SIGN_ID_CHALLENGE = 28;
	public static final int SIGN_ID_LEVEL_SIGN = 29;
	public static final int SIGN_ID_LEVEL_DONE = 30;
	public static final int SIGN_ID_MORE_STARS = 31;
	public static final int SIGN_ID_REMOVE_ADS = 32;
	public static final int SIGN_ID_CAMERA = 33;
	public static final int SIGN_ID_SCISSORS = 34;
	public static final int SIGN_ID_GOBLET_OF_HEALTH = 35;
	public static final int SIGN_ID_TOY_SHEEP = 36;
	public static final int SIGN_ID_FB_INVITE = 37;
	public static final int SIGN_ID_NIGHT = 38;
	private static final int SIGN_ID_COUNT = 39;

	/**
	 * The states that this class itself moves through are locked, then check-for-unlock (polled in
	 * update), then inactive (spawned in update), then active-unread (set by createSign); the
	 * remaining states are set through the Sign API elsewhere.
	 */
	public static final byte SIGN_STATE_LOCKED = 0;
	
	public static final byte SIGN_STATE_INACTIVE = 1;
	
	public static final byte SIGN_STATE_ACTIVE_UNREAD = 2;
	
	public static final byte SIGN_STATE_ACTIVE_READ = 3;
	
	@Deprecated 
	public static final byte SIGN_STATE_SOLVED_UNREAD = 4;
	
	public static final byte SIGN_STATE_SOLVED_READ = 5;
	
	public static final byte SIGN_STATE_SOLVED_GONE = 6;
	
	public static final byte SIGN_STATE_READ_ONLY = 7;
	
	public static final byte SIGN_STATE_CHECK_FOR_UNLOCK = 8;
	
	/**
	 * Holds the single popup on screen; startPopup refuses a second one until removePopup clears
	 * this.
	 */
	private Popup mPopup = null;
	PastureScene mScene;
	/**
	 * Scratch point shared by createSign, FlowersSign and LoveSign; each of them overwrites it, so
	 * its value is only meaningful right after it is set.
	 */
	CGGeometry.CGPoint p = new CGGeometry.CGPoint();
	/**
	 * Seconds since the last unlock or spawn pass. Starting at 3 means the first update with an
	 * empty pasture (threshold 1) runs a pass at once, instead of waiting a full interval.
	 */
	private float mTime = 3;
	
	private Sign[] mSigns;

	/**
	 * Registers every sign once; each subclass passes its own SIGN_ID, so all 39 slots end up
	 * filled and none is left null.
	 */
	public SignManager(PastureScene scene) {
		mScene = scene;
		mSigns = new Sign[SIGN_ID_COUNT];
		addSign(new WelcomeSign());
		addSign(new TossSheepSign());
		addSign(new RollSheepSign());
		addSign(new HappySheepSign());
		addSign(new FeedSheepSign());
		addSign(new MergeCloudsSign());
		addSign(new WaterGroundSign());
		addSign(new ShakeCloudsSign());
		addSign(new ThirstySheepSign());
		addSign(new MushroomsSign());
		addSign(new FlowersSign());
		addSign(new BreedSign());
		addSign(new ThundercloudsSign());
		addSign(new NeedWarmSign());
		addSign(new NeedColdSign());
		addSign(new InjectionSign());
		addSign(new NeedTiredSign());
		addSign(new NewSheepSign());
		addSign(new ShopSign());
		addSign(new CampfireSign());
		addSign(new BlackSheepSign());
		addSign(new DeadSheepSign());
		addSign(new MoreSheepSign());
		addSign(new GrowGrassSign());
		addSign(new LoveSign());
		addSign(new CarrySheepSign());
		addSign(new PuddlesSign());
		addSign(new GenderSign());
		addSign(new ChallengeSign());
		addSign(new LevelSignSign());
		addSign(new LevelDoneSign());
		addSign(new MoreStarsSign());
		addSign(new RemoveAdsSign());
		addSign(new CameraSign());
		addSign(new ScissorsSign());
		addSign(new GobletOfHealthSign());
		addSign(new ToySheepSign());
		addSign(new FbInviteSign());
		addSign(new NightSign());
	}

	/**
	 * Stores the sign at the index given by its own id, so a second sign with the same id would
	 * silently replace the first.
	 */
	private void addSign(Sign sign) {
		mSigns[sign.getSignId()] = sign;
	}

	/**
	 * Marks the sign active-unread before planting it, so the next update pass no longer sees it
	 * as inactive and moves on to the next waiting sign.
	 */
	public void createSign(Sign sign) {
		sign.setState(SIGN_STATE_ACTIVE_UNREAD);
		PropSprite prop = new PropSprite(mScene);
		SignProp grass = new SignProp(prop, sign);
		// Maps a point at the horizontal middle of the viewport, 10 units from its edge, into
		// world coordinates as the starting guess for the sign's position.
		mScene.camera.sceneToWorld(0.5f * mScene.getViewPortSize().width, 10f, p);
		
		// The map generator refines the guess; the Y lookup is given the original X still held in
		// p, because p is only overwritten by set afterwards.
		float bestX = mScene.getMapGenerator().getBestSignPositionX(p.x);
		p.set(bestX, mScene.getMapGenerator().getBestSignPositionY(p.x, p.y));
		// If the refined spot has no room for a radius-10 object, the sign is still placed at the
		// same X but with y forced to 0.
		if (!mScene.getMapGenerator().canBePlaced(10f, p.x, p.y)) p.y = 0;
		prop.spawnAt(p.x, p.y, grass);
		mScene.addProp(prop);
	}

	public Popup getPopup() {
		return mPopup;
	}
	
	/**
	 * Plain array access: an id outside 0..38 throws, and callers such as lockSign and unlockSign
	 * do not check for null.
	 */
	public Sign getSign(int signId) {
		return mSigns[signId];
	}
	
	public void lockSign(int signId) {
		getSign(signId).setState(SIGN_STATE_LOCKED);
	}
	
	/**
	 * Reads the format written by writeBlock: an int count, then that many pairs of int id and
	 * byte state, then one float for the invite sign's solve time.
	 */
	public void readBlock(byte[] buf) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(bais);
		final int signCount = dis.readInt();
		
		for (int i = 0; i < signCount; i++) {
			int signId = dis.readInt();
			byte signState = dis.readByte();
			// A saved id that is in range but has no sign is skipped; an id outside the array
			// bounds throws instead.
			Sign sign = mSigns[signId];
			if (sign != null) sign.setState(signState);
		}
		
		// The solve time is restored, but the invite sign is then relocked, so whatever state was
		// saved for it is overwritten, and it always starts locked after loading.
		FbInviteSign fbInviteSign = (FbInviteSign) mSigns[SIGN_ID_FB_INVITE];
		fbInviteSign.setSolvedTime(dis.readFloat());
		relockSign(SIGN_ID_FB_INVITE);
	}
	
	/**
	 * Unlike lockSign, this tolerates a missing sign by doing nothing.
	 */
	public void relockSign(int signId) {
		Sign sign = getSign(signId);
		if (sign != null) sign.setState(SIGN_STATE_LOCKED);
	}
	
	/**
	 * Clearing mTime makes the next unlock or spawn pass wait a full interval after a popup
	 * closes, so a new sign does not appear at once.
	 */
	public void removePopup() {
		mPopup = null;
		mTime = 0f;
	}
	
	/**
	 * Only a locked sign is armed; a sign that is already further along keeps its state, so arming
	 * the same id twice (as CameraSign and skipTutorial both do for the challenge sign) is
	 * harmless.
	 */
	public void setCheckForUnlock(int signId) {
		Sign sign = getSign(signId);
		if (sign.getState() == SIGN_STATE_LOCKED) {
			sign.setState(SIGN_STATE_CHECK_FOR_UNLOCK);
		}
	}
	
	/**
	 * Making a sign inactive queues it for spawning on the next update pass that has room.
	 */
	public void setSignInactive(int signId) {
		Sign sign = getSign(signId);
		if (sign != null) sign.setState(SIGN_STATE_INACTIVE);
	}

	/**
	 * Item ids that skipTutorial places into the quick slots, in slot order.
	 */
	public static final int[] SLOT_DEFAULT_ITEM_LIST = {
		18,
		11,
		15,
		12,
		10,
		14,
		26,
	};
	
	/**
	 * Fast-forwards the sign chain as if every tutorial step were finished, then reopens only the
	 * challenge and level-sign flow.
	 */
	public void skipTutorial() {
		/* Set some tutorial flags */
		mScene.flockPermissions.skipTutorial();
		mScene.flockPermissions.setPermissionScreenshotCamera(true);
		mScene.shopGui.setTutorialFinished();
		
		/* Close tutorial signs */
		for (int i = 0; i < SIGN_ID_COUNT; i++) {
			// Challenge, level-done and invite signs keep their states; every other sign is marked
			// solved-gone, which also satisfies MoreStarsSign's requirement that the gender sign
			// be solved-gone.
			if (i != SIGN_ID_CHALLENGE && i != SIGN_ID_LEVEL_DONE && i != SIGN_ID_FB_INVITE) {
				mSigns[i].setState(SIGN_STATE_SOLVED_GONE);
			}
		}
		
		/* Assign default items to quickslots */
		ItemContainer.getInstance().unlockDefaultItems();
		for (int item : SLOT_DEFAULT_ITEM_LIST) {
			// Filling stops at the first item the quick bar rejects, so later items in the list
			// are not tried.
			if (!mScene.qBar.addQuickslotItem(item)) break;
		}
		// Select the first slot so the quick bar starts on a known item after the skip.
		mScene.qBar.selectSlot(0);
		
		/* Watch the challenge sign for unlock and plant a new level sign */
		setCheckForUnlock(SIGN_ID_CHALLENGE);
		mScene.plantNewLevelSign();
		
		/* Refresh the quickslot bar */
		mScene.qBar.onChange();
	}

	/**
	 * The coordinates only place the exclamation effect; they do not affect which sign is solved.
	 */
	public void solveSign(int signId, float x, float y, float z) {
		Sign sign = getSign(signId);
		// When solve reports false, the sign's follow-up unlocks and the effect are both skipped,
		// so a repeated solve does not re-trigger the chain.
		if (!sign.solve()) return;
		sign.onSignSolved();
		mScene.spawnExlamationFx(x, y, z, 15, 5f, 1);
	}

	/**
	 * A popup offered while another is open is dropped, not queued; init runs only for the popup
	 * that is actually shown, and it is added at z-order 150.
	 */
	public void startPopup(Popup popup) {
		if (mPopup == null) {
			mPopup = popup;
			popup.init();
			mScene.addChild(popup, 150);
		}
	}

	/**
	 * Delegates to the sign's own unlock; unlike relockSign, a missing sign here would throw.
	 */
	public void unlockSign(int signId) {
		getSign(signId).unlock();
	}

	/**
	 * Passes run only after mTime exceeds the threshold, so with signs on the pasture they come
	 * just over every 4 seconds, and with none about every second.
	 */
	public void update(float delta) {
		mTime += delta;
		
		int signCount = mScene.getSignCount();
		// The sign count is read once, before the passes, so a sign spawned in this pass is not
		// counted until the next one.
		float minTime = signCount == 0 ? 1f : 4f;
		
		/* Do not update too often */
		if (mTime <= minTime) return;
		
		/* Check conditions for unlocking signs */
		for (int i = 0; i < SignManager.SIGN_ID_COUNT; i++) {
			Sign sign = mSigns[i];
			// Each armed sign decides for itself whether to become inactive; several may flip in
			// the same pass, but at most one is spawned below.
			if (sign != null && sign.getState()== SignManager.SIGN_STATE_CHECK_FOR_UNLOCK) {
				sign.checkForUnlock();
			}
		}
		
		/* Spawn the first inactive sign if there is room for it */
		for (int i = 0; i < SignManager.SIGN_ID_COUNT; i++) {
			Sign sign = mSigns[i];
			// Only the lowest-id inactive sign is considered. If the pasture is full, the loop
			// still breaks, so higher inactive signs also wait; the check reads mSigns without a
			// null test and relies on every slot being filled.
			if (sign.getState() == SignManager.SIGN_STATE_INACTIVE) {
				if (signCount < MAX_NUMBER_OF_SIGNS) createSign(sign);
				break;
			}
		}
		
		// Resetting only after a full pass keeps every counter inside checkForUnlock tied to this
		// pass rate, not to frames.
		mTime = 0f;
	}
	
	/**
	 * Writes a count, then one (int id, byte state) pair per non-null sign in id order, then the
	 * invite sign's solve time as a float; readBlock depends on this exact order.
	 */
	public byte[] writeBlock() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		// The count is reduced for each null slot so that it matches the pairs written below; with
		// every slot filled, it is 39.
		int signCount = SIGN_ID_COUNT;
		for (int i = 0; i < SIGN_ID_COUNT; i++) {
			if (mSigns[i] == null) signCount--;
		}
		dos.writeInt(signCount);
		for (int i = 0; i < SIGN_ID_COUNT; i++) {
			if (mSigns[i] == null) continue;
			dos.writeInt(i);
			dos.writeByte(mSigns[i].getState());
		}
		
		FbInviteSign fbInviteSign = (FbInviteSign) mSigns[SIGN_ID_FB_INVITE];
		dos.writeFloat(fbInviteSign.getSolvedTime());
		
		return baos.toByteArray();
	}

	/**
	 * The first sign in the chain; solving it unlocks the carry-sheep sign, which then leads on to
	 * toss, roll, happy and new-sheep.
	 */
	private class WelcomeSign extends Sign {
		public WelcomeSign() {
			super(SIGN_ID_WELCOME, SIGN_STATE_INACTIVE, true, true, "signicon_23.png", "sign_content_000.png", 2131821300, mScene);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_CARRY_SHEEP);
		}
	}

	private class TossSheepSign extends Sign {
		public TossSheepSign() {
			super(SIGN_ID_TOSS_SHEEP, SIGN_STATE_LOCKED, false, true, "signicon_01.png", "sign_content_001.png", 2131821301, mScene);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_ROLL_SHEEP);
		}
	}

	private class RollSheepSign extends Sign {
		public RollSheepSign() {
			super(SIGN_ID_ROLL_SHEEP, SIGN_STATE_LOCKED, false, true, "signicon_02.png", "sign_content_002.png", 2131821302, mScene);
		}
		
		@Override
		public void onRead() {
			mScene.flockPermissions.setPermissionTailshot(true);
		}

		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_HAPPY_SHEEP);
		}
	}

	private class HappySheepSign extends Sign {
		public HappySheepSign() {
			super(SIGN_ID_HAPPY_SHEEP, SIGN_STATE_LOCKED, false, true, "signicon_03.png", "sign_content_003.png", 2131821303, mScene);
		}

		@Override
		public void onRead() {
			mScene.flockPermissions.setPermissionHappySheep(true);
			mScene.flockPermissions.setPermissionNeedFood(true);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_NEW_SHEEP);
		}
	}

	private class FeedSheepSign extends Sign {
		public FeedSheepSign() {
			super(SIGN_ID_FEED_SHEEP, SIGN_STATE_LOCKED, false, true, "signicon_04.png", "sign_content_004.png", 2131821304, mScene);
		}
		
		@Override
		public void onRead() {
			mScene.flockPermissions.allowItem(14);
		}
		@Override
		public void onSignSolved() {
		}
	}

	private class MergeCloudsSign extends Sign {
		public MergeCloudsSign() {
			super(SIGN_ID_MERGE_CLOUDS, SIGN_STATE_LOCKED, false, true, "signicon_05.png", "sign_content_005.png", 2131821305, mScene);
		}
		
		@Override
		public void onRead() {
			mScene.flockPermissions.setMaxCloudSizeByPlayer(8);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_WATER_GROUND);
		}
	}
	
	private class WaterGroundSign extends Sign {
		public WaterGroundSign() {
			super(SIGN_ID_WATER_GROUND, SIGN_STATE_LOCKED, false, true, "signicon_06.png", "sign_content_006.png", 2131821306, mScene);
		}
		
		/**
		 * Solving this branches the chain: the thirsty-sheep sign is armed to wait for the
		 * need-drink permission, while grow-grass is unlocked directly.
		 */
		@Override
		public void onSignSolved() {
			setCheckForUnlock(SIGN_ID_THIRSTY_SHEEP);
			unlockSign(SIGN_ID_GROW_GRASS);
		}
	}
	
	private class ShakeCloudsSign extends Sign {
		public ShakeCloudsSign() {
			super(SIGN_ID_SHAKE_CLOUDS, SIGN_STATE_LOCKED, false, false, "signicon_07.png", "sign_content_007.png", 2131821307, mScene);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_MORE_SHEEP);
		}
	}
	
	private class ThirstySheepSign extends Sign {
		public ThirstySheepSign() {
			super(SIGN_ID_THIRSTY_SHEEP, SIGN_STATE_LOCKED, false, true, "signicon_08.png", "sign_content_008.png", 2131821308, mScene);
		}
		
		@Override
		public void checkForUnlock() {
			if (mScene.flockPermissions.getPermissionNeedDrink()) {
				setState(SIGN_STATE_INACTIVE);
			}
		}
		
		@Override
		public void onRead() {
			mScene.flockPermissions.setPermissionLargePuddles(true);
			mScene.flockPermissions.setMaxCloudSizeByGame(16);
		}
		
		@Override
		public void onSignSolved() {
			mScene.flockPermissions.allowItem(11);
			mScene.flockPermissions.setMaxCloudSizeByPlayer(16);
			unlockSign(SIGN_ID_FLOWERS);
		}
	}

	private class MushroomsSign extends Sign {
		public MushroomsSign() {
			super(SIGN_ID_MUSHROOMS, SIGN_STATE_LOCKED, true, false, "signicon_09.png", "sign_content_009.png", 2131821309, mScene);
		}
		
		@Override
		public void onRead() {
			mScene.flockPermissions.allowItem(21);
		}
	}
	
	private class FlowersSign extends Sign {
		public FlowersSign() {
			super(SIGN_ID_FLOWERS, SIGN_STATE_LOCKED, false, true, "signicon_11.png", "sign_content_010.png", 2131821310, mScene);
		}
		
		@Override
		public void onRead() {
			PropSprite prop = new PropSprite(mScene);
			ProtoProp flower = new FlowerProp(prop, 80f, null);
			flower
				.setDefaultFrame(CCSpriteFrameCache.sharedSpriteFrameCache().
					spriteFrameByName("flower_1.png"));
			mScene.camera.sceneToWorld(0.5f * mScene.getViewPortSize().width, 10f, p);
			float bestX = mScene.getMapGenerator().getBestSignPositionX(p.x);
			p.set(bestX, mScene.getMapGenerator().getBestSignPositionY(p.x, p.y));

			// Searches outward in 30-unit steps for up to 49 steps, testing right before left at
			// each distance; for example, at i = 3 it tries 90 units right, then 90 left. If
			// nothing fits, the flower stays on the unshifted best position.
			for (int i = 0; i < 50; i++) {
				if (mScene.getMapGenerator().canBePlaced(
						SPAWN_RADIUS_FLOWER, 
						p.x + i * SPAWN_RADIUS_FLOWER, 
						p.y)) {
					p.set(p.x + i * SPAWN_RADIUS_FLOWER, p.y);
					break;
				} else if (mScene.getMapGenerator().canBePlaced(
						SPAWN_RADIUS_FLOWER, 
						p.x - i * SPAWN_RADIUS_FLOWER, 
						p.y)) {
					p.set(p.x - i * SPAWN_RADIUS_FLOWER, p.y);
					break;
				} 
			}
			
			prop.spawnAt(p.x, p.y, flower);
			mScene.addProp(prop);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_LOVE);
		}
	}
	
	private class BreedSign extends Sign {
		public BreedSign() {
			super(SIGN_ID_BREED, SIGN_STATE_LOCKED, false, true, "signicon_21.png", "sign_content_011.png", 2131821311, mScene);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_CAMERA);
		}
	}
	
	private class ThundercloudsSign extends Sign {
		public ThundercloudsSign() {
			super(SIGN_ID_THUNDERCLOUDS, SIGN_STATE_LOCKED, true, false, "signicon_12.png", "sign_content_012.png", 2131821312, mScene);
		}
	}
	
	private class NeedWarmSign extends Sign {
		public NeedWarmSign() {
			super(SIGN_ID_NEED_WARM, SIGN_STATE_LOCKED, true, false, "signicon_13.png", "sign_content_013.png", 2131821313, mScene);
		}
		
		@Override
		public void onRead() {
			mScene.flockPermissions.allowItem(43);
		}
	}
	
	private class NeedColdSign extends Sign {
		public NeedColdSign() {
			super(SIGN_ID_NEED_COLD, SIGN_STATE_LOCKED, true, false, "signicon_14.png", "sign_content_014.png", 2131821314, mScene);
		}

		@Override
		public void onRead() {
			mScene.flockPermissions.allowItem(45);
		}
	}
	
	private class InjectionSign extends Sign {
		public InjectionSign() {
			super(SIGN_ID_INJECTION, SIGN_STATE_LOCKED, false, false, "signicon_15.png", "sign_content_015.png", 2131821315, mScene);
		}

		@Override
		public void onRead() {
			mScene.flockPermissions.allowItem(15);
		}
	}
	
	private class NeedTiredSign extends Sign {
		public NeedTiredSign() {
			super(SIGN_ID_NEED_TIRED, SIGN_STATE_LOCKED, true, false, "signicon_16.png", "sign_content_016.png", 2131821316, mScene);
		}

		@Override
		public void onRead() {
			mScene.flockPermissions.allowItem(10);
		}
	}
	
	private class NewSheepSign extends Sign {
		public NewSheepSign() {
			super(SIGN_ID_NEW_SHEEP, SIGN_STATE_LOCKED, false, true, "signicon_18.png", "sign_content_023.png", 2131821317, mScene);
		}
		
		@Override
		public void onPopup() {
			mScene.flockPermissions.allowItem(18);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_MERGE_CLOUDS);
		}
	}
	
	private class ShopSign extends Sign {
		public ShopSign() {
			super(SIGN_ID_SHOP, SIGN_STATE_LOCKED, false, true, "signicon_17.png", "sign_content_017.png", 2131821318, mScene);
		}
		
		@Override
		public void onPopup() {
			mScene.flockPermissions.setPermissionShop(true);
			mScene.qBar.selectSlot(0);
		}
		
		@Override
		public void onSignSolved() {
			/* Allow the player to skip the tutorial */
			if (mScene.getMain() != null) mScene.getMain().setAllowSkipTutorial();
		}
	}
	
	private class CampfireSign extends Sign {
		public CampfireSign() {
			super(SIGN_ID_CAMPFIRE, SIGN_STATE_LOCKED, false, true, "signicon_12.png", "sign_content_028.png", 2131821330, mScene);
		}
		
		@Override
		public void onRead() {
			mScene.setupClouds(1, false, 16);
		}
	}
	
	private class BlackSheepSign extends Sign {
		public BlackSheepSign() {
			super(SIGN_ID_BLACK_SHEEP, SIGN_STATE_LOCKED, true, false, "signicon_19.png", "sign_content_019.png", 2131821320, mScene);
		}
		
		@Override
		public void onRead() {
			mScene.chargeBlackSheep();
		}
	}
	
	private class DeadSheepSign extends Sign {
		public DeadSheepSign() {
			super(SIGN_ID_DEAD_SHEEP, SIGN_STATE_LOCKED, true, false, "signicon_20.png", "sign_content_020.png", 2131821321, mScene);
		}
	}
	
	private class MoreSheepSign extends Sign {
		public MoreSheepSign() {
			super(SIGN_ID_MORE_SHEEP, SIGN_STATE_LOCKED, false, false, "signicon_18.png", "sign_content_018.png", 2131821322, mScene);
		}
		
		@Override
		public void onRead() {
			// A flock under 5 sheep leaves the state untouched; at 5 or more, the sign becomes
			// read-only.
			if (mScene.sheepTracker.getFlockSize() < 5) return;
			setState(SIGN_STATE_READ_ONLY);
		}
	}
	
	private class GrowGrassSign extends Sign {
		public GrowGrassSign() {
			super(SIGN_ID_GROW_GRASS, SIGN_STATE_LOCKED, true, true, "signicon_04.png", "sign_content_021.png", 2131821323, mScene);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_SHAKE_CLOUDS);
		}
	}
	
	private class LoveSign extends Sign {
		public LoveSign() {
			super(SIGN_ID_LOVE, SIGN_STATE_LOCKED, false, true, "signicon_10.png", "sign_content_022.png", 2131821324, mScene);
		}
		
		@Override
		public void onPopup() {
			mScene.flockPermissions.allowItem(12);
			
			// width is a quarter of the pasture. For a pasture 1000 wide, the first flower aims
			// between x = 125 and 375, and the second between 625 and 875, both at half the
			// pasture height.
			float width = 0.25f * mScene.getPastureWidth();
			float x = 0.5f * width + mScene.random.nextFloat() * width;
			float y = 0.5f * mScene.getPastureHeight();
			float radius = 125f;
			
			/* Spawn first flower in the left part of the pasture */
			mScene.getMapGenerator().makeBestPropPoint(x, y, radius, p);
			PropSprite prop1 = new PropSprite(mScene);
			// The flower variant comes from a random int in 0..99990, handed to the map generator.
			ProtoProp flower1 = mScene.getMapGenerator().createPropFlower(prop1, mScene.random.nextInt(99991));
			prop1.spawnAt(p.x, p.y, flower1);
			mScene.addProp(prop1);
			
			/* Spawn second flower in the right part of the pasture */
			x = 2.5f * width + width * mScene.random.nextFloat();
			mScene.getMapGenerator().makeBestPropPoint(x, y, radius, p);
			PropSprite prop2 = new PropSprite(mScene);
			ProtoProp flower2 = mScene.getMapGenerator().createPropFlower(prop2, mScene.random.nextInt(99991));
			prop2.spawnAt(p.x, p.y, flower2);
			mScene.addProp(prop2);
		}

		@Override
		public void onRead() {
			mScene.flockPermissions.setPermissionFlower(true);
		}

		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_BREED);
		}
	}
	
	private class CarrySheepSign extends Sign {
		public CarrySheepSign() {
			super(SIGN_ID_CARRY_SHEEP, SIGN_STATE_LOCKED, false, true, "signicon_04.png", "sign_content_024.png", 2131821325, mScene);
		}
		
		@Override
		public void onSignSolved() {
			unlockSign(SIGN_ID_TOSS_SHEEP);
		}
	}
	
	private class PuddlesSign extends Sign {
		/**
		 * Counts consecutive passes with no signs on the pasture; any pass with a sign standing
		 * resets it.
		 */
		private int unsolvedTicks = 0;
		
		public PuddlesSign() {
			super(SIGN_ID_PUDDLES, SIGN_STATE_LOCKED, true, false, "signicon_06.png", "sign_content_025.png", 2131821326, mScene);
		}
		
		@Override
		public void checkForUnlock() {
			if (mScene.getSignCount() == 0) {
				unsolvedTicks++;
			} else {
				unsolvedTicks = 0;
			}
			// More than 9 means ten empty passes in a row, which at the one-second empty-pasture
			// rate is just over ten seconds of clear pasture.
			if (unsolvedTicks > 9) {
				setState(SIGN_STATE_INACTIVE);
			}
		}
		
		@Override
		public void onSignSolved() {
			setCheckForUnlock(SIGN_ID_GENDER);
		}
	}
	
	private class GenderSign extends Sign {
		private int emptyTicks = 0;
		
		public GenderSign() {
			super(SIGN_ID_GENDER, SIGN_STATE_LOCKED, true, false, "signicon_10.png", "sign_content_022.png", 2131821327, mScene);
		}
		
		@Override
		public void checkForUnlock() {
			if (mScene.getSignCount() == 0) {
				emptyTicks++;
			} else {
				emptyTicks = 0;
			}
			if (emptyTicks > 9) {
				setState(SIGN_STATE_INACTIVE);
			}
		}
	}
	
	/**
	 * Has no content image or text id; it only waits in the check-for-unlock state and becomes
	 * inactive once its progress builds up.
	 */
	private class ChallengeSign extends Sign {
		private float unlockProgress = 0f;
		
		public ChallengeSign() {
			super(SIGN_ID_CHALLENGE, SIGN_STATE_LOCKED, false, false, "signicon_23.png", "empty.png", -1, mScene);
		}
		
		@Override
		public void checkForUnlock() {
			/* Progress slowly while a challenge is running, faster while signs are on the pasture */
			Challenge challenge = mScene.challengeController.challenge;
			// Per pass, progress gains 1 with no challenge running (4 with signs standing), or
			// 0.075 while one runs (0.3 with signs). Passing 8 then takes 9 or 3 passes when idle,
			// and about 107 or 27 during a challenge.
			float elapsed = (challenge == null || challenge.isComplete()) ? 1f : 0.075f;
			if (mScene.getSignCount() > 0) elapsed *= 4f;
			unlockProgress += elapsed;
			if (unlockProgress > 8) {
				// Progress is cleared on unlock, so the next time this sign is armed it starts
				// from zero.
				unlockProgress = 0;
				setState(SIGN_STATE_INACTIVE);
			}
		}
	}
	
	private class LevelSignSign extends Sign {
		LevelSignSign() {
			super(SIGN_ID_LEVEL_SIGN, SIGN_STATE_LOCKED, true, true, "signicon_24.png", "sign_content_026.png", 2131821328, mScene);
		}
		
		@Override
		public void onPopup() {
			mScene.plantNewLevelSign();
		}
	}
	
	private class LevelDoneSign extends Sign {
		public LevelDoneSign() {
			super(SIGN_ID_LEVEL_DONE, SIGN_STATE_LOCKED, true, true, "signicon_24.png", "sign_content_027.png", 2131821319, mScene);
		}
		
		@Override
		public void onRead() {
		}
	}
	
	private class MoreStarsSign extends Sign {
		private int emptyTicks = 0;
		
		public MoreStarsSign() {
			// The only sign that starts armed instead of locked, so its checks run from the first
			// pass.
			super(SIGN_ID_MORE_STARS, SIGN_STATE_CHECK_FOR_UNLOCK, true, false, "signicon_03.png", "sign_content_030.png", 2131821331, mScene);
		}
		
		@Override
		public void checkForUnlock() {
			// All three gates must hold before the empty-pasture counter even moves; a failing
			// gate leaves the counter unchanged rather than resetting it.
			if (!mScene.flockPermissions.getPermissionShopIcon()) return;
			if (!mScene.getMain().iapHelper.isBillingSupported()) return;
			if (getSign(SIGN_ID_GENDER).getState() != SIGN_STATE_SOLVED_GONE) return;
			if (mScene.getSignCount() == 0) {
				emptyTicks++;
			} else {
				emptyTicks = 0;
			}
			if (emptyTicks > 9) {
				setState(SIGN_STATE_INACTIVE);
			}
		}
		
		@Override
		public void onSignSolved() {
			setCheckForUnlock(SIGN_ID_REMOVE_ADS);
		}
	}
	
	private class RemoveAdsSign extends Sign {
		private int emptyTicks = 0;
		
		public RemoveAdsSign() {
			super(SIGN_ID_REMOVE_ADS, SIGN_STATE_LOCKED, true, false, "signicon_17.png", "sign_content_029.png", 2131821332, mScene);
		}
		
		@Override
		public void checkForUnlock() {
			// An ad height of exactly 0 stops the check before the counter moves, as does missing
			// billing support.
			if (mScene.getAdHeight() == 0f) return;
			if (!mScene.getMain().iapHelper.isBillingSupported()) return;
			if (mScene.getSignCount() == 0) {
				emptyTicks++;
			} else {
				emptyTicks = 0;
			}
			if (emptyTicks > 9) {
				setState(SIGN_STATE_INACTIVE);
			}
		}
	}
	
	private class CameraSign extends Sign {
		public CameraSign() {
			super(SIGN_ID_CAMERA, SIGN_STATE_LOCKED, true, true, "signicon_25.png", "sign_content_031.png", 2131821333, mScene);
		}
		@Override
		public void onPopup() {
			mScene.flockPermissions.setPermissionScreenshotCamera(true);
		}
		
		@Override
		public void onRead() {
			mScene.animateCameraButton(15);
			setCheckForUnlock(SIGN_ID_CHALLENGE);
			unlockSign(SIGN_ID_LEVEL_SIGN);
			setCheckForUnlock(SIGN_ID_PUDDLES);
		}
	}
	
	private class ScissorsSign extends Sign {
		public ScissorsSign() {
			super(SIGN_ID_SCISSORS, SIGN_STATE_LOCKED, false, false, "signicon_26.png", "sign_content_033.png", 2131820929, mScene);
		}
		@Override
		public void onPopup() {
			mScene.flockPermissions.allowItem(32);
		}
	}
	
	private class GobletOfHealthSign extends Sign {
		public GobletOfHealthSign() {
			super(SIGN_ID_GOBLET_OF_HEALTH, SIGN_STATE_LOCKED, true, false, "signicon_27.png", "sign_content_032.png", 2131820910, mScene);
		}
		@Override
		public void onPopup() {
			mScene.flockPermissions.allowItem(33);
		}
	}
	
	private class ToySheepSign extends Sign {
		public ToySheepSign() {
			super(SIGN_ID_TOY_SHEEP, SIGN_STATE_LOCKED, true, false, "signicon_10.png", "sign_content_034.png", 2131820937, mScene);
		}
		@Override
		public void onPopup() {
			mScene.flockPermissions.allowItem(34);
		}
	}
	
	private class FbInviteSign extends Sign {
		/**
		 * Wall-clock milliseconds, from System.currentTimeMillis, stored as a float and saved by
		 * writeBlock.
		 */
		private float solvedTime = 0;
		
		public FbInviteSign() {
			super(SIGN_ID_FB_INVITE, SIGN_STATE_LOCKED, true, true, "signicon_28.png", "sign_challenge_happy_sheep.png", 2131820850, mScene);
		}
		
		public float getSolvedTime() { return solvedTime; }
		public void setSolvedTime(float time) { solvedTime = time; }
		
		@Override
		public void onSignSolved() {
			solvedTime = System.currentTimeMillis();
			setState(SIGN_STATE_LOCKED);
		}
		@Override
		public void checkForUnlock() { }
		
		@Override
		public void unlock() { super.unlock(); }
	}
	
	private class NightSign extends Sign {
		public NightSign() {
			super(SIGN_ID_NIGHT, SIGN_STATE_LOCKED, true, false, "signicon_13.png", "sign_content_035.png", 2131821334, mScene);
		}
	}
}
