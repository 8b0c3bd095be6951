/*
 * Abstract data-binding base for the main screen layout. Its constructor receives the root view
 * and every view in the layout that has an id. Of these view arguments it keeps only
 * bannerContainer2, as a public final field; the others are accepted but not stored.
 */
package com.obvitec.xvideozz.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseMainBinding extends ViewDataBinding {
    // views
    public final LinearLayout bannerContainer2;

    /**
     * The parameter order must match the order in which MainBinding passes its bindings array
     * slots.
     */
    protected BaseMainBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, LinearLayout aboveBanner, LinearLayout bannerContainer, LinearLayout bannerContainer2, LinearLayout belowBanner, CardView cardViewBookmark, CardView cardViewDmtn, CardView cardViewDownload, CardView cardViewFk, CardView cardViewHistory, CardView cardViewItgm, CardView cardViewRate, EditText editViewWeb, FloatingActionButton fabDownload, FrameLayout frameLayout, LinearLayout linearFooter, ProgressBar progressBar, RelativeLayout relativeHome, TextView textViewBlink, WebView webview) {
        super(bindingComponent, root, localFieldCount);
        this.bannerContainer2 = bannerContainer2;
    }

}
