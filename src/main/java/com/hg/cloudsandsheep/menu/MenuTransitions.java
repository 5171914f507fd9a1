package com.hg.cloudsandsheep.menu;

import com.hg.android.cocos2d.CCTransition.CCTransitionScene;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The scene transitions between splash, loading screen, main menu, help, profile and pasture.
 */
public class MenuTransitions {

	/**
	 * Level change inside the pasture: from the finished level to level levelId of the scenario.
	 */
	public static class TransitionBetweenLevels extends CCTransitionScene {
		public static TransitionBetweenLevels createWithPasture(PastureScene pasture, float duration, int levelId, int scenario) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/**
	 * Help screen back to the main menu.
	 */
	public static class TransitionHelpToMain extends CCTransitionScene {
		public static TransitionHelpToMain createWithScenes(HelpMenuScreen help, MainMenuScene menu, float duration) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/**
	 * The loading screen is popped off and reveals the pasture.
	 */
	public static class TransitionLoadingPop extends CCTransitionScene {
		public static CCTransitionScene transitionWithDuration(Class<? extends CCTransitionScene> c, float duration,
				PastureScene pasture, LoadingScreen loading) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/**
	 * Loading screen to pasture.
	 */
	public static class TransitionLoadingToPasture extends CCTransitionScene {
		public static CCTransitionScene transitionWithDuration(Class<? extends CCTransitionScene> c, float duration,
				PastureScene pasture, LoadingScreen loading) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/**
	 * Main menu to help screen.
	 */
	public static class TransitionMainToHelp extends CCTransitionScene {
		public static TransitionMainToHelp createWithScenes(MainMenuScene menu, HelpMenuScreen help, float duration) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/**
	 * Main menu to profile screen.
	 */
	public static class TransitionMainToProfile extends CCTransitionScene {
		public static TransitionMainToProfile createWithScenes(MainMenuScene menu, ProfileScene profile, float duration) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/**
	 * Pasture to main menu.
	 */
	public static class TransitionPastureToMain extends CCTransitionScene {
		public static TransitionPastureToMain createWithScene(MainMenuScene menu, float duration) {
			throw new UnsupportedOperationException("gap");
		}
	}

	/**
	 * Profile screen back to the main menu.
	 */
	public static class TransitionProfileToMain extends CCTransitionScene {
		public static TransitionProfileToMain createWithScenes(ProfileScene profile, MainMenuScene menu, float duration) {
			throw new UnsupportedOperationException("gap");
		}
	}
}
