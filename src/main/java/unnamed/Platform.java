package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

/**
 * The static meeting point between the layer and the host Activity. The parts of the layer
 * register themselves here; the host Activity and its canvas view are the ones kept.
 */
public final class Platform
{
	private static AndroidBridgeActivity activity;
	private static View view;

	private Platform()
	{
	}

	public static void register(Object part)
	{
		if (part instanceof AndroidBridgeActivity)
			activity = (AndroidBridgeActivity) part;
		else if (part instanceof View)
			view = (View) part;
	}

	public static AndroidBridgeActivity getActivity()
	{
		return activity;
	}

	/** The view that hosts the canvas. */
	public static View getView()
	{
		return view;
	}

	/** The holder of the canvas surface, or null while there is no surface to draw on. */
	public static SurfaceHolder getSurfaceHolder()
	{
		return activity == null ? null : activity.getSurfaceHolder();
	}
}
