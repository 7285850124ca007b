/*
 * Drives the packed sound "menu_music" from the player API down to Robolectric's MediaPlayer
 * shadow, checking the J2ME states (0, 200, 300, 400) that the layer reports along the way. track
 * builds a prefetched player. mp reads the backend's current MediaPlayer, and play advances the
 * main looper so that playback and completion callbacks arrive. The tests cover one play and a
 * loop, calls refused in the wrong state, recovery from a media error, and PlayerManager's music
 * switch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.javaground.android.AndroidBridgeActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the packed sounds through MediaManager, PlayerBase and AndroidMediaBackend on Robolectric's
 * MediaPlayer, which here rejects (throws on) every call made in a state it does not allow.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Before
	public void setUp() {
		// create only: the MIDlet is made, but startApp (and with it the game) waits for onResume.
		Robolectric.buildActivity(AndroidBridgeActivity.class).create().get();
		// Every source reports a 1000 ms duration. A single play therefore ends within play(1500),
		// and a loop runs more than two passes in play(2500).
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Replacement MediaPlayers made by recoverFromError get ASSERT behaviour as well, so any
		// call that reaches a MediaPlayer in a wrong state fails the test.
		ShadowMediaPlayer.setCreateListener((mp, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
	}

	/**
	 * The loop count is set before prefetch, and the player returned is in state 300.
	 */
	private static MediaPlayerImpl track(int loops) {
		MediaPlayerImpl p = (MediaPlayerImpl) MediaManager.createPlayer("apk://menu_music.wav");
		p.realize();
		p.setLoopCount(loops);
		p.prefetch();
		return p;
	}

	/**
	 * This is read again on each use because recovery swaps in a new MediaPlayer.
	 */
	private static MediaPlayer mp(MediaPlayerImpl p) {
		return p.engine.mediaPlayer;
	}

	private static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void trackPlaysLoopsAndStops() {
		MediaPlayerImpl once = track(1);
		assertEquals(300, once.getState());
		// The raw resource is opened as an android.resource Uri that ends in its resource id.
		assertTrue(shadowOf(mp(once)).getSourceUri().toString().endsWith("/" + unnamed.app.R.raw.menu_music));
		once.start();
		assertEquals(400, once.getState());
		assertTrue(mp(once).isPlaying());
		play(1500);
		assertEquals("a single play ends", 300, once.getState());

		MediaPlayerImpl loop = track(-1);
		loop.start();
		assertTrue(mp(loop).isLooping());
		play(2500);
		assertEquals("a loop keeps playing", 400, loop.getState());
		assertTrue(mp(loop).isPlaying());
		loop.stop();
		assertEquals(300, loop.getState());
		assertFalse(mp(loop).isPlaying());
		loop.close();
		assertEquals(0, loop.getState());
	}

	@Test
	public void disallowedCallsLeaveTheStateAlone() {
		MediaPlayerImpl p = track(1);
		// pause is not allowed from Prepared, so it never reaches the MediaPlayer and the state
		// stays Prepared.
		p.engine.pause();
		assertEquals(PlayerState.Prepared, p.engine.state);
		p.close();
		// After close, start, seekTo and pause are all refused, and the state stays End.
		p.start();
		p.engine.seekTo(0);
		p.engine.pause();
		assertEquals(PlayerState.End, p.engine.state);
		assertEquals(0, p.getState());
	}

	@Test
	public void errorRecoversOnNextStart() {
		MediaPlayerImpl p = track(-1);
		p.start();
		MediaPlayer failed = mp(p);
		shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		// After the server-died error, the player reports realized (200) until it is started
		// again.
		assertEquals(200, p.getState());
		p.setMediaTime(0L);
		p.start();
		// The next start replaces the failed MediaPlayer and prepares it again, and the test
		// checks that looping still holds.
		assertNotSame(failed, mp(p));
		assertEquals(400, p.getState());
		assertTrue(mp(p).isPlaying());
		assertTrue(mp(p).isLooping());
	}

	/** The owner PlayerManager needs; its loop thread waits for a show that never comes here. */
	static class Owner extends GameCanvas {
		Owner() {
			super(null);
		}

		public void onUpdate() {
		}

		public void paint(Graphics g) {
		}
	}

	@Test
	public void musicOnStartsTheTrackOffStopsIt() throws Exception {
		PlayerManager pm = new PlayerManager(new Owner(), 6);
		// As load does for a sound named in the pack: entry 0 plays apk://menu_music, looping (-1).
		pm.playNamed(0, 1, (byte) 1, "menu_music", -1, 0);
		pm.play(0, 0);
		// run is called on the test thread after each play, and isActive is only checked after
		// that.
		pm.run();
		assertTrue(pm.isActive(0));
		pm.setEnabled(false);
		// Disabling stops the active track, and a play made while disabled stays silent.
		assertFalse(pm.isActive(0));
		pm.play(0, 0);
		pm.run();
		assertFalse("music off keeps it silent", pm.isActive(0));
		pm.setEnabled(true);
		pm.play(0, 0);
		pm.run();
		assertTrue(pm.isActive(0));
		play(3000);
		assertTrue("the music loops", pm.isActive(0));
	}
}
