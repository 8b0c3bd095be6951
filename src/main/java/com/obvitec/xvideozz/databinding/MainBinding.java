/*
 * Concrete data binding for the main screen layout. The static table maps each view id to a slot
 * from 1 to 19, and mapBindings fills a 20-slot array whose slot 0 is the root RelativeLayout. The
 * private constructor casts each slot and passes it to BaseMainBinding. The layout declares no
 * variables or observable fields, so a rebind only clears the dirty flag.
 */
package com.obvitec.xvideozz.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aritech.xvideozz.R;

public class MainBinding extends BaseMainBinding {
    /**
     * Null because the layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts  sIncludes    = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The numbers are slot indexes into the bindings array; slot 0 is left for the root
        // layout, which is read as bindings[0] below.
        sViewsWithIds.put(R.id.frameLayout, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.webview, 3);
        sViewsWithIds.put(R.id.relative_home, 4);
        sViewsWithIds.put(R.id.textView_Blink, 5);
        sViewsWithIds.put(R.id.editView_web, 6);
        sViewsWithIds.put(R.id.banner_container, 7);
        sViewsWithIds.put(R.id.below_banner, 8);
        sViewsWithIds.put(R.id.cardView_fk, 9);
        sViewsWithIds.put(R.id.cardView_itgm, 10);
        sViewsWithIds.put(R.id.above_banner, 11);
        sViewsWithIds.put(R.id.cardView_dmtn, 12);
        sViewsWithIds.put(R.id.cardView_rate, 13);
        sViewsWithIds.put(R.id.banner_container2, 14);
        sViewsWithIds.put(R.id.linear_footer, 15);
        sViewsWithIds.put(R.id.cardView_bookmark, 16);
        sViewsWithIds.put(R.id.cardView_download, 17);
        sViewsWithIds.put(R.id.cardView_history, 18);
        sViewsWithIds.put(R.id.fabDownload, 19);
    }
    /**
     * Starts with all bits set so the binding counts as dirty until the first executeBindings; the
     * constructor's invalidateAll then sets it to 1.
     */
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout rootLayout;

    public MainBinding(DataBindingComponent bindingComponent, View root) {
        // The size is 20: one slot for the root plus the 19 ids registered above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private MainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields. Each following cast pairs a slot with a
        // base parameter; for example, slot 11 (above_banner) becomes aboveBanner and slot 14
        // becomes bannerContainer2.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[11]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[8]
            , (CardView) bindings[16]
            , (CardView) bindings[12]
            , (CardView) bindings[17]
            , (CardView) bindings[9]
            , (CardView) bindings[18]
            , (CardView) bindings[10]
            , (CardView) bindings[13]
            , (EditText) bindings[6]
            , (FloatingActionButton) bindings[19]
            , (FrameLayout) bindings[1]
            , (LinearLayout) bindings[15]
            , (ProgressBar) bindings[2]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[5]
            , (WebView) bindings[3]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag that the root layout carried from inflation.
        this.rootLayout.setTag(null);
        // Ties this binding to the root view so that the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass of executeBindings.
        invalidateAll();
    }
    @Override protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so executing the bindings only marks them as
            // done.
            mDirtyFlags = 0;
        }
    }
    @Override public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from invalidateAll until the scheduled executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, because the layout declares no variables.
        return false;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields, no change can require a rebind.
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        // requestRebind schedules executeBindings, which sets the flag back to 0.
        requestRebind();
    }

}
