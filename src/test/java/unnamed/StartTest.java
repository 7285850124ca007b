package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	/** Launching the Activity starts the game, which opens on the news screen and draws it. */
	@Test
	public void launchDrawsTheNewsScreen() throws Exception
	{
		Phone phone = new Phone();
		phone.start();
		phone.run(2500);
		assertEquals(23, ((GameScreen) GameCanvas.instance).player.screenId);
		int[] pixels = phone.screen().pixels();
		// Counts pixels unlike the top-left one; more than 1000 of the 153,600 shows more than one
		// fill was drawn.
		int distinct = 0;
		for (int i = 1; i < pixels.length; i++)
			if (pixels[i] != pixels[0])
				distinct++;
		assertTrue("the screen stays blank", distinct > 1000);
		phone.stop();
	}
}
