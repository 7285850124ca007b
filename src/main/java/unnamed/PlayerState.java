package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * Each state carries the J2ME player state it reports (0 closed, 200 realized, 300 prefetched,
 * 400 started), and nextStates lists the states linked to it. Idle, End and Error
 * list every state.
 */
public enum PlayerState
{
	Idle(200),

	Initialized(200),

	Preparing(200),

	Prepared(300),
	Started(400),

	Stopped(300),

	Paused(300),

	PlaybackCompleted(300),

	End(0),

	Error(200);

	private final int midpState;
	List nextStates;

	private PlayerState(int midpState)
	{
		this.midpState = midpState;
	}

	/**
	 * Returns a fresh array, so callers may change it without affecting the enum.
	 */
	public static PlayerState[] allStates()
	{
		PlayerState[] res = values();
		return (PlayerState[]) res.clone();
	}

	public int getMidpState()
	{
		return midpState;
	}

	static
	{
		// This runs after all constants exist, which lets a list refer to states declared later.
		Idle.nextStates = Arrays.asList(allStates());

		Initialized.nextStates = Arrays.asList(new PlayerState[]
		{ Idle });
		Preparing.nextStates = Arrays.asList(new PlayerState[]
		{ Initialized, Stopped });
		Prepared.nextStates = Arrays.asList(new PlayerState[]
		{ Initialized, Preparing, Stopped });
		Started.nextStates = Arrays.asList(new PlayerState[]
		{ Prepared, Paused, PlaybackCompleted });
		Stopped.nextStates = Arrays.asList(new PlayerState[]
		{ Prepared, Started, Paused, PlaybackCompleted });
		Paused.nextStates = Arrays.asList(new PlayerState[]
		{ Started });
		PlaybackCompleted.nextStates = Arrays.asList(new PlayerState[]
		{ Started });
		End.nextStates = Arrays.asList(allStates());
		Error.nextStates = Arrays.asList(allStates());
	}
}
