package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.javaground.android.AndroidBridgeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import unnamed.GameCanvas;
import unnamed.Platform;

/**
 * Stands in for the phone. It starts the game's launcher Activity under Robolectric on a 320x480
 * screen, gives it a drawing surface, plays a script of player actions and saves what the screen
 * shows as PNG files. It prints what a phone shows outside the canvas: the Intents started, the
 * vibrations, the sounds started and stopped, and the Activity finishing. It reads or sets no game
 * state. Run it with -Dscript=FILE and -Dout=FOLDER (see README). Script lines, one action each:
 * wait MS, tap X Y, drag X1 Y1 X2 Y2, key CODE (an Android key code), shot NAME, pause, resume,
 * back, restart (the app is closed and launched again; its files stay); '#' starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone
{
	static final int WIDTH = 320;
	static final int HEIGHT = 480;

	private ActivityController<AndroidBridgeActivity> controller;
	private ScreenSurface screen;
	private final List<MediaPlayer> players = new ArrayList<>();
	private final List<Boolean> playing = new ArrayList<>();
	private int vibrations;
	private boolean finished;

	@Test
	public void play() throws Exception
	{
		String script = System.getProperty("script");
		File out = new File(System.getProperty("out", "target/shots"));
		out.mkdirs();
		start();
		for (String line : Files.readAllLines(new File(script).toPath()))
		{
			line = line.replaceAll("#.*", "").trim();
			if (line.isEmpty())
				continue;
			System.out.println("> " + line);
			String[] w = line.split("\\s+");
			switch (w[0])
			{
			case "wait":
				run(Integer.parseInt(w[1]));
				break;
			case "tap":
				tap(num(w[1]), num(w[2]));
				break;
			case "drag":
				drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]));
				break;
			case "key":
				key(Integer.parseInt(w[1]));
				break;
			case "back":
				key(KeyEvent.KEYCODE_BACK);
				break;
			case "shot":
				File file = new File(out, w[1] + ".png");
				screen.save(file);
				System.out.println("shot " + file);
				break;
			case "pause":
				pause();
				break;
			case "resume":
				resume();
				break;
			case "restart":
				stop();
				start();
				break;
			default:
				throw new IllegalArgumentException("unknown script line: " + line);
			}
		}
		stop();
	}

	/** Closes the app as a phone would, and waits for the game loop to end. */
	public void stop() throws InterruptedException
	{
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
		Thread loop = GameCanvas.getLoopThread();
		if (loop != null)
			loop.join(5000);
	}

	/** The app goes to the background, as when another app comes to the front. */
	public void pause()
	{
		controller.pause();
		run(100);
	}

	/** The app comes back to the front. */
	public void resume()
	{
		controller.resume();
		run(100);
	}

	/** Launches the Activity, then gives it the screen's surface as a phone's window would. */
	public void start()
	{
		finished = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			playing.add(false);
		});
		controller = Robolectric.buildActivity(AndroidBridgeActivity.class).setup();
		screen = new ScreenSurface(WIDTH, HEIGHT);
		SurfaceView view = (SurfaceView) Platform.getView();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(screen);
			callback.surfaceChanged(screen, PixelFormat.RGB_565, WIDTH, HEIGHT);
		}
		run(100);
	}

	/** Lets the game run for ms milliseconds of real time while the main thread keeps working. */
	public void run(int ms)
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			report();
		}
		while (System.currentTimeMillis() < end);
	}

	/** Prints what the phone shows outside the canvas since the last report. */
	void report()
	{
		AndroidBridgeActivity activity = controller.get();
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			System.out.println("intent " + intent.getAction() + " " + intent.getData());
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE));
		if (vibrator.isVibrating() && vibrations == 0)
		{
			System.out.println("vibrate " + vibrator.getMilliseconds() + " ms");
			vibrations = 1;
		}
		else if (!vibrator.isVibrating())
			vibrations = 0;
		for (int i = 0; i < players.size(); i++)
		{
			boolean now;
			try
			{
				now = players.get(i).isPlaying();
			}
			catch (IllegalStateException e)
			{
				now = false;
			}
			if (now != playing.get(i))
			{
				System.out.println((now ? "sound start " : "sound stop ") + describe(shadowOf(players.get(i)).getDataSource()));
				playing.set(i, now);
			}
		}
		if (activity.isFinishing() && !finished)
		{
			System.out.println("activity finishing");
			finished = true;
		}
	}

	/** The media's name: the raw resource's name, or the path. */
	String describe(DataSource source)
	{
		try
		{
			java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			String path = (String) field.get(source);
			if (path.startsWith("android.resource://"))
				return controller.get().getResources().getResourceEntryName(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
			return path;
		}
		catch (Exception e)
		{
			return String.valueOf(source);
		}
	}

	public void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(80);
		touch(MotionEvent.ACTION_UP, x, y);
		run(80);
	}

	public ScreenSurface screen()
	{
		return screen;
	}

	void touch(int action, int x, int y)
	{
		// As a phone hands touches over in step with the display, the touch goes in while a frame
		// is being put on the screen (at most 50 ms of waiting), not at any moment of the game's
		// frame: a press that lands between the game's key swap and its event poll is dropped.
		for (long end = System.currentTimeMillis() + 50; !screen.lock.isLocked() && System.currentTimeMillis() < end;)
			Thread.onSpinWait();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		Platform.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	public void drag(int x1, int y1, int x2, int y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		run(40);
		// The panel samples every 10 ms; Android hands the samples of 40 ms over in one event.
		for (int i = 1; i <= 8; i++)
		{
			long now = SystemClock.uptimeMillis();
			MotionEvent event = null;
			for (int k = i * 4 - 3; k <= i * 4; k++)
			{
				float x = x1 + (x2 - x1) * k / 32f;
				float y = y1 + (y2 - y1) * k / 32f;
				if (event == null)
					event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0);
				else
					event.addBatch(now, x, y, 1, 1, 0);
			}
			Platform.getView().dispatchTouchEvent(event);
			event.recycle();
			run(40);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(80);
	}

	public void key(int code)
	{
		AndroidBridgeActivity activity = controller.get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(80);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(80);
	}

	private static int num(String s)
	{
		return Integer.parseInt(s);
	}

	/** The phone's screen: a surface holder whose canvas draws into a bitmap that can be saved. */
	public static class ScreenSurface implements SurfaceHolder
	{
		private final Bitmap bitmap;
		private final ReentrantLock lock = new ReentrantLock();

		public ScreenSurface(int width, int height)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		/** The screen's pixels, read between two frames. */
		public int[] pixels()
		{
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] argb = new int[w * h];
			lock.lock();
			try
			{
				bitmap.getPixels(argb, 0, w, 0, 0, w, h);
			}
			finally
			{
				lock.unlock();
			}
			return argb;
		}

		public void save(File file) throws Exception
		{
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] argb = pixels();
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, w, h, argb, 0, w);
			ImageIO.write(image, "png", file);
		}

		@Override
		public Canvas lockCanvas()
		{
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty)
		{
			lock.lock();
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			lock.unlock();
		}

		@Override
		public void addCallback(Callback callback)
		{
		}

		@Override
		public void removeCallback(Callback callback)
		{
		}

		@Override
		public boolean isCreating()
		{
			return false;
		}

		@Override
		public void setType(int type)
		{
		}

		@Override
		public void setFixedSize(int width, int height)
		{
		}

		@Override
		public void setSizeFromLayout()
		{
		}

		@Override
		public void setFormat(int format)
		{
		}

		@Override
		public void setKeepScreenOn(boolean screenOn)
		{
		}

		@Override
		public Rect getSurfaceFrame()
		{
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface()
		{
			return null;
		}
	}
}
