// Stand-in for the Facebook ad SDK, which no registry serves.
// The banner is a plain grey view with the word "Ad".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, String placementId, AdSize size)
	{
		super(context);
		setBackgroundColor(Color.GRAY);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setHeight((int)(size.height * context.getResources().getDisplayMetrics().density));
	}

	public void loadAd() { setText("Ad"); }
	public void destroy() { ((ViewGroup)getParent()).removeView(this); }
}
