/*
 * Runs once on a Timer to advance an ad request by adView.responseStage: stage 0 sends a request
 * sized to the canvas, stage 1 fetches adUrl, and errors are ignored.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

class AdRefreshTask extends TimerTask
{

	final GameScreen adView;
	final Timer timer;

	AdRefreshTask(GameScreen adview, Timer timer)
	{
		super();
		adView = adview;
		this.timer = timer;
	}

	@Override
	public void run()
	{

		try
		{

			if (adView.responseStage == 0)
			{
				String url = "http://m2m1.inner-active.com/simpleM2M/clientRequestHtmlAd?aid=YOUR_APP_ID&v=Sm2m-1.5.1&w=" + adView.getCanvasWidth() + "&h=" + adView.getCanvasHeight();
				adView.sendGetRequest(url);
			}
			// Not else-if, so a stage 0 request that sets stage 1 continues here in the same run.
			if (adView.responseStage == 1)
			{
				adView.sendGetRequest(adView.adUrl);
			}
		}
		catch (Throwable t)
		{
		}
		// The task runs once, so its Timer's thread ends here.
		timer.cancel();
	}
}
