/*
 * Starts the app under Robolectric the way a launcher would and reports what appears on screen.
 * launch finds the launcher activity through the package's launch intent, runs it up to visible
 * and drains the main looper; MainActivityTest starts every test with it. The start test sets a
 * default config URL when none is given. It then prints each fragment's visibility and walks the
 * view tree to print every shown text.
 */
package com.veldavex.ifastmsg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, which Android plays on a device: starts the manifest's launcher activity and
 * prints what the screen shows. The README's start command runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The controller built for the launcher class is cast unchecked, so get() throws
     * ClassCastException if the manifest names another activity.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = (ActivityController<MainActivity>)
                Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup();
        // Runs what the activity posted during setup before anyone inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws ClassNotFoundException {
        // A URL set from outside is kept; otherwise the stubs' sample config is used, relative to
        // the working directory.
        if (System.getProperty(OnlineConfigAgent.URL_PROPERTY) == null) {
            System.setProperty(OnlineConfigAgent.URL_PROPERTY, new File("stubs/onlineconfig.json").toURI().toString());
        }
        MainActivity activity = launch().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println(fragment.getClass().getSimpleName() + (fragment.isVisible() ? ": shown" : ": hidden"));
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Buttons are TextViews too, so their labels print as well.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && view.isShown() && ((View) view.getParent()).getId() == R.id.main_container) {
            System.out.println("[default image bg_default: tap it to enter a nickname]");
        }
        // Visits the children depth-first, so texts print in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
