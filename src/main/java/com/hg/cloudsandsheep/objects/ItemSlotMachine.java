/*
 * Runs a three-reel slot machine. A sheep's gamble draws all three result symbols at once, update
 * animates the reels and stops them one after another, and handPrizeToSheep pays the gambler
 * afterwards. mSymbols, mSpinning, mSpinTime and mGambler are the shared state. The expected order
 * is gamble, then updates until mSpinning turns false, then handPrizeToSheep; isPrizeAvailable
 * tells callers when the reels have stopped. The looping spin sound stops at the end of a spin or
 * when the machine despawns.
 */
package com.hg.cloudsandsheep.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.shop.ItemContainer;
import com.hg.cloudsandsheep.sound.AbstractAudioPlayer;
import com.hg.cloudsandsheep.sound.Sounds;

/**
 * Slot machine a sheep gambles at; pays out shop items as prizes (shop id 49). A sheep that
 * gambles feeds the machine and waits while the three reels spin; they stop one after the other
 * on symbols drawn when the sheep pulled the lever. Three sheep win a new sheep, three branding
 * irons a name for the gambler, three rockets a fireworks show, each handed out by its shop item
 * as a slot machine prize; three sevens are the jackpot, which pays all three and counts for the
 * jackpot challenge. Anything else wins nothing. A sheep that comes while the reels spin waits
 * for them with the gambler and goes away empty-handed.
 */
public class ItemSlotMachine extends AbstractItem {

	/** The symbols, as the reels show them. */
	protected static final int SEVEN = 0;
	protected static final int SHEEP = 1;
	protected static final int IRON = 2;
	protected static final int ROCKET = 3;
	protected static final int SYMBOL_COUNT = 4;
	/** The shop item each symbol pays: new sheep, branding iron, fireworks (none for the seven). */
	protected static final int[] PRIZE_ITEMS = { -1, 18, 7, 48 };

	protected static final int REEL_COUNT = 3;
	/** Seconds until the first reel stops; each further one stops REEL_STOP_INTERVAL later. */
	protected static final float SPIN_DURATION = 1.5f;
	/**
	 * With three reels, the reels stop at 1.5, 2.0 and 2.5 seconds after the lever is pulled, and
	 * the spin ends at 2.5 seconds.
	 */
	protected static final float REEL_STOP_INTERVAL = 0.5f;
	/** Seconds a symbol shows on a spinning reel. */
	protected static final float SYMBOL_DURATION = 0.08f;

	protected ItemGraphics mFrameSupply;

	/** The symbols the reels stop on. */
	protected int[] mSymbols = new int[REEL_COUNT];
	protected boolean mSpinning;
	/** Seconds since the lever was pulled. */
	protected float mSpinTime;
	/** The sheep whose gamble is running or waits to be paid; null once paid. */
	protected Sheep mGambler;

	protected CCSprite mMachine;
	protected CCSprite[] mReels = new CCSprite[REEL_COUNT];
	protected CCSpriteFrame[] mSymbolFrames;
	protected AbstractAudioPlayer mSpinSound;

	public ItemSlotMachine(ItemGraphics frameSupply) {
		mFrameSupply = frameSupply;
	}

	/** The sheep pulls the lever: it feeds the machine and the reels spin. */
	public void gamble(Sheep sheep) {
		// A lever pull during a spin is ignored, so the current gambler and its symbols stay. A
		// pull after the spin replaces any gambler that has not yet been paid.
		if (mSpinning) {
			return;
		}
		mGambler = sheep;
		mSpinning = true;
		mSpinTime = 0;
		for (int i = 0; i < REEL_COUNT; i++) {
			// The outcome is fixed here, before any reel moves. Each reel picks one of four
			// symbols, so three equal symbols come up 4 times in 64, which is one in 16, and the
			// jackpot one in 64.
			mSymbols[i] = mSprite.mScene.random.nextInt(SYMBOL_COUNT);
		}
		Sounds sounds = Sounds.getInstance();
		int priority = sounds.calculatePriority(mSprite, 60);
		sounds.playSoundRandom(Sounds.LIST_SLOT_MACHINE_CHARGE, false, mSprite, 1.0f, 0.0f, priority);
		// The looping sound is kept so that update can move it with the machine and stopSpinSound
		// can end it.
		mSpinSound = sounds.playSoundRandom(Sounds.LIST_SLOT_MACHINE_PLAY, true, mSprite, 0.5f, 0.0f,
				priority);
	}

	/** The sprite hosting the machine. */
	public ItemSprite getItemSprite() {
		return mSprite;
	}

	@Override
	public short getType() {
		return 18;
	}

	/**
	 * Gives the won prize to the sheep, if it is the gambler: the prize of three equal symbols, or
	 * nothing.
	 */
	public void handPrizeToSheep(Sheep sheep) {
		// Only the gambler is served, and any other sheep gets nothing. Because mGambler is
		// cleared before the symbol check, even a losing gamble can be claimed only once.
		if (sheep != mGambler) {
			return;
		}
		mGambler = null;
		int symbol = mSymbols[0];
		if (mSymbols[1] != symbol || mSymbols[2] != symbol) {
			return;
		}
		Sounds sounds = Sounds.getInstance();
		sounds.playSoundRandom(Sounds.LIST_SLOT_MACHINE_WIN, false, mSprite, 1.0f, 0.0f,
				sounds.calculatePriority(mSprite, 60));
		if (symbol == SEVEN) {
			mSprite.mScene.challengeController.addSuccess(83);
			// The jackpot loop pays SHEEP, IRON and ROCKET in turn, one of each prize.
			for (int prize = SHEEP; prize < SYMBOL_COUNT; prize++) {
				pay(prize, sheep);
			}
		} else {
			pay(symbol, sheep);
		}
	}

	/** Whether the reels stand still, so that the gamble's prize, if any, can be handed out. */
	public boolean isPrizeAvailable() {
		return !mSpinning;
	}

	/** The sound of the reels stops with the machine. */
	@Override
	public void onDespawn() {
		stopSpinSound();
	}

	@Override
	public void onSpawn() {
		mMachine = CCSprite.spriteWithSpriteFrame(mFrameSupply.getSlotMachine());
		CGGeometry.CGSize size = mMachine.contentSize();
		mSprite.setContentSize(size.width, size.height);
		mMachine.setPosition(0.5f * size.width, 0.5f * size.height);
		mSprite.addChild(mMachine, 0);

		// the reels side by side across the middle of the machine's front
		mSymbolFrames = mFrameSupply.getSlotMachineSymbols();
		for (int i = 0; i < REEL_COUNT; i++) {
			// mSymbols starts as all zeros, so before any gamble every reel shows the frame of
			// symbol 0, SEVEN.
			mReels[i] = CCSprite.spriteWithSpriteFrame(mSymbolFrames[mSymbols[i]]);
			// The reels sit at a quarter, a half and three quarters of the width, from (i + 1) /
			// (3 + 1).
			mReels[i].setPosition((i + 1) * size.width / (REEL_COUNT + 1), 0.5f * size.height);
			mSprite.addChild(mReels[i], 1);
		}

		mSprite.mRadius = 0.5f * size.width;
		mSprite.mSqRadius = mSprite.mRadius * mSprite.mRadius;
		mSprite.mSolid = true;
		mSprite.mCollisionType = 1;
		mSprite.mCollisionLayer = 1;
		mSprite.mCollisionHeight = size.height;
		mSprite.scheduleUpdate();
	}

	/** Pays the shop item of a symbol to the sheep, as the item comes out of a slot machine. */
	protected void pay(int symbol, Sheep sheep) {
		// PRIZE_ITEMS is looked up by symbol. Only SHEEP to ROCKET ever reach this call, so the
		// entry for SEVEN is never read.
		ItemContainer.getInstance().getItemById(PRIZE_ITEMS[symbol])
				.triggerBySlotMachine(mSprite.mScene, mFrameSupply, sheep, this);
	}

	protected void stopSpinSound() {
		if (mSpinSound != null) {
			mSpinSound.stop();
			mSpinSound = null;
		}
	}

	/** Turns the reels; each stops on its symbol in turn, and the last one ends the spin. */
	@Override
	public void update(float deltaTime) {
		if (!mSpinning) {
			return;
		}
		if (mSpinSound != null) {
			mSpinSound.updateSoundPosition();
		}
		mSpinTime += deltaTime;
		// turn counts the symbol steps since the pull. At 1.0 seconds, 1.0 / 0.08 gives 12, so the
		// reels show (12 + i) % 4, which are symbols 0, 1 and 2.
		int turn = (int) (mSpinTime / SYMBOL_DURATION);
		for (int i = 0; i < REEL_COUNT; i++) {
			// A reel shows its drawn symbol from SPIN_DURATION + i * REEL_STOP_INTERVAL on, so
			// reel 0 stops first. Each frame sets every reel, including the ones that have already
			// stopped.
			if (mSpinTime < SPIN_DURATION + i * REEL_STOP_INTERVAL) {
				mReels[i].setDisplayFrame(mSymbolFrames[(turn + i) % SYMBOL_COUNT]);
			} else {
				mReels[i].setDisplayFrame(mSymbolFrames[mSymbols[i]]);
			}
		}
		// The spin ends when the last reel's stop time, 1.5 + 2 * 0.5 = 2.5 seconds, is reached.
		// The loop above has already shown that reel's final symbol in the same frame.
		if (mSpinTime >= SPIN_DURATION + (REEL_COUNT - 1) * REEL_STOP_INTERVAL) {
			mSpinning = false;
			stopSpinSound();
		}
	}
}
