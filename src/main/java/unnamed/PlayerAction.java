/*
 * Maps each media-player call to the state it leads to and to the states in which it may be made,
 * and checks a backend's current state against that list. A null target marks a call that leaves
 * the state unchanged. release and newInstance accept whatever PlayerState.allStates() returns.
 */
package unnamed;

import static unnamed.PlayerState.*;

import java.util.Arrays;
import java.util.List;

public enum PlayerAction {
	// first argument: state reached by the call (null if the call keeps the state)
	// second argument: states in which the call is valid

	setVolume(null, Arrays.asList(Idle, Initialized, Stopped, Prepared, Started, Paused, PlaybackCompleted)),

	start(Started, Arrays.asList(Prepared, Started, Paused, PlaybackCompleted)),

	stop(Stopped, Arrays.asList(Prepared, Started, Stopped, Paused, PlaybackCompleted)),

	setLooping(null, Arrays.asList(Idle, Initialized, Stopped, Prepared, Started, Paused, PlaybackCompleted)),

	setDataSource(Initialized, Arrays.asList(Idle)),

	setAudioStreamType(null, Arrays.asList(Idle, Initialized, Stopped, Prepared, Started, Paused, PlaybackCompleted)),

	seekTo(null, Arrays.asList(Prepared, Started, Paused, PlaybackCompleted)),

	reset(Idle, Arrays.asList(Idle, Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted, Error)),

	prepare(Prepared, Arrays.asList(Initialized, Stopped)),

	prepareAsync(Preparing, Arrays.asList(Initialized, Stopped)),

	pause(Paused, Arrays.asList(Started, Paused)),

	getCurrentPosition(null, Arrays.asList(Idle, Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted)),

	getDuration(null, Arrays.asList(Prepared, Started, Paused, Stopped, PlaybackCompleted)),

	isPlaying(null, Arrays.asList(Idle, Initialized, Prepared, Started, Paused, Stopped, PlaybackCompleted)),

	// 'release' is valid in all states
	release(End, Arrays.asList(PlayerState.allStates())),

	// 'newInstance' is valid in all states
	newInstance(Idle, Arrays.asList(PlayerState.allStates()));

	////////////////////////////////////////////////////////////////////////////////////////////////

	final PlayerState target;
	/**
	 * Checked with contains, so membership follows PlayerState equality.
	 */
	private final List validStates;

	PlayerAction(PlayerState target, List validStates) {
		this.target = target;
		this.validStates = validStates;
	}

	private boolean isValidState(PlayerState state) {
		return validStates.contains(state);
	}

	/**
	 * A backend in Error gets recoverFromError first, so the check uses the state that call
	 * leaves. Example: start from Stopped returns false because Stopped is not listed, while
	 * prepare from Stopped returns true.
	 */
	public boolean isAllowed(AndroidMediaBackend backend) {
		if (backend.state == Error) {
			backend.recoverFromError();
		}
		return isValidState(backend.state);
	}
}
