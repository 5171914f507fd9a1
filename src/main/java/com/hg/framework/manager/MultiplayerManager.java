package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiplayerManager {
	/**
	 * Native handle passed with every callback; it stays 0 until configure() is called, so
	 * configure should run before any backend fires events.
	 */
	private static int sCallbackObject = 0;
	
	/**
	 * Registry of live backends keyed by identifier; a second create() with the same identifier
	 * replaces the earlier entry, and the plain HashMap has no synchronization of its own.
	 */
	private static HashMap<String, MultiplayerBackend> sBackends = new HashMap<String, MultiplayerBackend>();
	
	public static void configure(int aHandle) {
		sCallbackObject = aHandle;
	}
	
	/**
	 * Runs synchronously on the calling thread, unlike the action methods, because the answer must
	 * be returned.
	 */
	public static boolean canRematch(String aIdentifier, String aMatchId) {
		MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			return backend.canRematch(aMatchId);
		}
		return false;
	}
	
	/**
	 * Returns before the backend acts, and the identifier is resolved now, not when the Runnable
	 * runs; an unregistered identifier is silently ignored.
	 */
	public static void cancelTurnBasedGame(String aIdentifier, final String aMatchId) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.cancelTurnBasedGame(aMatchId);
				}
			});
		}
	}
	
	public static void checkGames(String aIdentifier) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.checkGames();
				}
			});
		}
	}
	
	/**
	 * On any reflection failure createBackend yields null, so this returns false and leaves the
	 * registry unchanged.
	 */
	public static boolean create(String aIdentifier, String aBackend, HashMap<String, String> aParams) {
		MultiplayerBackend backend = createBackend(aIdentifier, aBackend, aParams);
		boolean success = backend != null;
		if (success) {
			sBackends.put(aIdentifier, backend);
		}
		
		return success;
	}
	
	/**
	 * Sends the raw avatar bytes as an extra argument beside the single-element participant array.
	 */
	public static void createAvatar(String aIdentifier, String aParticipantId, byte[] aData) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_CREATE_AVATAR.ordinal(),
				aIdentifier, new String[] {aParticipantId}, aData);
	}
	
	/**
	 * aBackend must be a fully qualified class name; failures listed below are printed and turned
	 * into null, while a loaded class that is not a MultiplayerBackend throws ClassCastException
	 * out of this method.
	 */
	private static MultiplayerBackend createBackend(String aIdentifier, String aBackend, HashMap<String, String> aParams) {
		try {
			Class<?> clazz = Class.forName(aBackend);
			// getConstructor matches exact public parameter types, so the backend needs a public
			// constructor declared as (String, HashMap), not (String, Map).
			Constructor<?> constructor = clazz.getConstructor(String.class, HashMap.class);
			// An exception thrown inside the backend's constructor arrives wrapped in
			// InvocationTargetException and is handled like the other failures.
			MultiplayerBackend backend = (MultiplayerBackend) constructor.newInstance(aIdentifier, aParams);
			return backend;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Native code receives the five strings by position: id, alias, first name, last name, avatar
	 * URL.
	 */
	public static void createMultiplayerParticipant(String aIdentifier, String aId,
			String aAlias, String aFirstName, String aLastName,
			String aAvatarImageUrl) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_CREATE_MULTIPLAYER_PARTICIPANT.ordinal(),
				aIdentifier,
				new String[] {aId,
						aAlias,
						aFirstName,
						aLastName,
						aAvatarImageUrl});
	}
	
	/**
	 * Flattens the match into one string array plus the raw match data, because the callback
	 * carries only strings and bytes.
	 */
	public static void createTurnbasedMatch(String aIdentifier, String aId,
			String[] aParticipantIds, int aMatchVariant,
			MultiplayerTypes.MultiplayerMatchStatus aMatchStatus, byte[] aMatchData,
			boolean aIsChecked) {
		// Four fixed slots precede the participant ids; with two participants the array has 6
		// entries: id, variant, status ordinal, checked flag ("1"/"0"), then the two ids at
		// indexes 4 and 5.
		int elements = 4 + aParticipantIds.length;
		String[] params = new String[elements];
		params[0] = aId;
		params[1] = String.valueOf(aMatchVariant);
		// The status travels as its enum ordinal, so native code must share the
		// MultiplayerMatchStatus constant order.
		params[2] = String.valueOf(aMatchStatus.ordinal());
		params[3] = aIsChecked ? "1" : "0";
		for (int i = 0; i < aParticipantIds.length; i++) {
			params[4 + i] = aParticipantIds[i];
		}
		
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_CREATE_TURNBASED_GAME.ordinal(),
				aIdentifier,
				params,
				aMatchData);
	}
	
	/**
	 * The entry is removed immediately, so calls made after this with the same identifier are
	 * no-ops even before dispose() runs on the UI thread.
	 */
	public static void dispose(String aIdentifier) {
		final MultiplayerBackend backend = sBackends.remove(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.dispose();
				}
			});
		}
	}
	
	/**
	 * aScores must have at least as many entries as aParticipantIds or the loop throws
	 * ArrayIndexOutOfBoundsException; the result list is built even when no backend is registered.
	 */
	public static void finishTurnBasedGame(String aIdentifier, final String aMatchId, final byte[] aData, final String[] aParticipantIds, final int[] aScores) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		
		int len = aParticipantIds.length;
		final ArrayList<MultiplayerParticipantResult> results = new ArrayList<MultiplayerParticipantResult>(len);
		int i = 0;
		// Arguments are evaluated left to right, so ids and scores are read with the old i and ++i
		// supplies the 1-based position; ids {a, b} give (a, s0, 1) and (b, s1, 2).
		while (i < len) {
			results.add(new MultiplayerParticipantResult(aParticipantIds[i],
					aScores[i],
					++i));
		}
		
		// The backend gets the prebuilt list, so the arrays are not read again on the UI thread.
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.finishTurnBasedGame(aMatchId, aData, results);
				}
			});
		}
	}
	
	/**
	 * Each fire method sends the configured handle, the event ordinal, the backend identifier and,
	 * where there is a payload, a string array.
	 */
	public static void fireOnCancelMatchFailure(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_CANCEL_MATCH_FAILURE.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnCancelMatchSuccess(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_CANCEL_MATCH_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	/**
	 * Uses the overload without a string array, since closing the UI carries no data.
	 */
	public static void fireOnCloseUI(String aIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_CLOSE_UI.ordinal(),
				aIdentifier);
	}
	
	public static void fireOnFinishMatchFailure(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_FINISH_MATCH_FAILURE.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnFinishMatchSuccess(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_FINISH_MATCH_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnInvitationReceived(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_INVITATION_RECEIVED.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnInvitationRemoved(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_INVITATION_REMOVED.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnLeaveMatchFailure(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_LEAVE_MATCH_FAILURE.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnLeaveMatchSuccess(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_LEAVE_MATCH_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	/**
	 * Login failure carries no payload, while success at 228 sends the user id.
	 */
	public static void fireOnLoginFailure(String aIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_LOGIN_FAILURE.ordinal(),
				aIdentifier);
	}
	
	public static void fireOnLoginSuccess(String aIdentifier, String aUserId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_LOGIN_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aUserId});
	}
	
	public static void fireOnLogoutSuccess(String aIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_LOGOUT_SUCCESS.ordinal(),
				aIdentifier);
	}
	
	public static void fireOnMatchReceived(String aIdentifier,
			String aMatchId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_MATCH_RECEIVED.ordinal(),
				aIdentifier,
				new String[] {aMatchId});
	}
	
	public static void fireOnMatchRemoved(String aIdentifier,
			String aMatchId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_MATCH_REMOVED.ordinal(),
				aIdentifier,
				new String[] {aMatchId});
	}
	
	public static void fireOnRequestRematchFailure(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_REQUEST_REMATCH_FAILURE.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnRequestRematchSuccess(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_REQUEST_REMATCH_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnRequestResumableMatchesFailure(String aIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_REQUEST_RESUMABLE_MATCHES_FAILURE.ordinal(),
				aIdentifier);
	}
	
	/**
	 * The count is sent as a decimal string, for example 3 becomes "3", since callbacks carry only
	 * strings.
	 */
	public static void fireOnRequestResumableMatchesSuccess(String aIdentifier,
			int aNumberOfResumableMatches) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_REQUEST_RESUMABLE_MATCHES_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {String.valueOf(aNumberOfResumableMatches)});
	}
	
	/**
	 * The timeout flag is encoded as "1" or "0", the same convention as the checked flag in
	 * createTurnbasedMatch.
	 */
	public static void fireOnResumeMatchFailure(String aIdentifier, boolean aIsTimeOut) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_RESUME_MATCH_FAILURE.ordinal(),
				aIdentifier,
				new String[] {aIsTimeOut ? "1" : "0"});
	}
	
	public static void fireOnResumeMatchSuccess(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_RESUME_MATCH_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnSendTurndataFailure(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_SEND_TURNDATA_FAILURE.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnSendTurndataSuccess(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_SEND_TURNDATA_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	public static void fireOnStartTurnbasedGameFailure(String aIdentifier, boolean aIsTimeOut) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_START_TURNBASED_GAME_FAILURE.ordinal(),
				aIdentifier,
				new String[] {aIsTimeOut ? "1" : "0"});
	}
	
	public static void fireOnStartTurnbasedGameSuccess(String aIdentifier, String aId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject,
				NativeCallbackType.CALLBACK_START_TURNBASED_GAME_SUCCESS.ordinal(),
				aIdentifier,
				new String[] {aId});
	}
	
	/**
	 * Returns an enum ordinal rather than the enum, so native code must share the
	 * MultiplayerParticipantState order; an unknown identifier gives the ordinal of
	 * PARTICIPANT_STATUS_UNKNOWN.
	 */
	public static int getParticipantStatus(String aIdentifier, String aMatchId, String aParticipantId) {
		int status;
		MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			// The backend's result is dereferenced directly, so a backend returning null here
			// throws NullPointerException.
			status = backend.getParticipantStatus(aMatchId, aParticipantId).ordinal();
		} else {
			status = MultiplayerTypes.MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN.ordinal();
		}
		
		return status;
	}
	
	/**
	 * Null means either no registered backend or a backend reporting no pending match; callers
	 * cannot tell the two apart.
	 */
	public static String getPendingMatch(String aIdentifier) {
		String pendingMatchId = null;
		MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			pendingMatchId = backend.getPendingMatch();
		}
		return pendingMatchId;
	}
	
	/**
	 * Posted like the other actions; calls made from one thread reach the UI thread in call order,
	 * so init() issued before login() runs first.
	 */
	public static void init(String aIdentifier) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.init();
				}
			});
		}
	}
	
	public static void leaveTurnBasedGame(String aIdentifier, final String aMatchId) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.leaveTurnBasedGame(aMatchId);
				}
			});
		}
	}
	
	public static void login(String aIdentifier) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.login();
				}
			});
		}
	}
	
	public static void logout(String aIdentifier) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.logout();
				}
			});
		}
	}
	
	/**
	 * aIsHiRes is passed through unchanged; the delivered image comes back through createAvatar.
	 */
	public static void requestAvatar(String aIdentifier, final String aId, final String aUrl, final boolean aIsHiRes) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.requestAvatar(aId, aUrl, aIsHiRes);
				}
			});
		}
	}
	
	public static void requestRematch(String aIdentifier, final String aMatchId) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.requestRematch(aMatchId);
				}
			});
		}
	}
	
	public static void requestResumableMatches(String aIdentifier) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.requestResumableMatches();
				}
			});
		}
	}
	
	/**
	 * The Runnable captures aData by reference, so changing the array before the UI thread runs
	 * changes what the backend sends.
	 */
	public static void sendTurnData(String aIdentifier,	final String aMatchId, final String aParticipantId, final byte[] aData) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.sendTurnData(aMatchId, aParticipantId, aData);
				}
			});
		}
	}
	
	/**
	 * The primitive arguments are effectively final, which lets the anonymous Runnable capture
	 * them without the final keyword.
	 */
	public static void startTurnBasedGame(String aIdentifier, boolean aAllowAutoMatch, int aMinOpponents, int aMaxOpponents, long aExclusiveBitMask, int aVariant) {
		final MultiplayerBackend backend = sBackends.get(aIdentifier);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.startTurnBasedGame(aAllowAutoMatch, aMinOpponents, aMaxOpponents, aExclusiveBitMask, aVariant);
				}
			});
		}
	}
	
	/**
	 * Only ordinals cross to native code, so inserting or reordering constants shifts every later
	 * value and breaks the native mapping.
	 */
	private enum NativeCallbackType {
		CALLBACK_LOGIN_SUCCESS,
		CALLBACK_LOGIN_FAILURE,
		CALLBACK_LOGOUT_SUCCESS,
		CALLBACK_CLOSE_UI,
		CALLBACK_START_TURNBASED_GAME_SUCCESS,
		CALLBACK_START_TURNBASED_GAME_FAILURE,
		CALLBACK_REQUEST_RESUMABLE_MATCHES_SUCCESS,
		CALLBACK_REQUEST_RESUMABLE_MATCHES_FAILURE,
		CALLBACK_SEND_TURNDATA_SUCCESS,
		CALLBACK_SEND_TURNDATA_FAILURE,
		CALLBACK_RESUME_MATCH_SUCCESS,
		CALLBACK_RESUME_MATCH_FAILURE,
		CALLBACK_REQUEST_REMATCH_SUCCESS,
		CALLBACK_REQUEST_REMATCH_FAILURE,
		CALLBACK_FINISH_MATCH_SUCCESS,
		CALLBACK_FINISH_MATCH_FAILURE,
		CALLBACK_LEAVE_MATCH_SUCCESS,
		CALLBACK_LEAVE_MATCH_FAILURE,
		CALLBACK_CANCEL_MATCH_SUCCESS,
		CALLBACK_CANCEL_MATCH_FAILURE,
		CALLBACK_MATCH_RECEIVED,
		CALLBACK_MATCH_REMOVED,
		CALLBACK_INVITATION_RECEIVED,
		CALLBACK_INVITATION_REMOVED,
		CALLBACK_CREATE_TURNBASED_GAME,
		CALLBACK_CREATE_MULTIPLAYER_PARTICIPANT,
		CALLBACK_CREATE_AVATAR
	}
}
