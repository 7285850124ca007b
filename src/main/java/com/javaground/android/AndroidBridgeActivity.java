package com.javaground.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import unnamed.MIDlet;
import unnamed.Platform;
import unnamed.Screen;
import unnamed.ScreenEvents;

/**
 * The app's start: the launcher Activity that hosts the game's MIDlet. It reads the app properties
 * (the JAD keys) from /app.properties, creates the MIDlet named by MIDlet-1, passes resume, pause
 * and destroy on as startApp, pauseApp and destroyApp, hosts the canvas surface and forwards
 * touches, keys and size changes to the shown Screen.
 */
public class AndroidBridgeActivity extends Activity implements SurfaceHolder.Callback, View.OnTouchListener
{
	private static Properties appProperties;

	private SurfaceView view;
	private SurfaceHolder surfaceHolder;
	private Screen screen;
	private MIDlet midlet;

	public static synchronized Map getAppProperties()
	{
		if (appProperties == null)
		{
			appProperties = new Properties();
			try
			{
				InputStream in = AndroidBridgeActivity.class.getResourceAsStream("/app.properties");
				appProperties.load(in);
				in.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return appProperties;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Platform.register(this);
		view = new SurfaceView(this);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.getHolder().addCallback(this);
		Platform.register(view);
		// MIDlet-1 is "name, icon, class" as in a JAD file.
		String[] midletEntry = ((String) getAppProperties().get("MIDlet-1")).split(",");
		try
		{
			midlet = (MIDlet) Class.forName(midletEntry[2].trim()).newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		midlet.startApp();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		midlet.pauseApp();
	}

	@Override
	protected void onDestroy()
	{
		midlet.destroyApp(true);
		super.onDestroy();
	}

	/**
	 * Attaches the screen that receives the input and size events, and tells it that it is shown;
	 * later resumes show it again through the MIDlet's startApp.
	 */
	public void setScreen(Screen next)
	{
		screen = next;
		view.setOnTouchListener(this);
		ScreenEvents.sendShow(screen);
	}

	public void showKeypad()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public SurfaceHolder getSurfaceHolder()
	{
		return surfaceHolder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		surfaceHolder = holder;
		ScreenEvents.sendSizeChanged(screen, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceHolder = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			ScreenEvents.sendPointerPressed(screen, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Android hands several samples over in one event; a J2ME phone reported each one.
			for (int h = 0; h < event.getHistorySize(); h++)
				ScreenEvents.sendPointerDragged(screen, (int) event.getHistoricalX(h), (int) event.getHistoricalY(h));
			ScreenEvents.sendPointerDragged(screen, x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			ScreenEvents.sendPointerReleased(screen, x, y);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (screen == null)
			return super.onKeyDown(keyCode, event);
		ScreenEvents.sendKeyPressed(screen, midpKey(keyCode, event));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (screen == null)
			return super.onKeyUp(keyCode, event);
		ScreenEvents.sendKeyReleased(screen, midpKey(keyCode, event));
		return true;
	}

	/**
	 * The MIDP key code of an Android key: digits, '*' and '#' keep their characters, the d-pad
	 * gives the game keys -1 to -5, menu the left soft key -6 and back the right soft key -7.
	 */
	private static int midpKey(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
			return -7;
		default:
			return event.getUnicodeChar();
		}
	}
}
