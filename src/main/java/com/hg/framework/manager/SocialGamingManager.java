package com.hg.framework.manager;

import android.util.Log;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static bridge between the native side and the social gaming backends. Calls coming from native
 * code go to the backend registered under a module identifier and run on the UI thread. Backend
 * events come back through the fireOn* methods, which call the native side directly on whichever
 * thread invokes them.
 */
public class SocialGamingManager
{
	private static String TAG = "SocialGamingManager";
	
	// ********************************************************************************
	// ** Callback mechanism called for the native side
	// ********************************************************************************
	
	private static enum CallbackType
	{
		/**
		 * The native side receives only the ordinal of these constants, so their order is part of
		 * the contract. Inserting, removing or reordering an entry shifts every later number:
		 * CALLBACK_FIRE_ON_LOGIN is 0, CALLBACK_FIRE_ON_IMAGE_LOADED is 4 and
		 * CALLBACK_FIRE_ON_SCORE_SUBMITTED is 6.
		 */
		CALLBACK_FIRE_ON_LOGIN,
		CALLBACK_FIRE_ON_LOGIN_FAILED,
		CALLBACK_FIRE_ON_LOGOUT,
		CALLBACK_FIRE_ON_CREATE_PLAYER,
		CALLBACK_FIRE_ON_IMAGE_LOADED,
		CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED,
		
		// Leaderboards
		CALLBACK_FIRE_ON_SCORE_SUBMITTED,
		CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE,
		CALLBACK_FIRE_ON_SCORES_RECEIVED,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES,
		
		// Achievements
		CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS,
		CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED,
		CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED,
		CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT,
		
		// Requests
		CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST,
		CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT,
		CALLBACK_FIRE_ON_REQUEST_SENT,
		CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST,
		CALLBACK_FIRE_ON_REQUEST_ACCEPTED,
		CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST,
		CALLBACK_FIRE_ON_REQUEST_DISMISSED,
		CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST,
		CALLBACK_FIRE_ON_RECEIVED_REQUESTS,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS,
		CALLBACK_FIRE_ON_REQUEST_RECEIVED,
		CALLBACK_FIRE_ON_REQUEST_REMOVED,
		CALLBACK_FIRE_ON_REQUESTS_SELECTED,
		
		//Quest
		CALLBACK_FIRE_ON_QUEST_ACCEPTED,
		CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST,
		CALLBACK_FIRE_ON_QUEST_CLAIMED,
		CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST,
		CALLBACK_FIRE_ON_QUEST_RECEIVED,
		CALLBACK_FIRE_ON_QUESTS_LOADED,
		CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS,
		CALLBACK_FIRE_ON_QUEST_COMPLETED;
	}
	
	/**
	 * Ordinals of this enum cross the native boundary in both directions. requestImage turns an
	 * incoming int back into a constant and fireOnImageLoaded sends the ordinal out, so
	 * PLAYER_AVATAR is 0, QUEST_ICON 1 and QUEST_BANNER 2 on both sides.
	 */
	public static enum ImageRequestType
	{
		PLAYER_AVATAR,
		QUEST_ICON,
		QUEST_BANNER
	}
	
	/**
	 * Opaque value handed back with every native callback. It stays 0 until configure is called,
	 * and the fireOn* methods send it without checking whether it has been set.
	 */
	private static int sCallbackObject;
	
	// ********************************************************************************
	// ** Stored instances of social gaming backends
	// ********************************************************************************
	
	private static HashMap<String, SocialGamingBackend> sBackends = new HashMap<String, SocialGamingBackend>();
	
	// ********************************************************************************
	// ** Native methods
	// ********************************************************************************
	
	/**
	 * Configures the SocialGamingManagement.
	 * @param callbackObject
	 *            A pointer to an object that acts as target for the social gaming
	 *            manager calls.
	 */
	public static void configure(int callbackObject)
	{
		// Only the last value is kept, so callbacks fired after a second configure carry the new
		// target.
		sCallbackObject = callbackObject;
	}
	
	/**
	 * Creates a social gaming backend with the given module identifier and backendclassname.
	 * A social gaming backend is a wrapper to an actual social gaming network.
	 * 
	 * @param moduleIdentifier
	 *            The backend's identifier.
	 * @param backendClassName
	 *            The backend's class name.
	 * @param parameters
	 *            Parameters passed to the backend's constructor.
	 * @return <code>true</code> if creation was successful; otherwise,
	 *         <code>false</code> .
	 */
	 public static boolean create(final String moduleIdentifier,
			final String backendClassName,
			final HashMap<String, String> parameters)
	{
		// sBackends is a plain HashMap that is read and written on the calling thread. Only the
		// backend calls themselves are moved to the UI thread.
		SocialGamingBackend backend = createBackend(moduleIdentifier, backendClassName, parameters);
		
		// Failure is reported only through the false return value, and nothing is registered in
		// that case.
		if (backend != null)
		{
			// A backend created under an identifier that is already present replaces the earlier
			// entry in sBackends.
			sBackends.put(moduleIdentifier, backend);
			return true;
		}
		return false;
	}
	
	 /**
	  * Instantiates backendClassName by reflection. The class must have a public constructor whose
	  * parameter types are exactly (String, HashMap); getConstructor will not match one declared
	  * with Map instead. Every failure path returns null after printing the stack trace: an
	  * unknown class, a missing constructor, an exception thrown by the constructor, or a class
	  * that is not a SocialGamingBackend.
	  */
	 private static SocialGamingBackend createBackend(final String moduleIdentifier,
			final String backendClassName,
			final HashMap<String, String> parameters)
	{
		SocialGamingBackend backend = null;
		Class<?> backendClass;
		
		try
		{
			backendClass = Class.forName(backendClassName);
			
			Constructor<?> ctor = backendClass.getConstructor(String.class, HashMap.class);
			
			// The cast happens here, so a class of the wrong type surfaces as a
			// ClassCastException. Exceptions thrown inside the constructor arrive wrapped in
			// InvocationTargetException. Both are caught below together with the reflection
			// errors.
			backend = (SocialGamingBackend) ctor.newInstance(moduleIdentifier, parameters);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return backend;
	}
	
	/**
	 * Disposes the social gaming backend with the given module identifier.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to be disposed.
	 */
	public static void dispose(final String moduleIdentifier)
	{
		// The entry is removed on the calling thread immediately. Any call made with this
		// identifier after dispose returns finds no backend, even before backend.dispose() has run
		// on the UI thread. An unknown identifier does nothing.
		final SocialGamingBackend backend = sBackends.remove(moduleIdentifier);
		
		if (backend != null)
		{
			// Runnables posted earlier for this backend keep their own reference to it. When all
			// calls come from the same non-UI thread they run before dispose, because the UI
			// thread runs posted work in order.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.dispose();
				}
			});
		}
	}
	
	/**
	 * Initializes the social gaming backend with the given module identifier.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to initialize.
	 */
	public static void init(final String moduleIdentifier)
	{
		// Every forwarding method follows the same pattern: look up the backend now and run the
		// call on the UI thread. Activity.runOnUiThread runs the Runnable at once when already on
		// the UI thread and queues it otherwise. An identifier with no registered backend is
		// silently ignored.
		final SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.init();
				}
			});
		}
		
	}
	
	/**
	 * Triggers the login to the social gaming service.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to log on to.
	 */
	public static void login(final String moduleIdentifier)
	{
		// The backend reports the outcome later through fireOnLogin or fireOnLoginFailed, not
		// through this method.
		final SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.login();
				}
			});
		}
	}
	
	/**
	 * Triggers the logout from the social gaming service.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to log out.
	 */
	public static void logout(final String moduleIdentifier)
	{
		// Completion comes back through fireOnLogout; this method returns before the backend has
		// done anything.
		final SocialGamingBackend backend = sBackends.get(moduleIdentifier);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.logout();
				}
			});
		}
	}
	
	/**
	 * This method requests an image from the social gaming service.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to perform the operation on.
	 * @param url
	 *            URL of the image to load.
	 * @param requestType
	 *            Ordinal of the {@link ImageRequestType}.
	 * @param userData
	 *            Optional data to pass to the backend.
	 */
	public static void requestImage(final String moduleIdentifier,
			final String url,
			final int requestType,
			final String userData)
	{
		final SocialGamingBackend sendResponse = sBackends.get(moduleIdentifier);
		if (null != sendResponse)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// requestType is an ordinal of ImageRequestType. The lookup happens inside the
					// Runnable, so a value outside 0..2 throws ArrayIndexOutOfBoundsException on
					// the UI thread rather than in the caller.
					sendResponse.requestImage(url, ImageRequestType.values()[requestType], userData);
				}
			});
		}
	}
	
	/**
	 * Sends a score to the social gaming service.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to perform the operation on.
	 * @param leaderboardIdentifier
	 *            Unique identifer of the leaderboard.
	 * @param score
	 *            The score value.
	 */
	public static void sendScore(final String moduleIdentifier,
			final String leaderboardIdentifier,
			final long score)
	{
		final SocialGamingBackend sendResponse = sBackends.get(moduleIdentifier);
		if (null != sendResponse)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The score is passed through as a long with no range check. The result
					// arrives later through fireOnScoreSubmitted or fireOnFailedToSubmitScore.
					sendResponse.sendScore(leaderboardIdentifier, score);
				}
			});
		}
	}
	
	/**
	 * Loads the scores of the leaderboard with the given leaderboard identifier.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to perform the operation on.
	 * @param leaderboardIdentifier
	 *            Unique identifer of the leaderboard.
	 * @param context
	 *            Context of the leaderboard.
	 * @param timescope
	 *            Timescope of the leaderboard.
	 * @param onlyFriends
	 *            Flag passed on to the backend.
	 */
	public static void requestScores(final String moduleIdentifier,
			final String leaderboardIdentifier,
			final int context,
			final int timescope,
			final boolean onlyFriends)
	{
		final SocialGamingBackend requestScores = sBackends.get(moduleIdentifier);
		if (requestScores != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// context and timescope are ordinals of SocialGamingScore.Context and
					// SocialGamingScore.Timescope. They are converted on the UI thread, so an
					// out-of-range value throws there, as in requestImage.
					requestScores.requestScores(leaderboardIdentifier, SocialGamingScore.Context.values()[context], SocialGamingScore.Timescope.values()[timescope],
							onlyFriends);
				}
			});
		}
	}
	
	/**
	 * Shows the achievements user interface of the respective social gaming
	 * service.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to perform the operation on.
	 */
	public static void showAchievements(final String moduleIdentifier)
	{
		final SocialGamingBackend showAcheivements = sBackends.get(moduleIdentifier);
		if (null != showAcheivements)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showAcheivements.showAchievements();
				}
			});
		}
	}
	
	/**
	 * Opens the native leaderboard of the social gaming service.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to perform the operation on.
	 * @param leaderboardIdentifier
	 *            Unique identifer of the leaderboard.
	 * @param context
	 *            Context of the leaderboard.
	 * @param timescope
	 *            Timescope of the leaderboard.
	 */
	public static void showLeaderboard(final String moduleIdentifier,
			final String leaderboardIdentifier,
			final int context,
			final int timescope)
	{
		final SocialGamingBackend showLeaderboard = sBackends.get(moduleIdentifier);
		if (null != showLeaderboard)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Same ordinal conversion as requestScores; an invalid context or timescope
					// fails on the UI thread.
					showLeaderboard.showLeaderboard(leaderboardIdentifier, SocialGamingScore.Context.values()[context], SocialGamingScore.Timescope.values()[timescope]);
				}
			});
		}
	}
	
	/**
	 * Unlocks an achievement of the social gaming service.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend to perform the operation on.
	 * @param achievementIdentifier
	 *            Unique identifer of the achievement.
	 * @param updateProgress
	 * 			  Flag passed on to the backend.
	 */
	public static void unlockAchievement(final String moduleIdentifier,
			final String achievementIdentifier,
			final boolean updateProgress)
	{
		final SocialGamingBackend submitAchievement = sBackends.get(moduleIdentifier);
		if (null != submitAchievement)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					submitAchievement.unlockAchievement(achievementIdentifier, updateProgress);
				}
			});
		}
	}
	
	/**
	 * Sets the progress of an achievement of the social gaming service.
	 * 
	 * @param moduleIdentifier
	 * @param achievementIdentifier
	 * @param progress
	 * @param unlockAchievement
	 */
	public static void setAchievementProgress(final String moduleIdentifier,
			final String achievementIdentifier,
			final int progress,
			final boolean unlockAchievement)
	{
		final SocialGamingBackend anAchievement = sBackends.get(moduleIdentifier);
		if (null != anAchievement)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// progress and unlockAchievement are forwarded unchanged; nothing here clamps
					// progress or checks it against the achievement's total.
					anAchievement.setAchievementProgress(achievementIdentifier, progress, unlockAchievement);
				}
			});
		}
	}
	
	/**
	 * Fire OnLogin callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param playerIdentifier
	 *            Unique identifer of the current player.
	 */
	public static void fireOnLogin(final String moduleIdentifier, final String playerIdentifier)
	{
		// Callbacks are not posted anywhere; they reach the native side on the backend's calling
		// thread. Payloads are string arrays, with numbers and enum values converted through
		// String.valueOf.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_LOGIN.ordinal(),
				moduleIdentifier,
				new String[] { playerIdentifier });
	}
	
	/**
	 * Fire OnLoginFailed callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 */
	public static void fireOnLoginFailed(final String moduleIdentifier)
	{
		// This uses the overload without a string array, whereas several callbacks below pass null
		// explicitly.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_LOGIN_FAILED.ordinal(),
				moduleIdentifier);
	}
	
	/**
	 * Fire OnLogout callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 */
	public static void fireOnLogout(final String moduleIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_LOGOUT.ordinal(),
				moduleIdentifier);
	}
	
	/**
	 * Fire OnImageLoaded callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param url
	 *            URL of the loaded image.
	 * @param imageRquestType
	 *            Type of the image request.
	 * @param width
	 *            Width of the loaded image.
	 * @param height
	 *            Height of the loaded image.
	 * @param anyBitmap
	 *            Data of the loaded image.
	 */
	public static void fireOnImageLoaded(final String moduleIdentifier,
			final String url,
			final ImageRequestType imageRquestType,
			final int width,
			final int height,
			final byte[] anyBitmap)
	{
		// Layout is [url, type ordinal, width, height], with the image bytes passed as a separate
		// argument. For example, a 64x64 QUEST_ICON from url U arrives as {U, "1", "64", "64"}.
		// imageRquestType must not be null because ordinal() is called on it.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_IMAGE_LOADED.ordinal(),
				moduleIdentifier,
				new String[] { url,
				String.valueOf(imageRquestType.ordinal()),
				String.valueOf(width), String.valueOf(height) },
				anyBitmap);
	}
	
	/**
	 * Fire OnSocialGamingUIClosed callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 */
	public static void fireOnSocialGamingUIClosed(final String moduleIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED.ordinal(),
				moduleIdentifier,
				null);
	}
	
	/**
	 * Fire OnScoreSubmitted callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param leaderboardIdentifier
	 *            Unique identifer of the leaderboard.
	 * @param score
	 *            The score value.
	 */
	public static void fireOnScoreSubmitted(final String moduleIdentifier,
			final String leaderboardIdentifier,
			final long score)
	{
		// The score is sent as decimal text, so the full long range survives. For example,
		// 9000000000 stays "9000000000" and is not narrowed to an int.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_SCORE_SUBMITTED.ordinal(),
				moduleIdentifier,
				new String[] { leaderboardIdentifier,
				String.valueOf(score) });
	}
	
	/**
	 * Fire OnFailedToSubmitScore callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param leaderboardIdentifier
	 *            Unique identifer of the leaderboard.
	 * @param score
	 *            The score value.
	 */
	public static void fireOnFailedToSubmitScore(final String moduleIdentifier,
			final String leaderboardIdentifier,
			final long score)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE.ordinal(),
				moduleIdentifier,
				new String[] { leaderboardIdentifier,
				String.valueOf(score) });
	}
	
	/**
	 * Fire OnScoresReceived callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param leaderboardIdentifier
	 *            Unique identifer of the leaderboard.
	 * @param scoreData
	 *            Scores to send to the callback.
	 */
	public static void fireOnScoresReceived(final String moduleIdentifier,
			final String leaderboardIdentifier,
			final ArrayList<SocialGamingScore> scoreData)
	{
		// Layout is the leaderboard identifier followed by one (player, score) pair per entry,
		// giving length 2n+1. With 3 scores it is [board, p0, s0, p1, s1, p2, s2], 7 entries. An
		// empty list sends just [board], and scoreData must not be null.
		String[] arrayData = new String[scoreData.size() * 2 + 1];
		arrayData[0] = leaderboardIdentifier;

		int size = scoreData.size();
		int index = 0;
		for (int i = 0; i < size; i++)
		{
			SocialGamingScore score = scoreData.get(i);
			// Pair i lands at slots 1+2i and 2+2i, where the +1 skips the leaderboard slot. For
			// example, i=2 fills slots 5 and 6.
			index = i * 2;
			arrayData[index + 1] = score.playerIdentifier;
			arrayData[index + 2] = String.valueOf(score.score);
		}

		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_SCORES_RECEIVED.ordinal(),
				moduleIdentifier,
				arrayData);
	}
	
	/**
	 * Fire OnFailedToReceiveScores callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param leaderboardIdentifier
	 *            Unique identifer of the leaderboard.
	 */
	public static void fireOnFailedToReceiveScores(final String moduleIdentifier,
			final String leaderboardIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES.ordinal(),
				moduleIdentifier,
				new String[] { leaderboardIdentifier });
	}
	
	/**
	 * Fire OnAchievementsReceived callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param achievements
	 *            Achievements to send to the callback.
	 */
	public static void fireOnAchievementsReceived(final String moduleIdentifier,
			final ArrayList<SocialGamingAchievement> achievements)
	{
		// Four strings per achievement with no header: identifier, current progress, total
		// progress, and unlocked as "1" or "0". Two achievements give 8 entries. An empty list
		// sends a zero-length array, not null.
		int size = achievements.size();
		String[] data = new String[achievements.size() * 4];

		SocialGamingAchievement achievement;
		int index = 0;
		for (int i = 0; i < size; i++)
		{
			achievement = achievements.get(i);
			// Achievement i occupies slots 4i to 4i+3, so i=1 fills slots 4..7.
			index = i * 4;
			data[index] = achievement.localIdentifier;
			data[index + 1] = String.valueOf(achievement.currentProgress);
			data[index + 2] = String.valueOf(achievement.totalProgress);
			data[index + 3] = String.valueOf(achievement.isUnlocked ? 1 : 0);
		}

		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED.ordinal(),
				moduleIdentifier,
				data);
	}
	
	/**
	 * Fire OnFailedToReceiveAchievements callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 */
	public static void fireOnFailedToReceiveAchievements(final String moduleIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS.ordinal(),
				moduleIdentifier,
				null);
	}
	
	/**
	 * Fire OnAchievementUnlocked callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param achievementIdentifier
	 *            Local identifer of the unlocked achievement.
	 */
	public static void fireOnAchievementUnlocked(final String moduleIdentifier,
			final String achievementIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED.ordinal(),
				moduleIdentifier,
				new String[] { achievementIdentifier });
	}
	
	/**
	 * Fire OnAchievementSubmitted callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param achievementIdentifier
	 *            Local identifer of the submitted achievement.
	 */
	public static void fireOnAchievementSubmitted(final String moduleIdentifier,
			final String achievementIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED.ordinal(),
				moduleIdentifier,
				new String[] { achievementIdentifier });
	}
	
	/**
	 * Fire OnFailedToSubmitAchievement callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param achievementIdentifier
	 *            Local identifer of the achievement.
	 */
	public static void fireOnFailedToSubmitAchievement(final String moduleIdentifier,
			final String achievementIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT.ordinal(),
				moduleIdentifier,
				new String[] { achievementIdentifier });
	}
	
	/**
	 * Fire OnCreatePlayer callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the callback.
	 * @param playerIdentifier
	 *            Unique identifier of the current player.
	 * @param displayName
	 *            Display name of the current player.
	 * @param avatarURL
	 *            Avatar URL of the current player.
	 */
	public static void fireOnCreatePlayer(final String moduleIdentifier,
			final String playerIdentifier,
			final String displayName,
			final String avatarURL)
	{
		// Always three slots in this order. A null displayName or avatarURL still takes its slot
		// as null.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_CREATE_PLAYER.ordinal(),
				moduleIdentifier,
				new String[] { playerIdentifier,
				displayName,
				avatarURL });
	}
	
	/**
	 * Fire OnCreateNativeRequest callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the callback.
	 * @param requestIdentifier
	 *            Local identifier of the request.
	 * @param sender
	 *            Unique identifier of the request's sender.
	 * @param requestType
	 *            Type of the request.
	 * @param contentData
	 *            Request's content data.
	 */
	public static void fireOnCreateNativeRequest(final String moduleIdentifier,
			final String requestIdentifier,
			final String sender,
			final SocialGamingRequest.RequestType requestType,
			final byte[] contentData)
	{
		// The request type travels as its ordinal in the third slot (GIFT 0, WISH 1); the content
		// bytes go as a separate argument.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST.ordinal(),
				moduleIdentifier,
				new String[] { requestIdentifier,
				sender,
				String.valueOf(requestType.ordinal()) },
				contentData);
	}
	
	/**
	 * Fire OnAddNativeRequestRecipient callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the callback.
	 * @param requestIdentifier
	 *            Local identifier of the request.
	 * @param recipient
	 *            Unique identifier of the request's recipient.
	 * @param status
	 *            Status of the request for this recipient.
	 * @param success
	 *            Flag passed on to the native side.
	 */
	public static void fireOnAddNativeRequestRecipient( final String moduleIdentifier,
			final String requestIdentifier,
			final String recipient,
			final SocialGamingRequest.RecipientStatus status,
			final boolean success )
	{
		// Layout is [request id, recipient, status ordinal (PENDING 0, ACCEPTED 1), success "1" or
		// "0"].
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT.ordinal(),
				moduleIdentifier,
				new String[] { requestIdentifier,
				recipient,
				String.valueOf(status.ordinal()),
				String.valueOf(success ? 1 : 0) });
	}
	
	/**
	 * Fire OnRequestSent callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 */
	public static void fireOnRequestSent(final String moduleIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_REQUEST_SENT.ordinal(),
				moduleIdentifier,
				null);
	}
	
	/**
	 * Fire OnFailedToSendRequest callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param sendToAll
	 *            Flag passed on to the native side.
	 */
	public static void fireOnFailedToSendRequest(final String moduleIdentifier,
			final boolean sendToAll)
	{
		// The flag is encoded as "1" or "0", matching how the other callbacks send booleans.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST.ordinal(),
				moduleIdentifier,
				new String[] { sendToAll ? "1" : "0" });
	}
	
	/**
	 * Fire OnRequestAccepted callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param requestIdentifier
	 *            Local identifer of the accepted request.
	 */
	public static void fireOnRequestAccepted(final String moduleIdentifier,
			final String requestIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_REQUEST_ACCEPTED.ordinal(),
				moduleIdentifier,
				new String[] { requestIdentifier });
	}
	
	/**
	 * Fire OnFailedToAcceptRequest callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param requestIdentifier
	 *            Local identifer of the request to accept.
	 */
	public static void fireOnFailedToAcceptRequest(final String moduleIdentifier,
			final String requestIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST.ordinal(),
				moduleIdentifier,
				new String[] { requestIdentifier });
	}
	
	/**
	 * Fire OnRequestDismissed callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param requestIdentifier
	 *            Local identifer of the dismissed request.
	 */
	public static void fireOnRequestDismissed(final String moduleIdentifier,
			final String requestIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_REQUEST_DISMISSED.ordinal(),
				moduleIdentifier,
				new String[] { requestIdentifier });
	}
	
	/**
	 * Fire OnFailedToDismissRequest callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param requestIdentifier
	 *            Local identifer of the request to dismiss.
	 */
	public static void fireOnFailedToDismissRequest(final String moduleIdentifier,
			final String requestIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST.ordinal(),
				moduleIdentifier,
				new String[] { requestIdentifier });
	}
	
	/**
	 * Fire OnReceivedRequests callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param removeExisting
	 *            Flag passed on to the native side.
	 * @param requests
	 *            Requests which were received.
	 */
	public static void fireOnReceivedRequests( final String moduleIdentifier,
			final boolean removeExisting,
			final ArrayList<SocialGamingRequest> requests )
	{
		SocialGamingRequest request;
		// Slot 0 carries removeExisting as "1" or "0", followed by one request identifier per
		// request, so n requests give n+1 entries.
		final String[] arrayData = new String[requests.size() + 1];
		arrayData[0] = String.valueOf(removeExisting ? 1 : 0);
		final int size = requests.size();
		for (int i = 0; i < size; i++)
		{
			request = requests.get(i);
			// Each request is replayed to the native side first: one create callback, then one
			// callback per recipient. By the time the list below is sent, every identifier in it
			// refers to a request the native side has already created.
			request.createNativeRequest();
			arrayData[i+1] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_RECEIVED_REQUESTS.ordinal(),
				moduleIdentifier,
				arrayData);
	}
	
	/**
	 * Fire OnFailedToReceiveRequests callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param acceptedRequests
	 *            Flag passed on to the native side.
	 */
	public static void fireOnFailedToReceiveRequests(final String moduleIdentifier,
			final boolean acceptedRequests)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS.ordinal(),
				moduleIdentifier,
				new String[] { acceptedRequests ? "1" : "0" });
	}
	
	/**
	 * Fire OnRequestReceived callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param request
	 *            The received request.
	 */
	public static void fireOnRequestReceived( final String moduleIdentifier,
			final SocialGamingRequest request )
	{
		// The request is created on the native side before its identifier is sent, for the same
		// reason as in fireOnReceivedRequests.
		request.createNativeRequest();

		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_REQUEST_RECEIVED.ordinal(),
				moduleIdentifier,
				new String[] { request.getRequestIdentifier() });
	}
	
	/**
	 * Fire OnRequestRemoved callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param requestIdentifier
	 *            Local identifer of the request to remove.
	 */
	public static void fireOnRequestRemoved(final String moduleIdentifier,
			final String requestIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_REQUEST_REMOVED.ordinal(),
				moduleIdentifier,
				new String[] { requestIdentifier });
	}
	
	/**
	 * Fire OnRequestsSelected callback.
	 * 
	 * @param moduleIdentifier
	 *            Identifier of the backend which triggered the call.
	 * @param requests
	 *            The selected requests.
	 * @param sendDirect
	 *            Flag passed on to the native side.
	 */
	public static void fireOnRequestsSelected(final String moduleIdentifier,
			final ArrayList<SocialGamingRequest> requests,
			final boolean sendDirect)
	{
		SocialGamingRequest request;
		final String[] arrayData = new String[requests.size() + 1];
		// Slot 0 carries sendDirect as "1" or "0", followed by one request identifier per selected
		// request.
		arrayData[0] = String.valueOf(sendDirect ? 1 : 0);
		for (int i = 0, size = requests.size(); i < size; i++)
		{
			request = requests.get(i);
			// Replaying each request first guarantees the identifiers sent below are already known
			// natively.
			request.createNativeRequest();
			arrayData[i+1] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_REQUESTS_SELECTED.ordinal(),
				moduleIdentifier,
				arrayData);
	}
	
	 /**
     * Notifies the backend that the player has accepted the given quest.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     * @param questIdentifier
     *            The identifier of the quest.
     */
	public static void acceptQuest(final String moduleIdentifier,
			 final String questIdentifier)
	{
		// FIXME: Not implemented
		Log.d(TAG, "acceptQuest: Not Implemented");
	}
	

	 /**
     * Notifies the backend that the player has accepted a request sent to him.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     * @param requestIdentifier
     *            The identifier of the accepted request.
     */

	public static void acceptRequest(final String moduleIdentifier,
			 final String requestIdentifier)
	{
		Log.d(TAG, "acceptRequest: Not Implemented");
	}
	
	  /**
     * Initiates the claiming of a reward for the given quest.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     * @param questIdentifier
     *            The identifier of the quest
     * @param rewardIdentifier            
     *            The identifier of the reward
     */
	public static void claimQuest(final String moduleIdentifier,
			 final String questIdentifier,
			 final String rewardIdentifier)
	{
		// FIXME: Not implemented
		Log.d(TAG, "claimQuest: Not Implemented");
	}
	
	/**
     * Notifies the backend that the player has refused or deleted a request sent to him.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     * @param requestIdentifier
     *            The identifier of the dismissed request.
     */
	public static void dismissRequest(final String moduleIdentifier,
			 final String requestIdentifier)
	{
		// TODO Not Implemented
		Log.d(TAG, "dismissRequest: Not Implemented");
	}
	
	  /**
     * Initiates the sending of an quest event details to the backend of the module.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     * @param questIdentifier
     *            The identifier of the quest
     * @param updateValue            
     *            The new int value
     */
	public static void sendQuestEvent(final String moduleIdentifier,
			 final String questIdentifier,
			 final int updateValue)
	{
		Log.d(TAG, "sendQuestEvent: Not Implemented");
	}
	
	
	public static void sendQuestEvent(final String moduleIdentifier,
			 final String questIdentifier,
			 final float updateValue)
	{
		Log.d(TAG, "sendQuestEvent: Not Implemented");
	}
	
	/**
     * Sends a new game request to the given recipients.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     * @param requestType
     *            The request type.
     * @param requestData
     *            The data of the request.
     * @param iconData
     *            The icon data of the request.
     * @param recipientList
     *            A list of recipient identifiers.
     */
	public static void sendRequest(final String moduleIdentifier,
			 final int requestType,
			 final byte[] requestData,
			 final byte[] iconData,
			 final String recipientList)
	{
		// FIXME Not implemented
		Log.d(TAG, "sendRequest: Not Implemented");
	}
	
	/**
     * Shows the quests to the player.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     * @param anybuf
     *            Additional data for the backend.
     */
	public static void showQuests(final String moduleIdentifier, 
			final String anybuf)
	{
		// FIXME Not implemented
		Log.d(TAG, "showQuests: Not Implemented");
	}
	
	/**
     * Shows the list of current requests to the player.
     * 
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the notification.
     */
	 public static void showRequests(final String moduleIdentifier)
	{
		// FIXME Not implemented
		Log.d(TAG, "showRequests: Not Implemented");
	}
	
	
	/**
     * Retrieves the list requests for use by the requesting framework.
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request. 
     * @param OnlyAcceptedRequests
     *            Boolean to determine if only accepted requests need to be retrieved.
     */
	public static void getRequests(final String moduleIdentifier, 
			final boolean OnlyAcceptedRequests)
	{
		// FIXME Not implemented
		Log.d(TAG, "getRequests: Not Implemented");
	}
	
	/**
     * Provides a list of Quests available to the player.
     * @param moduleIdentifier
     *            The identifier of the backend which shall process the request.
     */
	public static void loadQuests(final String moduleIdentifier)
	{
		Log.d(TAG, "loadQuests: Not Implemented");
	}
	
	/**
     * Fire OnQuestAccepted callback to the game.
     * 
     * @param moduleIdentifier
     *            Identifier of the backend which triggered the call.
     * @param questIdentifier
     *            The identifier of the quest.
     */
	public static void fireOnQuestAccepted(final String moduleIdentifier, 
			final String questIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_QUEST_ACCEPTED.ordinal(),
				moduleIdentifier,
				new String[] { questIdentifier });
	}
	
	/**
     * Fire OnQuestCompleted callback to the game.
     * 
     * @param moduleIdentifier
     *            Identifier of the backend which triggered the call.
     * @param questIdentifier
     *            The identifier of the quest.
     * @param rewardIdentifier
     *            The identifier of the reward.
     */
	public static void fireOnQuestCompleted(final String moduleIdentifier, 
			 final String questIdentifier, 
			 final String rewardIdentifier)
	{
			// Both identifiers are sent in this fixed order, quest first and reward second.
			NativeMessageHandler.fireNativeCallback(sCallbackObject,
					CallbackType.CALLBACK_FIRE_ON_QUEST_COMPLETED.ordinal(),
					moduleIdentifier,
					new String[] { questIdentifier, rewardIdentifier });
	}
	
	/**
     * Fire OnFailedToAcceptQuest callback to the game.
     * 
     * @param moduleIdentifier
     *            Identifier of the backend which triggered the call.
     * @param questIdentifier
     *            The identifier of the quest.
     */
	public static void fireOnFailedToAcceptQuest(final String moduleIdentifier, 
			final String questIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST.ordinal(),
				moduleIdentifier,
				new String[] { questIdentifier });
	}
	
	/**
     * Fire OnQuestClaimed callback to the game.
     * 
     * @param moduleIdentifier
     *            Identifier of the backend which triggered the call.
     * @param questIdentifier
     *            The identifier of the quest.
     */
	public static void fireOnQuestClaimed(final String moduleIdentifier, 
			final String questIdentifier)
	{
			NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_QUEST_CLAIMED.ordinal(),
				moduleIdentifier,
				new String[] { questIdentifier });
	}
	
	/**
     * Fire OnFailedToClaimQuest callback to the game.
     * 
     * @param moduleIdentifier
     *            Identifier of the backend which triggered the call.
     * @param questIdentifier
     *            The identifier of the quest.
     * @param rewardIdentifier
     *            The identifier of the Reward.
     */
	public static void fireOnFailedToClaimQuest(final String moduleIdentifier, 
			final String questIdentifier,
			final String rewardIdentifier)
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST.ordinal(),
				moduleIdentifier,
				new String[] { questIdentifier, rewardIdentifier });
	}
	
	/**
     * Fire OnQuestsLoaded callback to the game.
     * 
     * @param moduleIdentifier
     *            Identifier of the backend which triggered the call.
     */
	public static void fireOnQuestsLoaded(final String moduleIdentifier)
			
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				CallbackType.CALLBACK_FIRE_ON_QUESTS_LOADED.ordinal(),
				moduleIdentifier,
				null);
	}
	
	/**
     * Fire OnQuestReceived callback to the game.
     * 
     * @param moduleIdentifier
     *            The identifier of the module that has called the FireOnQuest
     * @param questIdentifier
     *            The identifier of the quest received.
     * @param name
     *            The name of the quest received.
     * @param description
     *            The description of the quest received.
     * @param iconUrl
     *            The iconUrl of the quest received.
     * @param startTime
     *            The timestamp for the start time of the quest.
     * @param endTime
     *            The timestamp for the end time of the quest.
     * @param bannerIconUrl
     *           The bannerIcon URL of the quest.
     * @param rewardIdentifier
     *            The reward identifier for the quest 
     * @param minValue
     *            The minimal value of the quest.
     * @param maxValue
     *            The maximum value of the quest.
     * @param quantity
     *           The quantity of the quest.
     * @param state
     *            The state data of the quest.
     */
	public static void fireOnQuestReceived(final String moduleIdentifier,
										   final String questIdentifier,
										   final String name,
										   final String description,
										   final String iconUrl,
										   final long startTime,
										   final long endTime,
										   final String bannerIconUrl,
										   final String rewardIdentifier,
										   final long minValue,
										   final long maxValue,
										   final int quantity,
										   final byte[] state)
										   
	{
		// Fixed layout of 11 strings: id, name, description, icon url, start, end, banner url,
		// reward id, min, max, quantity. The state bytes are passed separately. Times and values
		// are the decimal text of the given numbers, with no unit conversion.
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
					CallbackType.CALLBACK_FIRE_ON_QUEST_RECEIVED.ordinal(),
					moduleIdentifier,
					new String[] { questIdentifier,
					name,
					description,
					iconUrl,
					String.valueOf(startTime),
					String.valueOf(endTime),
					bannerIconUrl,
					rewardIdentifier,
					String.valueOf(minValue),
					String.valueOf(maxValue),
					String.valueOf(quantity) },
					state);
	}
	
	/**
     * Fire OnFailedToLoadQuests callback to the game.
     * 
     * @param moduleIdentifier
     *            The identifier of the module that has called the FireOnQuest
     */
	public static void fireOnFailedToLoadQuests(final String moduleIdentifier)
			
	{
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
					CallbackType.CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS.ordinal(),
					moduleIdentifier,
					null);
	}
}
