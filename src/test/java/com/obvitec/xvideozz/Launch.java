/*
 * Starts the app under Robolectric as a launcher would: it asks the package manager for this
 * package's launch intent, loads the activity class named by that intent's component, and runs it
 * through setup (create, start, resume), then prints its class name and title.
 */
package com.obvitec.xvideozz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, with Robolectric as its host: creates the activity that the manifest's
 * launcher intent names and takes it to resumed. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, and the next line then throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println(activity.getLocalClassName() + " resumed: " + activity.getTitle());
    }
}
