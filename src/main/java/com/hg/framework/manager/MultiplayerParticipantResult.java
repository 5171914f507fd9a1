/*
 * Stores one participant's final score and placing, built once per participant and passed with the
 * final data when a match is finished.
 */
package com.hg.framework.manager;

/**
 * One participant's result of a finished turn-based match.
 */
public class MultiplayerParticipantResult
{
	private final String mParticipantId;
	private final int mScore;
	/**
	 * All three fields are final and are set only by the constructor.
	 */
	private final int mPlacing;

	/**
	 * @param participantId the participant.
	 * @param score the participant's score.
	 * @param placing the 1-based position.
	 */
	public MultiplayerParticipantResult(String participantId, int score, int placing)
	{
		mParticipantId = participantId;
		mScore = score;
		mPlacing = placing;
	}
}
