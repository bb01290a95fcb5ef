/*
 * Each call only shows a toast; nothing is fetched.
 */
package cn.waps;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the ad SDK's AppConnect: fetches no ads; each call shows a toast so it can be seen. */
public class AppConnect {
	private Context context;

	private AppConnect(Context context) {
		this.context = context;
	}

	public static AppConnect getInstance(Context context) {
		return new AppConnect(context);
	}

	public void showPopAd(Context context) {
		Toast.makeText(context, "Pop-up ad (stand-in)", Toast.LENGTH_SHORT).show();
	}

	public void showFeedback() {
		Toast.makeText(context, "Feedback (stand-in)", Toast.LENGTH_SHORT).show();
	}
}
