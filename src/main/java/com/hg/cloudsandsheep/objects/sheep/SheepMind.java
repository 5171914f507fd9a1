/*
 * Central state and decision logic for one sheep; update is meant to run once a frame. update
 * first returns for states 14 and 15 and kills the sheep at zero health. It then advances the
 * needs, recomputes the condition, tracks recent handling by the player, resolves a guessed user
 * intent, and updates or drops the running plan. Once a second it lets an idle, free, untouched
 * sheep choose a new plan. The nested plan classes read and write the mind's fields and steer the
 * sheep through setTarget, setTargetProp and setConsumeObject. storeTo and restoreFrom keep needs,
 * health, drench and plan intelligence in a fixed order; storeTo writes no plan state.
 */
package com.hg.cloudsandsheep.objects.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.ItemCampfire;
import com.hg.cloudsandsheep.objects.ItemGramophone;
import com.hg.cloudsandsheep.objects.ItemPool;
import com.hg.cloudsandsheep.objects.ItemRingOfFire;
import com.hg.cloudsandsheep.objects.ItemSled;
import com.hg.cloudsandsheep.objects.ItemSlotMachine;
import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemSunshade;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.objects.ItemTrampoline;
import com.hg.cloudsandsheep.objects.Sunray;
import com.hg.cloudsandsheep.objects.props.CandyProp;
import com.hg.cloudsandsheep.objects.props.MushroomProp;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;
import com.hg.cloudsandsheep.player.FlockPermissions;
import com.hg.cloudsandsheep.player.signs.SignManager;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The mind of a sheep: needs, health, condition, plans and decisions; saved with it.
 * <p>
 * Each need runs from -100 to 100: a sheep below -50 lacks it (hungry, thirsty, tired, cold,
 * poisoned, lonely), above 50 it has too much of it (hot, hyperactive), and above 80 it is full
 * (overfed, overdrunk); love starts at 40. The needs run down by themselves, the sheep fills them
 * by eating, drinking, sleeping and from the items the player gives it; hunger and thirst only
 * come once the signs have taught them (FlockPermissions). The social need grows by itself: after
 * a few minutes the sheep falls in love, until a kiss ends it. Health suffers from the worst lacks
 * and comes back while nothing is wrong; the sheep dies when it runs out.
 * <p>
 * When the sheep stands idle and nothing else holds it, the mind picks a plan for its most
 * pressing need and follows it: the sheep walks to food, water, warmth, shade, a partner or a bed.
 * Touching the sheep ends the plan. What the sheep does on bumping into something is the mind's
 * decision too (decideCollisionAction): eat, drink, kiss, jump into the pool, dance...
 */
public class SheepMind {

	/** Number of plan ids (0 to 13). */
	public static final int PLAN_COUNT = 14;

	/** Need changes per second, set from the settings. */
	public static float ENERGY_LOSS_PER_SECOND = 1.0f;
	public static float HEAT_GAIN_PER_SECOND = 1.0f;
	public static float HUNGER_LOSS_PER_SECOND = 1.0f;
	public static float SOCIAL_LOSS_PER_SECOND = 1.0f;

	/* Plan ids; 7, 8 and 12 plan nothing. */
	static final int PLAN_NONE = 0;
	static final int PLAN_FIND_FOOD = 1;
	static final int PLAN_FIND_WATER = 2;
	static final int PLAN_FIND_PARTNER = 3;
	static final int PLAN_FIND_WARMTH = 4;
	static final int PLAN_FIND_PLACE_TO_SLEEP = 5;
	static final int PLAN_FIND_SHADE = 6;
	static final int PLAN_FLEE = 9;
	static final int PLAN_JUMP_THROUGH_RING = 10;
	static final int PLAN_FIND_TOY_SHEEP = 11;
	static final int PLAN_GAMBLE = 13;

	/* Conditions, by which the sheep picks its looks and idle animations. */
	static final int CONDITION_FINE = 0;
	static final int CONDITION_INJURED = 1;
	static final int CONDITION_HUNGRY = 2;
	static final int CONDITION_OVERFED = 3;
	static final int CONDITION_LONELY = 4;
	static final int CONDITION_LOVING = 5;
	static final int CONDITION_THIRSTY = 6;
	static final int CONDITION_OVERDRUNK = 7;
	static final int CONDITION_TIRED = 8;
	static final int CONDITION_HYPERACTIVE = 9;
	static final int CONDITION_POISONED = 10;
	static final int CONDITION_SHIVERING = 12;
	static final int CONDITION_OVERHEATED = 13;
	static final int CONDITION_CHARGED = 14;
	static final int CONDITION_BEE_STUNG = 15;

	/* What the sheep does on a collision, as Sheep.resolveCollisions carries it out. */
	static final int ACTION_NONE = 0;
	static final int ACTION_EAT = 1;
	static final int ACTION_KISS = 2;
	static final int ACTION_DRINK = 3;
	static final int ACTION_PANIC = 5;
	static final int ACTION_JUMP_INTO_POOL = 6;
	static final int ACTION_DANCE = 7;
	static final int ACTION_JUMP_ONTO_TRAMPOLINE = 8;
	static final int ACTION_PLAN_RING = 9;
	static final int ACTION_TOY_SHEEP = 10;
	static final int ACTION_RIDE_SLED = 12;
	static final int ACTION_PLAN_GAMBLE = 13;

	/* How a crowd collision is resolved: step aside, or wait a moment and walk on. */
	static final int RESOLUTION_STEP_ASIDE = 0;
	static final int RESOLUTION_WAIT = 1;

	/* Need limits. */
	static final float NEED_MAX = 100f;
	static final float NEED_MIN = -100f;
	static final float NEED_LACK = -50f;
	static final float NEED_EXCESS = 50f;
	/**
	 * NEED_FULL and NEED_CRITICAL are both 80 but guard different things: NEED_FULL marks overfed
	 * and overdrunk, and NEED_CRITICAL marks the lacks or heat that cost health.
	 */
	static final float NEED_FULL = 80f;
	/** Below this the sheep gets peckish and thirsty and takes what it comes across. */
	static final float NEED_PECKISH = -25f;
	/** Beyond this a lack or heat costs health. */
	static final float NEED_CRITICAL = 80f;
	/** Social need above which the sheep is in love. */
	static final float SOCIAL_LOVING = 40f;
	static final float HEALTH_MAX = 100f;
	/**
	 * Below 30 health the sheep reads as injured, unless a need higher in updateCondition's order
	 * comes first.
	 */
	static final float HEALTH_INJURED = 30f;
	/** Charge from which a black sheep is charged and discharges. */
	static final float CHARGE_FULL = 50f;
	/** From this drench on the sheep is drenched. */
	static final float DRENCHED = 0.5f;

	/* Changes per second. */
	private static final float HUNGER_RATE = 0.4f;
	private static final float THIRST_RATE = 0.4f;
	private static final float ENERGY_RATE = 0.4f;
	private static final float SOCIAL_RATE = 0.2f;
	private static final float SUNRAY_HEAT = 2f;
	private static final float COOLING = 1f;
	private static final float COLD_LEVEL_COOLING = 0.5f;
	private static final float POISON_RECOVERY = 1f;
	/** What eating and drinking give, as much as a sheep takes off a prop (20 a second). */
	private static final float EAT_RATE = 20f;
	private static final float SLEEP_ENERGY = 5f;
	private static final float POISON_DAMAGE = 1f;
	private static final float LACK_DAMAGE = 0.5f;
	private static final float HEALING = 0.2f;

	/** How far the sheep looks for what its plans need. */
	static final float SEARCH_RADIUS = 400f;
	/** Within this a prop counts as the one the player put the sheep down at. */
	private static final float USER_INTENT_RADIUS = 60f;
	/** Seconds the mind thinks the player is busy with the sheep after a touch. */
	private static final float USER_INTERACTION_TIME = 3f;
	/** Seconds between the looks for a new plan. */
	private static final float DECISION_INTERVAL = 1f;
	/** Crowd collisions a sheep with a plan waits out before it steps aside. */
	private static final int COLLISION_WAITS = 2;

	protected final Sheep mSheep;

	/** Needs; a negative value means the sheep lacks it. */
	public float mNeedEnergy;
	public float mNeedHeat;
	public float mNeedDrink;
	public float mNeedSocial;
	public float mNeedPoisoned;
	public float mNeedCharged;
	/**
	 * changeHealth caps health at 100 but does not floor it. update treats any value at or below 0
	 * as death.
	 */
	public float mHealth = HEALTH_MAX;
	public float mDrench;
	/** Bees stinging the sheep. */
	public float mBeeAmount;
	/** The sheep's condition, see getCondition(). */
	public int mCondition;
	/** The need of food. */
	float mNeedFood;

	/** The running plan and its id. */
	public Plan mPlan;
	public int mPlanId;
	/** How well the sheep carries out each plan, by plan id. */
	public float[] mPlanIntelligence = new float[PLAN_COUNT];

	/**
	 * mIsBusy stops choosePlan and rules the sheep out as a partner; this class only reads it.
	 */
	public boolean mIsBusy;
	/**
	 * update recomputes mUserInteraction from mUserInteractionTime each frame, and
	 * informUserAction sets both at once.
	 */
	public boolean mUserInteraction;
	/**
	 * mExecutingUserIntent makes a food or water plan end after one meal; PlanFindProp.onEnd
	 * clears it.
	 */
	public boolean mExecutingUserIntent;

	/** The item the sheep uses, the sheep it loves and the toy sheep it plays with. */
	public ItemSprite mInteractItem;
	public Sheep mSignificantOther;
	public ItemToySheep mToySheep;

	/** Whether the player seems to have put the sheep somewhere on purpose. */
	protected boolean mGuessUserIntent;
	/**
	 * mUserInteractionTime counts down from 3 s after the last touch, and is held at 3 while the
	 * sheep is held.
	 */
	protected float mUserInteractionTime;
	/**
	 * mDecisionTime counts down to the next once-a-second chance to choose a plan. It starts at 0,
	 * so the first update can already choose.
	 */
	protected float mDecisionTime;
	/** Crowd collisions waited out in a row. */
	protected int mCollisionWaits;

	public SheepMind(Sheep sheep) {
		mSheep = sheep;
		mPlan = new PlanNone(this);
		mPlanId = PLAN_NONE;
	}

	/** The sheep learns: raises its intelligence for a plan. */
	public void addPlanIntelligence(int planId, float amount) {
		// Example: 0.9 + 0.25 is capped at 1, and a negative amount cannot push the value below 0.
		mPlanIntelligence[planId] = Math.max(0, Math.min(1, mPlanIntelligence[planId] + amount));
	}

	/** Health changes; the sheep dies on its next update when it has run out. */
	public void changeHealth(float amount) {
		// Only the upper bound applies, so health can drop below zero until update acts on it.
		mHealth = Math.min(HEALTH_MAX, mHealth + amount);
	}

	/** What the sheep does on colliding with the object; 0 for nothing. */
	public int decideCollisionAction(ICollisionObject other) {
		if (other instanceof Sheep) {
			// A sheep reacts only to its own partner; any other sheep gives ACTION_NONE here.
			return other == mSignificantOther ? ACTION_KISS : ACTION_NONE;
		}
		if (other instanceof ItemToySheep.LoveArea) {
			return wantsToySheep() ? ACTION_TOY_SHEEP : ACTION_NONE;
		}
		if (other instanceof PropSprite) {
			ProtoProp prop = ((PropSprite) other).prop;
			boolean planned = mPlan.getPlanObject() == other;
			// A prop the running plan is heading for is eaten or drunk even without need;
			// otherwise only a negative need makes the sheep take it. Food is checked before
			// water, so a prop with both is eaten.
			if (prop.getFoodSupply() > 0 && (planned || mNeedFood < 0)) {
				return ACTION_EAT;
			}
			if (prop.getWaterSupply() > 0 && (planned || mNeedDrink < 0)) {
				return ACTION_DRINK;
			}
			return ACTION_NONE;
		}
		if (!(other instanceof ItemSprite)) {
			return ACTION_NONE;
		}
		ItemSprite sprite = (ItemSprite) other;
		// Items that are shrinking away give no action.
		if (sprite.isShrinking()) {
			return ACTION_NONE;
		}
		Object item = sprite.gameItem;
		if (item instanceof ItemToySheep) {
			return wantsToySheep() ? ACTION_TOY_SHEEP : ACTION_NONE;
		}
		if (item instanceof ItemCampfire) {
			// a sheep that is not cold shies away from the fire
			return mNeedHeat < NEED_LACK ? ACTION_NONE : ACTION_PANIC;
		}
		if (item instanceof ItemPool) {
			// a free pool, unless the sheep is cold
			if (((ItemPool) item).getSheep() != null || mNeedHeat < NEED_PECKISH) {
				return ACTION_NONE;
			}
			// For the pool and the gramophone, deciding also stores the item in mInteractItem, so
			// the caller can carry out the action with it.
			mInteractItem = sprite;
			return ACTION_JUMP_INTO_POOL;
		}
		if (item instanceof ItemTrampoline) {
			return mNeedEnergy < NEED_LACK ? ACTION_NONE : ACTION_JUMP_ONTO_TRAMPOLINE;
		}
		if (item instanceof ItemGramophone) {
			if (!((ItemGramophone) item).isPlaying() || mNeedEnergy < NEED_LACK || mSheep.isDancing()
					|| mSheep.wasDancing()) {
				return ACTION_NONE;
			}
			mInteractItem = sprite;
			return ACTION_DANCE;
		}
		if (item instanceof ItemRingOfFire) {
			// The ring is used only while it burns, and only by a sheep whose heat is below 50.
			return ((ItemRingOfFire) item).isBurning() && mNeedHeat < NEED_EXCESS ? ACTION_PLAN_RING : ACTION_NONE;
		}
		if (item instanceof ItemSlotMachine) {
			return ((ItemSlotMachine) item).isPrizeAvailable() ? ACTION_PLAN_GAMBLE : ACTION_NONE;
		}
		if (item instanceof ItemSled) {
			return ((ItemSled) item).isUsable() ? ACTION_RIDE_SLED : ACTION_NONE;
		}
		return ACTION_NONE;
	}

	/** A sheep in love that is free takes to a toy sheep. */
	private boolean wantsToySheep() {
		// Social above 0 is well below the 40 at which the condition turns to loving, so a sheep
		// on its way to love already takes to a toy.
		return mNeedSocial > 0 && mSignificantOther == null && mSheep.canLove(mSheep.getType());
	}

	public void gainEnergyBy(float amount) {
		mNeedEnergy = clamp(mNeedEnergy + amount);
	}

	/**
	 * How the last collision is to be resolved: a sheep on its way somewhere waits a moment and
	 * walks on, a couple of times, before it steps aside; other sheep step aside at once.
	 */
	public int getCollisionResolution() {
		// Example: with a plan running, the first two calls return WAIT and the third returns
		// STEP_ASIDE and resets the count. Without a plan, every call steps aside.
		if (mPlanId != PLAN_NONE && mCollisionWaits < COLLISION_WAITS) {
			mCollisionWaits++;
			return RESOLUTION_WAIT;
		}
		mCollisionWaits = 0;
		return RESOLUTION_STEP_ASIDE;
	}

	public int getCondition() {
		return mCondition;
	}

	/** Whether the sheep guesses that the player wants something from it. */
	public boolean getGuessUserIntent() {
		return mGuessUserIntent;
	}

	/** Walking speed factor from the sheep's state of mind. */
	public float getSpeedFactor() {
		// Fleeing overrides the condition. Example: a tired sheep that flees moves at 2, not 0.6.
		if (mPlanId == PLAN_FLEE) {
			return 2f;
		}
		switch (mCondition) {
		case CONDITION_TIRED:
			return 0.6f;
		case CONDITION_POISONED:
		case CONDITION_INJURED:
			return 0.75f;
		case CONDITION_HYPERACTIVE:
			return 1.3f;
		default:
			return 1f;
		}
	}

	/** The sheep collided with something and stepped aside: the plan gets another try. */
	public void informCollision() {
		// Counting collisions lets a PlanGoTo give up after MAX_COLLISIONS; plans that do not walk
		// ignore it.
		mCollisionWaits = 0;
		if (mPlan instanceof PlanGoTo) {
			((PlanGoTo) mPlan).mCollisions++;
		}
	}

	/** The player did something with the sheep: the plan is given up. */
	public void informUserAction() {
		mUserInteraction = true;
		mUserInteractionTime = USER_INTERACTION_TIME;
		// end runs the old plan's onEnd before the plan is replaced, so it can undo what it set
		// up, such as a partner pairing.
		mPlan.end();
		setPlan(PLAN_NONE);
	}

	public boolean isDrenched() {
		return mDrench >= DRENCHED;
	}

	/** The flock moves on to a new level: the old level's items and plans are gone. */
	public void onNewLevelEnter() {
		// Ending comes before replacing, as in informUserAction. The references cleared next would
		// otherwise point into the old level.
		mPlan.end();
		setPlan(PLAN_NONE);
		mInteractItem = null;
		mToySheep = null;
		mSignificantOther = null;
		mGuessUserIntent = false;
	}

	/** The goblet of life was used on the sheep: it is healthy and well again. */
	public void onUsingGobletOfLife() {
		mHealth = HEALTH_MAX;
		// Only poisoning, a negative value, is cleared; a positive value stays.
		mNeedPoisoned = Math.max(0, mNeedPoisoned);
		mBeeAmount = 0;
		mSheep.increaseHappinessOnUsingGoblet();
		// The condition is updated now instead of on the next frame, so looks and the tracker
		// follow at once.
		updateCondition();
	}

	public void reduceHealthBy(float amount) {
		changeHealth(-amount);
	}

	public void resetGuessUserIntent() {
		mGuessUserIntent = false;
	}

	/** Reads the mind as storeTo wrote it. */
	public void restoreFrom(DataInputStream in) throws IOException {
		// The read order must match storeTo exactly. The condition is not stored and is recomputed
		// on the next update.
		mNeedEnergy = in.readFloat();
		mNeedHeat = in.readFloat();
		mNeedFood = in.readFloat();
		mNeedDrink = in.readFloat();
		mNeedSocial = in.readFloat();
		mNeedPoisoned = in.readFloat();
		mNeedCharged = in.readFloat();
		mHealth = in.readFloat();
		mDrench = in.readFloat();
		for (int i = 0; i < PLAN_COUNT; i++) {
			mPlanIntelligence[i] = in.readFloat();
		}
	}

	public void setGuessUserIntent() {
		mGuessUserIntent = true;
	}

	/** Makes the plan with the given id the running one (not started yet). */
	public void setPlan(int planId) {
		// The new plan is only built here. Callers must start it, as choosePlan, resolveUserIntent
		// and PlanFindPartner do, while PlanNone needs no start. Resetting mCollisionWaits means
		// waits from the old plan do not carry over.
		mPlanId = planId;
		mCollisionWaits = 0;
		switch (planId) {
		case PLAN_FIND_FOOD:
			mPlan = new PlanFindProp(this, false);
			break;
		case PLAN_FIND_WATER:
			mPlan = new PlanFindProp(this, true);
			break;
		case PLAN_FIND_PARTNER:
			mPlan = new PlanFindPartner(this);
			break;
		case PLAN_FIND_WARMTH:
			mPlan = new PlanFindTemperature(this, true);
			break;
		case PLAN_FIND_PLACE_TO_SLEEP:
			mPlan = new PlanFindPlaceToSleep(this);
			break;
		case PLAN_FIND_SHADE:
			mPlan = new PlanFindTemperature(this, false);
			break;
		case PLAN_FLEE:
			mPlan = new PlanFlee(this);
			break;
		case PLAN_JUMP_THROUGH_RING:
		case PLAN_GAMBLE:
			mPlan = new PlanUseItem(this);
			break;
		case PLAN_FIND_TOY_SHEEP:
			mPlan = new PlanFindToySheep(this);
			break;
		default:
			mPlan = new PlanNone(this);
			break;
		}
	}

	/** Writes the mind. */
	public void storeTo(DataOutputStream out) throws IOException {
		// 23 floats are written, the 9 values plus PLAN_COUNT intelligences, 92 bytes in all.
		out.writeFloat(mNeedEnergy);
		out.writeFloat(mNeedHeat);
		out.writeFloat(mNeedFood);
		out.writeFloat(mNeedDrink);
		out.writeFloat(mNeedSocial);
		out.writeFloat(mNeedPoisoned);
		out.writeFloat(mNeedCharged);
		out.writeFloat(mHealth);
		out.writeFloat(mDrench);
		for (int i = 0; i < PLAN_COUNT; i++) {
			out.writeFloat(mPlanIntelligence[i]);
		}
	}

	/**
	 * A shop item acts on the sheep's needs. The index names the need (1 health, 2 poison, 3
	 * drink, 4 food, 5 heat, 6 energy, 7 love), x what is done with the amount y: 1 adds it, 2
	 * takes it off, 3 raises the need to at least y, 4 takes y percent off a lack, 5 lowers the
	 * need to at most y.
	 */
	public void triggerItem(int index, int x, int y) {
		// Example: index 4, x 4, y 50 on food -60 halves the lack to -30; the same call on food 20
		// changes nothing. An unknown x leaves the value as it is but still clamps it.
		float value = getNeed(index);
		// Heat is sampled before the change, so the challenge below counts only a crossing from
		// above 50 to 50 or less.
		boolean overheated = mNeedHeat > NEED_EXCESS;
		switch (x) {
		case 1:
			value += y;
			break;
		case 2:
			value -= y;
			break;
		case 3:
			value = Math.max(value, y);
			break;
		case 4:
			if (value < 0) {
				value *= 1 - y / 100f;
			}
			break;
		case 5:
			value = Math.min(value, y);
			break;
		}
		setNeed(index, value);
		// an overheated sheep that an item cools down counts for the cool sheep challenge
		if (overheated && mNeedHeat <= NEED_EXCESS) {
			mSheep.mScene.challengeController.addSuccess(79);
		}
		updateCondition();
	}

	private float getNeed(int index) {
		switch (index) {
		case 1:
			return mHealth;
		case 2:
			return mNeedPoisoned;
		case 3:
			return mNeedDrink;
		case 4:
			return mNeedFood;
		case 5:
			return mNeedHeat;
		case 6:
			return mNeedEnergy;
		default:
			// Any index other than 1 to 6 reads and writes the social need, which is how 7 reaches
			// love.
			return mNeedSocial;
		}
	}

	private void setNeed(int index, float value) {
		switch (index) {
		case 1:
			// Health has its own range of 0..100, unlike the needs' -100..100.
			mHealth = Math.max(0, Math.min(HEALTH_MAX, value));
			break;
		case 2:
			mNeedPoisoned = clamp(value);
			break;
		case 3:
			mNeedDrink = clamp(value);
			break;
		case 4:
			mNeedFood = clamp(value);
			break;
		case 5:
			mNeedHeat = clamp(value);
			break;
		case 6:
			mNeedEnergy = clamp(value);
			break;
		default:
			mNeedSocial = clamp(value);
			break;
		}
	}

	private static float clamp(float value) {
		return Math.max(NEED_MIN, Math.min(NEED_MAX, value));
	}

	/** Per-frame update of the needs and plans. */
	public void update(float deltaTime) {
		// a dying sheep has nothing more on its mind
		if (mSheep.mState == 14 || mSheep.mState == 15) {
			return;
		}
		// Death is checked before the needs change, so health that reaches zero in this frame is
		// acted on in the next.
		if (mHealth <= 0) {
			mSheep.die();
			return;
		}
		updateNeeds(deltaTime);
		updateCondition();

		// Holding the sheep refills the touch timer every frame; after it is let go, the timer
		// runs for 3 s more.
		if (mSheep.isHeld()) {
			mUserInteractionTime = USER_INTERACTION_TIME;
		}
		mUserInteractionTime -= deltaTime;
		mUserInteraction = mUserInteractionTime > 0;

		if (mGuessUserIntent && mSheep.isIdling()) {
			resolveUserIntent();
		}

		// The second check runs either way, so a plan that was ended outside update, by a touch, a
		// partner or the sheep, is still dropped here.
		if (!mPlan.hasEnded()) {
			mPlan.update(deltaTime);
		}
		if (mPlan.hasEnded()) {
			setPlan(PLAN_NONE);
		}

		mDecisionTime -= deltaTime;
		if (mDecisionTime <= 0) {
			mDecisionTime = DECISION_INTERVAL;
			// With the 1 s interval, a sheep that has just become idle can wait up to a second
			// before it picks a plan.
			if (mPlanId == PLAN_NONE && !mIsBusy && !mUserInteraction && mSheep.isIdling()) {
				choosePlan();
			}
		}
	}

	/** The needs run down, and fill from what the sheep is doing. */
	private void updateNeeds(float dt) {
		// hunger and thirst come with the signs that teach them
		FlockPermissions permissions = mSheep.mScene.flockPermissions;
		if (permissions.getPermissionNeedFood()) {
			// Example at default rates: food falls 0.4 a second, so from 0 it reaches the -50 lack
			// after 125 s.
			mNeedFood = clamp(mNeedFood - HUNGER_RATE * HUNGER_LOSS_PER_SECOND * dt);
		}
		if (permissions.getPermissionNeedDrink()) {
			mNeedDrink = clamp(mNeedDrink - THIRST_RATE * HUNGER_LOSS_PER_SECOND * dt);
		}
		mNeedEnergy = clamp(mNeedEnergy - ENERGY_RATE * ENERGY_LOSS_PER_SECOND * dt);

		// the sheep longs for a partner until it falls in love; the kiss ends the love
		mNeedSocial = clamp(mNeedSocial + SOCIAL_RATE * SOCIAL_LOSS_PER_SECOND * dt);

		// sunrays warm, water and shade cool, a cold level chills; else the heat evens out
		float heat = 0;
		// Examples on a warm level, dry and out of shade: in the sun, heat rises 2 a second; out
		// of the sun at heat 30, it falls 1 a second; at heat -30 out of the sun, it rises 1 a
		// second.
		if (mSheep.mInSunray) {
			heat += SUNRAY_HEAT * HEAT_GAIN_PER_SECOND;
		} else if (mNeedHeat > 0) {
			heat -= COOLING;
		}
		if (isDrenched()) {
			heat -= COOLING;
		}
		if (mSheep.mInShadow) {
			heat -= COOLING * 0.5f;
		}
		if (mSheep.mScene.levelControl.getInfo().isCold) {
			heat -= COLD_LEVEL_COOLING * HEAT_GAIN_PER_SECOND;
		} else if (mNeedHeat < 0 && !isDrenched()) {
			heat += COOLING;
		}
		mNeedHeat = clamp(mNeedHeat + heat * dt);

		if (mNeedPoisoned < 0) {
			// Poison wears off towards 0 at 1 a second but never goes past it.
			mNeedPoisoned = Math.min(0, mNeedPoisoned + POISON_RECOVERY * dt);
		}

		// eating, drinking, sleeping
		switch (mSheep.mState) {
		case 13:
			mNeedFood = clamp(mNeedFood + EAT_RATE * dt);
			// This reads mConsumeObject, so it relies on the consume object being set whenever the
			// state is 13. Candy poisons in proportion to the eating rate, while a mushroom uses
			// its own per-second value.
			ProtoProp prop = mSheep.mConsumeObject.prop;
			if (prop instanceof MushroomProp) {
				poison(((MushroomProp) prop).getPoison() * dt);
			} else if (prop instanceof CandyProp) {
				poison(((CandyProp) prop).getPoisonFactor() * EAT_RATE * dt);
			}
			break;
		case 23:
			mNeedDrink = clamp(mNeedDrink + EAT_RATE * dt);
			break;
		case 20:
		case 21:
			mNeedEnergy = clamp(mNeedEnergy + SLEEP_ENERGY * dt);
			break;
		}

		// the worst lacks cost health; when nothing is wrong, the sheep recovers
		float damage = 0;
		// Example: poisoned below -50 and starving below -80 costs 1.5 health a second. With no
		// lack the sheep heals 0.2 a second, and any single lack stops the healing.
		if (mNeedPoisoned < NEED_LACK) {
			damage += POISON_DAMAGE;
		}
		if (mNeedFood < -NEED_CRITICAL) {
			damage += LACK_DAMAGE;
		}
		if (mNeedDrink < -NEED_CRITICAL) {
			damage += LACK_DAMAGE;
		}
		if (Math.abs(mNeedHeat) > NEED_CRITICAL) {
			damage += LACK_DAMAGE;
		}
		changeHealth((damage > 0 ? -damage : HEALING) * dt);
	}

	/** Poisonous food: the sheep gets sick, and learns to leave such food alone. */
	private void poison(float amount) {
		// The learning step fires only when the sheep crosses into the poisoned range, not on
		// every bite.
		boolean wasPoisoned = mNeedPoisoned < NEED_LACK;
		mNeedPoisoned = clamp(mNeedPoisoned - amount);
		if (!wasPoisoned && mNeedPoisoned < NEED_LACK) {
			addPlanIntelligence(PLAN_FIND_FOOD, 0.25f);
		}
	}

	/** Recomputes the condition from the needs: the most pressing one wins. */
	public void updateCondition() {
		// a dying sheep keeps its condition, as the tracker counted it
		if (mSheep.mState == 14 || mSheep.mState == 15) {
			return;
		}
		int condition;
		// The order of this chain is the priority. Example: a sheep that is both cold and hungry
		// reads as shivering, and it shows as loving only when no lack or injury comes first.
		if (mBeeAmount > 0) {
			condition = CONDITION_BEE_STUNG;
		} else if (mNeedCharged >= CHARGE_FULL) {
			condition = CONDITION_CHARGED;
		} else if (mNeedPoisoned < NEED_LACK) {
			condition = CONDITION_POISONED;
		} else if (mNeedHeat > NEED_EXCESS) {
			condition = CONDITION_OVERHEATED;
		} else if (mNeedHeat < NEED_LACK) {
			condition = CONDITION_SHIVERING;
		} else if (mNeedEnergy < NEED_LACK) {
			condition = CONDITION_TIRED;
		} else if (mNeedFood < NEED_LACK) {
			condition = CONDITION_HUNGRY;
		} else if (mNeedDrink < NEED_LACK) {
			condition = CONDITION_THIRSTY;
		} else if (mHealth < HEALTH_INJURED) {
			condition = CONDITION_INJURED;
		} else if (mNeedSocial > SOCIAL_LOVING) {
			condition = CONDITION_LOVING;
		} else if (mNeedSocial < NEED_LACK) {
			condition = CONDITION_LONELY;
		} else if (mNeedEnergy > NEED_EXCESS) {
			condition = CONDITION_HYPERACTIVE;
		} else if (mNeedFood > NEED_FULL) {
			condition = CONDITION_OVERFED;
		} else if (mNeedDrink > NEED_FULL) {
			condition = CONDITION_OVERDRUNK;
		} else {
			condition = CONDITION_FINE;
		}
		// Returning when nothing changed keeps the tracker counts and sign unlocks to real
		// transitions.
		if (condition == mCondition) {
			return;
		}
		// the tracker counts the cold and the hot sheep
		if (mCondition == CONDITION_SHIVERING) {
			mSheep.mScene.sheepTracker.removeColdSheep();
		} else if (mCondition == CONDITION_OVERHEATED) {
			mSheep.mScene.sheepTracker.removeWarmSheep();
		}
		if (condition == CONDITION_SHIVERING) {
			mSheep.mScene.sheepTracker.addColdSheep();
		} else if (condition == CONDITION_OVERHEATED) {
			mSheep.mScene.sheepTracker.addWarmSheep();
		}
		mCondition = condition;
		// once the shop is open, the first sheep in need brings the sign that tells which item helps
		SignManager signs = mSheep.mScene.signManager;
		// Without the shop permission the switch gets CONDITION_FINE and unlocks nothing.
		switch (mSheep.mScene.flockPermissions.getPermissionShopIcon() ? condition : CONDITION_FINE) {
		case CONDITION_HUNGRY:
			signs.unlockSign(SignManager.SIGN_ID_FEED_SHEEP);
			break;
		case CONDITION_SHIVERING:
			signs.unlockSign(SignManager.SIGN_ID_NEED_WARM);
			break;
		case CONDITION_OVERHEATED:
			signs.unlockSign(SignManager.SIGN_ID_NEED_COLD);
			break;
		case CONDITION_TIRED:
			signs.unlockSign(SignManager.SIGN_ID_NEED_TIRED);
			break;
		case CONDITION_POISONED:
			signs.unlockSign(SignManager.SIGN_ID_INJECTION);
			break;
		case CONDITION_INJURED:
			signs.unlockSign(SignManager.SIGN_ID_GOBLET_OF_HEALTH);
			break;
		}
	}

	/**
	 * The player put the sheep down: next to food or water it takes that as meant for it and
	 * goes for it.
	 */
	private void resolveUserIntent() {
		// The guess is cleared first, so it is tried only once, even if nothing fits.
		mGuessUserIntent = false;
		CGGeometry.CGPoint p = mSheep.getWorldPosition();
		PropSprite best = null;
		float bestDistance = Float.MAX_VALUE;
		// The search covers the props layer within 60 of the sheep. The closest prop with food or
		// water wins, and food is chosen over water when a prop has both.
		for (ICollisionObject o : mSheep.mScene.collisionCheckerGround.externalCollision(p.x, p.y, USER_INTENT_RADIUS, 1,
				PastureScene.LAYER_PROPS)) {
			if (!(o instanceof PropSprite)) {
				continue;
			}
			ProtoProp prop = ((PropSprite) o).prop;
			if (prop.getFoodSupply() <= 0 && prop.getWaterSupply() <= 0) {
				continue;
			}
			float distance = distanceSq(p, o.getWorldPosition());
			if (distance < bestDistance) {
				bestDistance = distance;
				best = (PropSprite) o;
			}
		}
		if (best == null) {
			return;
		}
		// The intent replaces whatever plan ran. It starts with intelligence 1 and the prop
		// already set, so PlanFindProp skips its own search and its mushroom and candy filter.
		mPlan.end();
		setPlan(best.prop.getFoodSupply() > 0 ? PLAN_FIND_FOOD : PLAN_FIND_WATER);
		mPlan.setPlanObject(best);
		mExecutingUserIntent = true;
		mPlan.start(1);
	}

	/** Picks a plan for the most pressing need, if there is one the sheep can do something about. */
	private void choosePlan() {
		int planId;
		switch (mCondition) {
		case CONDITION_TIRED:
			planId = PLAN_FIND_PLACE_TO_SLEEP;
			break;
		case CONDITION_SHIVERING:
			planId = PLAN_FIND_WARMTH;
			break;
		case CONDITION_OVERHEATED:
			planId = PLAN_FIND_SHADE;
			break;
		case CONDITION_LOVING:
			planId = mSheep.canLove(mSheep.getType()) ? PLAN_FIND_PARTNER : PLAN_NONE;
			break;
		default:
			// This default branch covers fine, hungry and thirsty sheep among others. A sheep
			// below -25 goes for food before it shows as hungry, and food comes before water.
			if (mNeedFood < NEED_PECKISH) {
				planId = PLAN_FIND_FOOD;
			} else if (mNeedDrink < NEED_PECKISH) {
				planId = PLAN_FIND_WATER;
			} else {
				planId = PLAN_NONE;
			}
			break;
		}
		if (planId == PLAN_NONE) {
			return;
		}
		setPlan(planId);
		// Example: a sheep whose intelligence for sleeping is still 0 samples only one spot.
		mPlan.start(mPlanIntelligence[planId]);
	}

	static float distanceSq(CGGeometry.CGPoint a, CGGeometry.CGPoint b) {
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		return dx * dx + dy * dy;
	}

	/** The objects of a collision layer within the search radius of the sheep. */
	ArrayList<ICollisionObject> lookAround(int layer) {
		CGGeometry.CGPoint p = mSheep.getWorldPosition();
		// Returns what the ground collision checker finds within 400 of the sheep on the given
		// layer; the plans filter the result.
		return mSheep.mScene.collisionCheckerGround.externalCollision(p.x, p.y, SEARCH_RADIUS, 1, layer);
	}

	/** Whether a state is one in which the sheep stands or walks about on its own. */
	static boolean isFree(int state) {
		// Used to vet a would-be partner and to decide when PlanUseItem may start its item.
		return state == 1 || state == 2 || state == 19;
	}

	/** Plan 0: nothing planned; the sheep idles and wanders about. */
	static class PlanNone extends Plan {
		PlanNone(SheepMind mind) {
			super(mind);
		}
	}

	/**
	 * A plan that walks the sheep somewhere. It gives the way a few tries: when the sheep stands
	 * idle again without having got there (it bumped into something and stepped aside, or the
	 * target moved), it walks again; after too many tries, collisions or seconds it gives up.
	 */
	abstract static class PlanGoTo extends Plan {
		/**
		 * These limits are shared by every walking plan. Example: the fourth walkTo, or goToProp,
		 * call makes isExhausted true.
		 */
		protected static final int MAX_TRIES = 4;
		protected static final int MAX_COLLISIONS = 6;
		protected static final float MAX_TIME = 40f;
		protected static final float NEAR = 25f;

		protected float mTargetX;
		protected float mTargetY;
		protected int mTries;
		protected int mCollisions;

		PlanGoTo(SheepMind mind) {
			super(mind);
		}

		/** Walks the sheep to the point. */
		protected void walkTo(float x, float y) {
			mTargetX = x;
			// The y clamp keeps the target on the pasture; x is not clamped.
			mTargetY = Math.max(0, Math.min(y, mMind.mSheep.mScene.getPastureHeight()));
			mTries++;
			mMind.mSheep.setTarget(mTargetX, mTargetY);
		}

		/** Whether the sheep stands near the point it was sent to. */
		protected boolean isNear() {
			CGGeometry.CGPoint p = mMind.mSheep.getWorldPosition();
			float dx = p.x - mTargetX;
			float dy = p.y - mTargetY;
			// Near means within 25 points, compared as squares.
			return dx * dx + dy * dy < NEAR * NEAR;
		}

		/** Whether the plan has run out of tries and time. */
		protected boolean isExhausted() {
			return mTries >= MAX_TRIES || mCollisions >= MAX_COLLISIONS || mTime > MAX_TIME;
		}
	}

	/**
	 * Plans 1 and 2: the sheep looks for food or water and goes there. A clever sheep leaves
	 * mushrooms and candy alone. It eats or drinks on bumping into the prop, or once it stands
	 * beside it; the plan is over when the sheep has had enough, or after one meal the player
	 * led it to.
	 */
	static class PlanFindProp extends PlanGoTo {
		private final boolean mWater;
		private boolean mConsumed;

		PlanFindProp(SheepMind mind, boolean water) {
			super(mind);
			mWater = water;
		}

		private float supply(ICollisionObject o) {
			ProtoProp prop = ((PropSprite) o).prop;
			return mWater ? prop.getWaterSupply() : prop.getFoodSupply();
		}

		private float need() {
			return mWater ? mMind.mNeedDrink : mMind.mNeedFood;
		}

		/**
		 * Returns the nearest prop within 400 with a positive supply of the wanted kind. A sheep
		 * with intelligence 0.5 or more skips mushrooms and candy, and null means none.
		 */
		private PropSprite find() {
			CGGeometry.CGPoint p = mMind.mSheep.getWorldPosition();
			PropSprite best = null;
			float bestDistance = Float.MAX_VALUE;
			for (ICollisionObject o : mMind.lookAround(PastureScene.LAYER_PROPS)) {
				if (!(o instanceof PropSprite) || supply(o) <= 0) {
					continue;
				}
				ProtoProp prop = ((PropSprite) o).prop;
				if (mIntelligence >= 0.5f && (prop instanceof MushroomProp || prop instanceof CandyProp)) {
					continue;
				}
				float distance = distanceSq(p, o.getWorldPosition());
				if (distance < bestDistance) {
					bestDistance = distance;
					best = (PropSprite) o;
				}
			}
			return best;
		}

		@Override
		protected void onStart() {
			// A plan object set before start, as on the user-intent path, skips the search. When
			// no prop is found, the plan ends at once.
			if (mPlanObject == null) {
				mPlanObject = find();
			}
			if (mPlanObject == null) {
				end();
				return;
			}
			goToProp();
		}

		private void goToProp() {
			// Each approach counts as a try, like walkTo, so isExhausted limits repeated
			// approaches.
			mTries++;
			mMind.mSheep.setTargetProp((PropSprite) mPlanObject);
		}

		@Override
		protected void onEnd() {
			mMind.mExecutingUserIntent = false;
		}

		@Override
		void update(float deltaTime) {
			super.update(deltaTime);
			Sheep sheep = mMind.mSheep;
			// While the sheep is in state 13, 18 or 23, the plan only notes mConsumed and waits
			// for the sheep to be idle again.
			if (sheep.mState == 13 || sheep.mState == 18 || sheep.mState == 23) {
				mConsumed = true;
				return;
			}
			if (!sheep.isIdling()) {
				return;
			}
			if (mConsumed) {
				// After a meal, a sheep still below 0 resets its tries and goes again. One led
				// there by the player stops after the first meal.
				if (need() >= 0 || mMind.mExecutingUserIntent) {
					end();
					return;
				}
				mConsumed = false;
				mTries = 0;
			}
			// An emptied prop is swapped for the nearest other one.
			if (supply(mPlanObject) <= 0) {
				mPlanObject = find();
				if (mPlanObject == null) {
					end();
					return;
				}
			}
			if (isExhausted()) {
				end();
				return;
			}
			// beside the prop, the sheep starts on it; else it walks there
			sheep.setConsumeObject((PropSprite) mPlanObject);
			if (sheep.isIdling()) {
				goToProp();
			}
		}
	}

	/**
	 * Plan 3: a sheep in love looks for a free partner of the other sex that is in love too, and
	 * the two make a pair. The one further front walks over to the other, which waits; they kiss
	 * when they meet (the sheep takes care of the kiss and of the lamb). The kiss ends the love.
	 */
	static class PlanFindPartner extends PlanGoTo {
		PlanFindPartner(SheepMind mind) {
			super(mind);
		}

		private boolean isFreeLover(Sheep other) {
			Sheep sheep = mMind.mSheep;
			SheepMind mind = other.mMind;
			// Another sheep qualifies only if it can love, is of the other gender, has no partner,
			// is itself above 40 social, is not busy and is in a free state.
			return other != sheep && other.canLove(other.getType()) && other.getGender() != sheep.getGender()
					&& mind.mSignificantOther == null && mind.mNeedSocial > SOCIAL_LOVING && !mind.mIsBusy
					&& isFree(other.mState);
		}

		@Override
		protected void onStart() {
			Sheep sheep = mMind.mSheep;
			if (mMind.mSignificantOther == null) {
				Sheep best = null;
				float bestDistance = Float.MAX_VALUE;
				ArrayList<Sheep> flock = sheep.mScene.getSheepList();
				for (int i = 0, s = flock.size(); i < s; i++) {
					Sheep other = flock.get(i);
					if (!isFreeLover(other)) {
						continue;
					}
					float distance = distanceSq(sheep.getWorldPosition(), other.getWorldPosition());
					if (distance < bestDistance) {
						bestDistance = distance;
						best = other;
					}
				}
				if (best == null) {
					end();
					return;
				}
				// the partner gives up what it was doing and waits for the kiss
				mMind.mSignificantOther = best;
				SheepMind other = best.mMind;
				other.mSignificantOther = sheep;
				other.mPlan.end();
				other.setPlan(PLAN_FIND_PARTNER);
				other.mPlan.start(other.mPlanIntelligence[PLAN_FIND_PARTNER]);
			}
			mPlanObject = mMind.mSignificantOther;
		}

		@Override
		protected void onEnd() {
			Sheep sheep = mMind.mSheep;
			Sheep other = mMind.mSignificantOther;
			// mIdleWalking is switched back on at every end, undoing the waiting set in update.
			sheep.mIdleWalking = true;
			// after a kiss the sheep clear the pair themselves
			if (other == null || sheep.isKissing()) {
				return;
			}
			mMind.mSignificantOther = null;
			// Only a partner still paired back to this sheep and not kissing is released. Its end
			// then runs its own onEnd, which finds its reference already null and returns early.
			if (other.mMind.mSignificantOther == sheep && !other.isKissing()) {
				other.mMind.mSignificantOther = null;
				other.mMind.mPlan.end();
			}
		}

		@Override
		void update(float deltaTime) {
			super.update(deltaTime);
			Sheep sheep = mMind.mSheep;
			Sheep other = mMind.mSignificantOther;
			if (sheep.mState == 17) {
				// Resetting social to 0 is what takes the sheep out of the loving condition.
				mMind.mNeedSocial = 0;
				end();
				return;
			}
			// A kissing sheep is never timed out here, even after 40 s.
			if (other == null || mTime > MAX_TIME && !sheep.isKissing()) {
				end();
				return;
			}
			if (!sheep.isIdling()) {
				return;
			}
			// the one further front walks over, as the sheep do when they meet; at the same depth
			// (as along the pasture's edges) the one on the left. At the front edge it comes from behind.
			CGGeometry.CGPoint p = sheep.getWorldPosition();
			CGGeometry.CGPoint q = other.getWorldPosition();
			// Example: for a sheep at y 100 and its partner at y 140, the first walks to a point
			// 15 to the partner's side at y 131, while the partner stops idle-walking and waits.
			if (p.y < q.y || p.y == q.y && (other.isKissing() || p.x < q.x)) {
				sheep.mIdleWalking = true;
				walkTo(q.x + (p.x < q.x ? -15f : 15f), q.y < 9f ? q.y + 9f : q.y - 9f);
			} else {
				sheep.mIdleWalking = false;
			}
		}
	}

	/**
	 * Plans 4 and 6: a cold sheep goes to a campfire or into a sunray, a hot one under a sunshade
	 * or into a pool, and stays there until it feels right again.
	 */
	static class PlanFindTemperature extends PlanGoTo {
		private static final float FEELS_RIGHT = 25f;
		private static final float FIRE_DISTANCE = 50f;
		private static final float SHADE_DISTANCE = 28f;

		private final boolean mWarmth;

		PlanFindTemperature(SheepMind mind, boolean warmth) {
			super(mind);
			mWarmth = warmth;
		}

		private boolean feelsRight() {
			// Example: a warming plan ends once heat rises above -25, and a cooling plan once it
			// falls below 25.
			return mWarmth ? mMind.mNeedHeat > -FEELS_RIGHT : mMind.mNeedHeat < FEELS_RIGHT;
		}

		/** Finds the place and walks there; false if there is none. */
		private boolean goThere() {
			Sheep sheep = mMind.mSheep;
			CGGeometry.CGPoint p = sheep.getWorldPosition();
			ItemSprite best = null;
			float bestDistance = Float.MAX_VALUE;
			for (ICollisionObject o : mMind.lookAround(PastureScene.LAYER_PROPS)) {
				if (!(o instanceof ItemSprite)) {
					continue;
				}
				Object item = ((ItemSprite) o).gameItem;
				boolean fits = mWarmth ? item instanceof ItemCampfire
						: item instanceof ItemSunshade || item instanceof ItemPool && ((ItemPool) item).getSheep() == null;
				float distance = distanceSq(p, o.getWorldPosition());
				if (fits && distance < bestDistance) {
					bestDistance = distance;
					best = (ItemSprite) o;
				}
			}
			if (best != null) {
				mPlanObject = best;
				CGGeometry.CGPoint q = best.getWorldPosition();
				float side = p.x < q.x ? -1 : 1;
				if (best.gameItem instanceof ItemPool) {
					// the sheep jumps in when it gets there
					walkTo(q.x, q.y);
				} else {
					// The sheep stops 50 from a fire or 28 from a sunshade, on the side it comes
					// from.
					walkTo(q.x + side * (mWarmth ? FIRE_DISTANCE : SHADE_DISTANCE), q.y);
				}
				return true;
			}
			if (mWarmth) {
				Sunray ray = sheep.mScene.getSunrayNearest(p.x, p.y);
				if (ray != null) {
					// Only x is taken from the ray; the sheep keeps its own depth.
					walkTo(ray.getWorldPosition().x, p.y);
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onStart() {
			if (!goThere()) {
				end();
			}
		}

		@Override
		protected void onEnd() {
			mMind.mSheep.mIdleWalking = true;
		}

		@Override
		void update(float deltaTime) {
			super.update(deltaTime);
			Sheep sheep = mMind.mSheep;
			if (feelsRight() || mTime > MAX_TIME) {
				end();
				return;
			}
			if (!sheep.isIdling()) {
				return;
			}
			// there (a sunray moves on with the wind): the sheep stays put and waits
			if (isNear() && (mPlanObject != null || sheep.mInSunray)) {
				sheep.mIdleWalking = false;
				return;
			}
			// Otherwise goThere searches again, which can pick a nearer place or follow a moved
			// sunray.
			if (isExhausted() || !goThere()) {
				end();
			}
		}
	}

	/**
	 * Plan 9: the sheep runs away from the plan object, or anywhere if it is its own object (as
	 * after a lightning strike). A clever sheep runs further and straighter away.
	 */
	static class PlanFlee extends PlanGoTo {
		private static final float MAX_FLIGHT_TIME = 8f;

		PlanFlee(SheepMind mind) {
			super(mind);
		}

		@Override
		protected void onStart() {
			Sheep sheep = mMind.mSheep;
			CGGeometry.CGPoint p = sheep.getWorldPosition();
			float angle;
			// The deviation spans up to ±90 degrees at intelligence 0 and is zero at 1. Fleeing
			// from itself, or from no object, picks any direction.
			float deviation = (1 - mIntelligence) * (sheep.mScene.random.nextFloat() - 0.5f) * (float) Math.PI;
			if (mPlanObject == null || mPlanObject == sheep) {
				angle = sheep.mScene.random.nextFloat() * 2 * (float) Math.PI;
			} else {
				CGGeometry.CGPoint q = mPlanObject.getWorldPosition();
				angle = (float) Math.atan2(p.y - q.y, p.x - q.x) + deviation;
			}
			// Example: at intelligence 0.5 the sheep flees 140 points, with the vertical part
			// halved as in the sleeping search.
			float distance = 80f + 120f * mIntelligence;
			walkTo(p.x + distance * (float) Math.cos(angle), p.y + 0.5f * distance * (float) Math.sin(angle));
		}

		@Override
		void update(float deltaTime) {
			super.update(deltaTime);
			// The plan ends when the sheep stops walking, or after 8 s.
			if (mMind.mSheep.isIdling() || mTime > MAX_FLIGHT_TIME) {
				end();
			}
		}
	}

	/**
	 * Plans 10 and 13: the sheep uses the item it bumped into, the plan object set after the
	 * start: it leaps through the burning ring of fire, or gambles at the slot machine.
	 */
	static class PlanUseItem extends Plan {
		private static final float MAX_WAIT = 5f;

		PlanUseItem(SheepMind mind) {
			super(mind);
		}

		@Override
		void update(float deltaTime) {
			super.update(deltaTime);
			Sheep sheep = mMind.mSheep;
			if (mTime > MAX_WAIT) {
				end();
				return;
			}
			// Until the plan object is set and the sheep is free, the plan only waits; after 5 s
			// it gives up.
			if (mPlanObject == null || !isFree(sheep.mState)) {
				return;
			}
			ItemSprite sprite = (ItemSprite) mPlanObject;
			if (sprite.gameItem instanceof ItemRingOfFire) {
				sheep.startRingLeap(sprite);
			} else if (sprite.gameItem instanceof ItemSlotMachine
					&& ((ItemSlotMachine) sprite.gameItem).isPrizeAvailable()) {
				sheep.startSlotMachine(sprite);
			}
			// The plan ends after one attempt, whether or not the slot machine still had a prize.
			end();
		}
	}

	/**
	 * Plan 11: a lonely sheep in love walks up to the toy sheep it noticed and kisses it (the
	 * sheep kisses it once it is near). The kiss ends the love.
	 */
	static class PlanFindToySheep extends PlanGoTo {
		private static final float REACH = 20f;

		PlanFindToySheep(SheepMind mind) {
			super(mind);
		}

		private void goToToy() {
			CGGeometry.CGPoint p = mMind.mSheep.getWorldPosition();
			CGGeometry.CGPoint q = mMind.mToySheep.getItemSprite().getWorldPosition();
			walkTo(q.x + (p.x < q.x ? -REACH : REACH), q.y);
		}

		@Override
		protected void onStart() {
			// mToySheep must be set before start. update handles it becoming null later.
			mPlanObject = mMind.mToySheep.getItemSprite();
			goToToy();
		}

		@Override
		void update(float deltaTime) {
			super.update(deltaTime);
			Sheep sheep = mMind.mSheep;
			if (sheep.mState == 17) {
				mMind.mNeedSocial = 0;
				end();
				return;
			}
			// A toy that is taken away or is shrinking ends the plan, and the mind forgets it.
			if (mMind.mToySheep == null || mMind.mToySheep.getItemSprite().isShrinking()) {
				mMind.mToySheep = null;
				end();
				return;
			}
			if (sheep.isIdling()) {
				// Each new walk counts a try, so after four walks the sheep gives up and forgets
				// the toy.
				if (isExhausted()) {
					mMind.mToySheep = null;
					end();
				} else {
					goToToy();
				}
			}
		}
	}
}
