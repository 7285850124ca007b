package unnamed;

import android.media.MediaPlayer;

/**
 * Handles and responds to MediaPlayer events.
 */
class MediaPlayerListener 
		implements MediaPlayer.OnCompletionListener, 
			MediaPlayer.OnErrorListener,	
			MediaPlayer.OnSeekCompleteListener {

	final AndroidMediaBackend self;

	MediaPlayerListener(AndroidMediaBackend mediaBackend) {
		self = mediaBackend;
	}

	/**
	 * A callback for the MediaPlayer.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Callbacks from any player other than the backend's current one are ignored, so a
		// replaced player cannot change the state or send events.
		if (mp == self.mediaPlayer) {
			self.notifyState(PlayerState.PlaybackCompleted);		
			self.events.dispatch("endOfMedia", -1L);
		}
	}


	/**
	 * A callback for the MediaPlayer.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int how) {
		// For a player that is not current, this returns false, so MediaPlayer handles the error
		// itself and then calls its completion callback.
		boolean handled = false;
		if (mp == self.mediaPlayer) {
			self.setState(PlayerState.Error);
			self.reset();
			String text = self.errorText(what);
			self.events.dispatch("error", text);
			handled = true;
		}
		return handled;
	}

	/**
	 * A callback for the MediaPlayer.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mp == self.mediaPlayer) {
			self.seekHandler.onSeekDone();
		}
	}

}
