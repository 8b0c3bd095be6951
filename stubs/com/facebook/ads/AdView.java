// Stand-in for the ad SDK (com.facebook.ads): a banner view that loads no ad and shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Loads nothing in this stub, unlike the Audience Network SDK, whose AdView requests a banner.
     */
    public void loadAd() {
    }
}
