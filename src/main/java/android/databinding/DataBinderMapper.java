// What a data binding build generates: maps the app's binding layouts to their binding classes.
package android.databinding;

import android.view.View;

import com.aritech.xvideozz.R;
import com.obvitec.xvideozz.databinding.MainBinding;

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    /**
     * Builds MainBinding only when the layout id is activity_main and the root view also carries
     * the tag layout/activity_main_0; any other layout or tag gives null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(view.getTag())) {
            return new MainBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * Layouts with several root views are never bound here, because the array form always returns
     * null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // 0 means the tag names no known layout.
        return "layout/activity_main_0".equals(tag) ? R.layout.activity_main : 0;
    }

    String convertBrIdToString(int id) {
        // Only id 0 has a name, _all; every other id maps to null.
        return id == 0 ? "_all" : null;
    }
}
