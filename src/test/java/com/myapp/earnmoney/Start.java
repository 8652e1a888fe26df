package com.myapp.earnmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start: the manifest's launcher under Robolectric, served by the rewards server's stand-in,
// printing what its screen shows once the data is in. Run by the README's start command, not by the tests.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Host.serve();
        Context app = RuntimeEnvironment.getApplication();
        // The screen comes from the manifest's launcher entry, not a fixed class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Assumes the launcher's layout has tv_coin, filled once data arrives.
        Host.waitFor(() -> Host.text(activity, R.id.tv_coin).length() > 0);
        print((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first. getResourceEntryName throws for a view with no id, so every
     * TextView shown needs one.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                print((ViewGroup) view);
            } else if (view instanceof TextView) {
                System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
            }
        }
    }
}
