package unnamed;

import android.content.Context;
import android.os.Vibrator;

import com.javaground.android.AndroidBridgeActivity;

/**
 * This class handles the interaction between the runtime and the device's display.
 */
public class DisplayManager {
	/**
	 * This is the one shared instance, and it is rebuilt whenever a different MIDlet asks for
	 * it.
	 */
	private static DisplayManager self;
	private MIDlet host;
	private Screen screen;
	private Dialog dialog;
	
	private DisplayManager() {
		Platform.register(this);
	}

    /**
     * Obtain an instance of the display.
     */
	public static DisplayManager getInstance(MIDlet app) {
		// A request from another host discards the old instance, so the manager only ever serves
		// the most recent MIDlet.
		if (self != null) {
			if (self.getHost() != app) {
				self = null;
			}
		}
		if (self == null) {
			self = new DisplayManager();
			self.setHost(app);
		}
		return self;
	}

	/**
	 * Return a reference to the host application.
	 */
	private MIDlet getHost() {
		return host;
	}

    /**
     * Inform the device to show the specified Screen.
     */
	public void show(Displayable next) {
		if (next instanceof Screen) {
			// Any open dialog is hidden and dropped before a Screen is shown.
			if (dialog != null) {
				dialog.hide();
				dialog = null;
			}
			Screen nextScreen = (Screen) next;
			// Only the first Screen shown is stored and attached to the activity. After that,
			// onShow is called on the stored screen.
			if (screen == null) {
				screen = nextScreen;
				AndroidBridgeActivity activity = Platform.getActivity();
				activity.setScreen(nextScreen);
				activity.setContentView(Platform.getView());
			} else {
				screen.onShow();
			}
		} else {
			// Anything that is not a Screen is cast to Dialog. The current screen is told it is
			// hidden before the dialog appears.
			if (screen != null) {
				screen.onHide();
			}
			dialog = (Dialog) next;
			dialog.show();
		}
	}

	public void setHost(MIDlet app) {
		host = app;
	}

	/**
	 * Vibrates the device for the given time in milliseconds. If time is 0, stops vibrating.
	 * 
	 * @param time vibration time in milliseconds, or 0 to stop
	 * @return whether a vibrator was available and the request was passed to it
	 */
	public boolean vibrate(int time) {
		boolean returnValue;
		// Any failure is printed and reported as false instead of being thrown to the caller.
		try
		{
			AndroidBridgeActivity activity = Platform.getActivity();
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

			if (vibrator == null) {
				returnValue = false;
			}
			else {
				// A time of zero cancels any vibration that is running instead of starting a new
				// one.
				if (time == 0) {
					vibrator.cancel();
				} else {
					vibrator.vibrate(time);
				}
				returnValue = true;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			returnValue = false;
		}
		return returnValue;
	}

}
