/*
 * Drives the app as a device would: the manifest's launcher activity is built, then the activity
 * it starts, then an unlock broadcast is sent and each posted notification is printed with what
 * its tap opens. Classes are loaded by name from the intents, so the run follows whatever the
 * manifest and launcher pick.
 */
package com.lorvelia.sdklite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start with Robolectric as its Android host: launch, then an unlock. Not a test; the
 * README runs it with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // Robolectric only records the started intent, so the next activity is built by hand from
        // it.
        Intent next = shadowOf(main).getNextStartedActivity();
        Class<? extends Activity> unity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity up = Robolectric.buildActivity(unity, next).setup().get();
        System.out.println("launched " + launcher.getName() + " (finishing: " + main.isFinishing() + "); came up: " + up.getClass().getName());

        // Reaches the unlock receiver registered at app start; the wait below idles the main
        // looper for up to ten seconds until the post appears.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        System.out.println("sent " + Intent.ACTION_USER_PRESENT);
        for (Notification posted : Host.awaitNotifications(1)) {
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + posted.extras.getString(Notification.EXTRA_TEXT) + " | channel " + posted.getChannelId()
                    + " | opens " + tap.getComponent().getClassName() + " item_id=" + tap.getStringExtra("item_id")
                    + " source=" + tap.getStringExtra("source"));
        }
    }
}
