/*
 * Groups the multiplayer enumerations. Native code receives their ordinals, so inserting or
 * reordering constants changes the numbers it gets.
 */
package com.hg.framework.manager;

/**
 * Enumerations shared by the {@link MultiplayerManager} and its backends; their ordinals are sent
 * to the native side.
 */
public class MultiplayerTypes
{
	/**
	 * State of a turn-based match.
	 */
	public static enum MultiplayerMatchStatus
	{
		/**
		 * This constant is ordinal 0, and the other statuses follow as 1 to 4 in declaration
		 * order.
		 */
		MATCH_STATUS_AUTO_MATCHING,
		MATCH_STATUS_ACTIVE,
		MATCH_STATUS_COMPLETE,
		MATCH_STATUS_EXPIRED,
		MATCH_STATUS_CANCELED
	}

	/**
	 * State of a participant in a turn-based match.
	 */
	public static enum MultiplayerParticipantState
	{
		/**
		 * The only participant state declared, so its ordinal is always 0.
		 */
		PARTICIPANT_STATUS_UNKNOWN
	}
}
