/*
 * Drives touch handling directly on a canvas whose update and paint do nothing. Pointer presses go
 * through the registered touch areas into key state and into the MouseInput queue. Key state
 * becomes visible to isKeyHeld only after swapKeyState, so each test swaps before it asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touch areas and the pointer queue, on a canvas whose loop is never shown. */
@RunWith(RobolectricTestRunner.class)
public class TouchTest
{
	/**
	 * Static, so the canvas and its registered view are built once and shared by every test in the
	 * class.
	 */
	private static GameCanvas canvas;

	@Before
	public void setUp()
	{
		if (canvas == null)
		{
			View view = new View(RuntimeEnvironment.getApplication());
			view.layout(0, 0, 320, 480);
			Platform.register(view);
			canvas = new GameCanvas(null)
			{
				@Override
				public void onUpdate()
				{
				}

				@Override
				public void paint(Graphics g)
				{
				}
			};
		}
		// Resets the shared dispatcher, queue and keys. Clearing and then swapping twice means no
		// key pressed in an earlier test is still held when this one begins.
		canvas.setSize(0, 0);
		EventDispatcher.init();
		MouseInput.init();
		MouseInput.setEnabled(true);
		MouseInput.clearQueue();
		canvas.clearKeys();
		canvas.swapKeyState();
		canvas.swapKeyState();
	}

	@Test
	public void aTapOnAnAreaIsSeenOnceAsItsKey()
	{
		// The area spans x 100 to 150 and y 200 to 240, so (120, 220) falls inside it.
		EventDispatcher.add(Button.create((byte) 17, 100, 200, 50, 40));
		canvas.onPointerPressed(120, 220);
		canvas.onPointerReleased(120, 220);
		canvas.swapKeyState();
		assertTrue(canvas.isKeyHeld((byte) 17));
		assertTrue(MouseInput.pollEvent());
		assertEquals(1, MouseInput.getCurrentButton());

		// The screen consumes the press, as GameScreen.handleInput does.
		canvas.clearKeys();
		canvas.swapKeyState();
		assertFalse(canvas.isKeyHeld((byte) 17));
	}

	@Test
	public void aTapOutsideEveryAreaOrOnAnotherTypeOfAreaPressesNothing()
	{
		EventDispatcher.add(Button.create((byte) 17, 100, 200, 50, 40));
		EventDispatcher.add(Button.create((byte) 18, 0, 0, 50, 40));
		EventDispatcher.reset((byte) 0);
		// (10, 10) lies inside area 18; (150, 200) sits on the right edge of area 17, at x 100
		// plus width 50.
		canvas.onPointerPressed(10, 10);
		canvas.onPointerReleased(10, 10);
		canvas.onPointerPressed(150, 200);
		canvas.onPointerReleased(150, 200);
		canvas.swapKeyState();
		assertFalse(canvas.isKeyHeld((byte) 17));
		assertFalse(canvas.isKeyHeld((byte) 18));
	}

	@Test
	public void theQueueKeepsPressReleasePairs()
	{
		// A release with nothing pressed is dropped; a second press first releases the first.
		MouseInput.dispatch((byte) 0, 5, 5, (byte) 3, 0);
		MouseInput.dispatch((byte) 0, 10, 10, (byte) 1, 0);
		MouseInput.dispatch((byte) 0, 20, 20, (byte) 1, 0);
		MouseInput.dispatch((byte) 0, 20, 20, (byte) 3, 0);
		// Button and x pairs, where 1 is a press and 3 a release. The press at 10 is followed by
		// the release that the second press inserts, then the press and release at 20.
		int[] expected = { 1, 10, 3, 10, 1, 20, 3, 20 };
		for (int i = 0; i < expected.length; i += 2)
		{
			assertTrue(MouseInput.pollEvent());
			assertEquals(expected[i], MouseInput.getCurrentButton());
			assertEquals(expected[i + 1], MouseInput.getCurrentX());
		}
		assertFalse(MouseInput.pollEvent());

		// A full queue drops its oldest press and release together.
		for (int i = 0; i < 11; i++)
		{
			// Eleven press and release pairs. The test expects only the pair at x 0 to be dropped,
			// so the first event polled is the press at x 1.
			MouseInput.dispatch((byte) 0, i, 0, (byte) 1, 0);
			MouseInput.dispatch((byte) 0, i, 0, (byte) 3, 0);
		}
		assertTrue(MouseInput.pollEvent());
		assertEquals(1, MouseInput.getCurrentButton());
		assertEquals(1, MouseInput.getCurrentX());
	}
}
