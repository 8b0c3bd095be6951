/*
 * Wraps the Audience Network ad SDK: initializeAds starts it with a context. loadBanner builds a
 * 50-high banner for the placement id from string resources, attaches it to the given container
 * and starts loading it.
 */
package com.obvitec.xvideozz.util;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.aritech.xvideozz.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

public class ActivityHelper {

    /**
     * Starts the ad SDK.
     */
    public static void initializeAds(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    /**
     * Puts a banner ad into the container and loads it.
     */
    public static void loadBanner(Activity activity, LinearLayout container) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_placement_id_banner),
                AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }
}
