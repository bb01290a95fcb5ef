/*
 * DisplayAd only adds fixed text to the container.
 */
package cn.waps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for the ad SDK's banner: fetches no ads; shows a short text in the ad bar. */
public class AdView {
	private TextView text;
	private LinearLayout container;

	public AdView(Context context, LinearLayout container) {
		this.text = new TextView(context);
		this.container = container;
	}

	public void DisplayAd() {
		text.setText("Ad bar (stand-in)");
		container.addView(text);
	}
}
