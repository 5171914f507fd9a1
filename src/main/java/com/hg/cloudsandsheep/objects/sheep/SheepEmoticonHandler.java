package com.hg.cloudsandsheep.objects.sheep;

/** Shows the emoticon bubbles over a sheep. */
public class SheepEmoticonHandler {

	protected final Sheep mSheep;

	public SheepEmoticonHandler(Sheep sheep) {
		mSheep = sheep;
	}

	/** The sheep leaves the scene. */
	public void exiting() {
		throw new UnsupportedOperationException("gap");
	}

	/** Sets up the bubbles when the sheep is built. */
	public void prepare() {
		throw new UnsupportedOperationException("gap");
	}

	public void update(float deltaTime) {
		throw new UnsupportedOperationException("gap");
	}
}
