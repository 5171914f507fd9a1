/*
 * Declares what a turn-based multiplayer backend must support: its own setup and teardown,
 * sign-in, and starting, resuming, playing, leaving, cancelling and ending matches. Matches and
 * participants are always named by string ids. A match that is finished hands over its final data
 * together with one result per participant.
 */
package com.hg.framework.manager;

import java.util.ArrayList;

/**
 * A turn-based multiplayer backend, created by class name and driven by the
 * {@link MultiplayerManager}.
 */
public interface MultiplayerBackend
{
	void init();

	void dispose();

	void login();

	void logout();

	boolean canRematch(String matchId);

	void cancelTurnBasedGame(String matchId);

	void checkGames();

	void finishTurnBasedGame(String matchId, byte[] data, ArrayList<MultiplayerParticipantResult> results);

	MultiplayerTypes.MultiplayerParticipantState getParticipantStatus(String matchId, String participantId);

	String getPendingMatch();

	void leaveTurnBasedGame(String matchId);

	void requestAvatar(String participantId, String url, boolean isHiRes);

	void requestRematch(String matchId);

	void requestResumableMatches();

	void sendTurnData(String matchId, String participantId, byte[] data);

	/**
	 * Only the opponent range, the auto-match flag, the bit mask and the variant describe a new
	 * match; no participant ids are passed in.
	 */
	void startTurnBasedGame(boolean allowAutoMatch, int minOpponents, int maxOpponents, long exclusiveBitMask, int variant);
}
