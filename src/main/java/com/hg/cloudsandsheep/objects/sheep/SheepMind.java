package com.hg.cloudsandsheep.objects.sheep;

import com.hg.cloudsandsheep.objects.ItemSprite;
import com.hg.cloudsandsheep.objects.ItemToySheep;
import com.hg.cloudsandsheep.scenes.ICollisionObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The mind of a sheep: needs, health, condition, plans and decisions; saved with it. */
public class SheepMind {

	/** Number of plan ids (0 to 13). */
	public static final int PLAN_COUNT = 14;

	/** Need changes per second, set from the settings. */
	public static float ENERGY_LOSS_PER_SECOND = 1.0f;
	public static float HEAT_GAIN_PER_SECOND = 1.0f;
	public static float HUNGER_LOSS_PER_SECOND = 1.0f;
	public static float SOCIAL_LOSS_PER_SECOND = 1.0f;

	protected final Sheep mSheep;

	/** Needs; a negative value means the sheep lacks it. */
	public float mNeedEnergy;
	public float mNeedHeat;
	public float mNeedDrink;
	public float mNeedSocial;
	public float mNeedPoisoned;
	public float mNeedCharged;
	public float mHealth;
	public float mDrench;
	/** Bees stinging the sheep. */
	public float mBeeAmount;
	/** The sheep's condition, see getCondition(). */
	public int mCondition;

	/** The running plan and its id. */
	public Plan mPlan;
	public int mPlanId;
	/** How well the sheep carries out each plan, by plan id. */
	public float[] mPlanIntelligence = new float[PLAN_COUNT];

	public boolean mIsBusy;
	public boolean mUserInteraction;
	public boolean mExecutingUserIntent;

	/** The item the sheep uses, the sheep it loves and the toy sheep it plays with. */
	public ItemSprite mInteractItem;
	public Sheep mSignificantOther;
	public ItemToySheep mToySheep;

	public SheepMind(Sheep sheep) {
		mSheep = sheep;
	}

	/** The sheep learns: raises its intelligence for a plan. */
	public void addPlanIntelligence(int planId, float amount) {
		throw new UnsupportedOperationException("gap");
	}

	public void changeHealth(float amount) {
		throw new UnsupportedOperationException("gap");
	}

	/** What the sheep does on colliding with the object; 0 for nothing. */
	public int decideCollisionAction(ICollisionObject other) {
		throw new UnsupportedOperationException("gap");
	}

	public void gainEnergyBy(float amount) {
		throw new UnsupportedOperationException("gap");
	}

	/** How the last collision is to be resolved. */
	public int getCollisionResolution() {
		throw new UnsupportedOperationException("gap");
	}

	public int getCondition() {
		return mCondition;
	}

	/** Whether the sheep guesses that the player wants something from it. */
	public boolean getGuessUserIntent() {
		throw new UnsupportedOperationException("gap");
	}

	/** Walking speed factor from the sheep's state of mind. */
	public float getSpeedFactor() {
		throw new UnsupportedOperationException("gap");
	}

	/** The sheep collided with something. */
	public void informCollision() {
		throw new UnsupportedOperationException("gap");
	}

	/** The player did something with the sheep. */
	public void informUserAction() {
		throw new UnsupportedOperationException("gap");
	}

	public boolean isDrenched() {
		throw new UnsupportedOperationException("gap");
	}

	/** The flock moves on to a new level. */
	public void onNewLevelEnter() {
		throw new UnsupportedOperationException("gap");
	}

	/** The goblet of life was used on the sheep. */
	public void onUsingGobletOfLife() {
		throw new UnsupportedOperationException("gap");
	}

	public void reduceHealthBy(float amount) {
		throw new UnsupportedOperationException("gap");
	}

	public void resetGuessUserIntent() {
		throw new UnsupportedOperationException("gap");
	}

	/** Reads the mind as storeTo wrote it. */
	public void restoreFrom(DataInputStream in) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	public void setGuessUserIntent() {
		throw new UnsupportedOperationException("gap");
	}

	/** Makes the plan with the given id the running one (not started yet). */
	public void setPlan(int planId) {
		throw new UnsupportedOperationException("gap");
	}

	/** Writes the mind. */
	public void storeTo(DataOutputStream out) throws IOException {
		throw new UnsupportedOperationException("gap");
	}

	/** A shop item acts on the sheep's needs. */
	public void triggerItem(int index, int x, int y) {
		throw new UnsupportedOperationException("gap");
	}

	/** Per-frame update of the needs and plans. */
	public void update(float deltaTime) {
		throw new UnsupportedOperationException("gap");
	}

	/** Recomputes the condition from the needs. */
	public void updateCondition() {
		throw new UnsupportedOperationException("gap");
	}
}
