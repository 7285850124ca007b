/*
 * Base class for the app's MIDlet on Android. It reads descriptor properties, registers with
 * Platform and starts MediaManager when constructed, and sends URL requests and exit to the
 * current Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.javaground.android.AndroidBridgeActivity;

import java.util.Map;

public abstract class MIDlet
{
	private Map properties;

	public MIDlet()
	{
		Platform.register(this);
		MediaManager.init(getAppProperty("MIDlet-Name"), getAppProperty("MIDlet-Version"));
	}

	public final void setProperties(Map properties)
	{
		this.properties = properties;
	}

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	public final String getAppProperty(String key)
	{
		if (key == null)
			throw new NullPointerException("The key must not be null");
		// If setProperties has not run before the first lookup, the map is fetched once from
		// AndroidBridgeActivity and kept.
		if (properties == null)
			properties = AndroidBridgeActivity.getAppProperties();
		return (String) properties.get(key);
	}

	public final boolean platformRequest(String url)
	{
		Activity activity = Platform.getActivity();
		if (activity != null)
		{
			Uri uri = Uri.parse(url);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		// Returns false whether or not an activity was started.
		return false;
	}

	public final void exitMidlet()
	{
		Activity activity = Platform.getActivity();
		if (activity != null)
			activity.finish();
	}
}
