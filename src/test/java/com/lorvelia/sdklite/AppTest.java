/*
 * Runs the app under Robolectric and checks its start-up wiring: the notification channel, a
 * single unlock receiver, UnityMain handing off to StoriUnityPlayerActivity unless one is already
 * held in SatoriApplication.mUnityActivity, and the local pushes each unlock posts in turn.
 * Host.postedBy reads each post and cancels it, so the next wait sees only the new one.
 */
package com.lorvelia.sdklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.unity3d.player.UnityMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric gives each test its own application, which the first test expects to be a
     * SatoriApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears UnlockReceiver's once-a-process flag so the next test's application registers its
     * receiver again.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        Host.endProcess();
    }

    @Test
    public void appStartsWithChannelAndOneUnlockReceiver() {
        assertTrue(app instanceof SatoriApplication);
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("lumberzoooo1");
        assertEquals("lumber zoo", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_MAX, channel.getImportance());
        // A second start after the one made at app start must not register again, so exactly one
        // ACTION_USER_PRESENT receiver is expected.
        UnlockReceiver.start(app);
        long receivers = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)).count();
        assertEquals(1, receivers);
    }

    @Test
    public void unityMainStartsTheUnityActivityAndFinishes() {
        UnityMain main = Robolectric.buildActivity(UnityMain.class).setup().get();
        // setup() runs create, start and resume; the shadow records the started intent without
        // launching it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StoriUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void heldUnityActivityKeepsUnityMainFromStartingAnotherUntilDestroyed() {
        // Creating the Unity activity stores it in SatoriApplication.mUnityActivity, so UnityMain
        // must start nothing yet still finish, and destroying it clears the field.
        ActivityController<StoriUnityPlayerActivity> unity = Robolectric.buildActivity(StoriUnityPlayerActivity.class).setup();
        assertSame(unity.get(), SatoriApplication.mUnityActivity);
        UnityMain main = Robolectric.buildActivity(UnityMain.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
        unity.destroy();
        assertNull(SatoriApplication.mUnityActivity);
    }

    @Test
    public void eachUnlockPostsTheNextLocalPush() throws InterruptedException {
        // The first unlock posts entry 0 of the local_push arrays, because an unset next_index
        // reads as 0; the second posts entry 1.
        Notification first = Host.postedBy(() -> app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)));
        assertEquals("Your zoo misses you", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The animals are hungry. Come back and feed them!", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("lumberzoooo1", first.getChannelId());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(StoriUnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("feed_animals", tap.getStringExtra("item_id"));
        assertEquals("local", tap.getStringExtra("source"));

        Notification second = Host.postedBy(() -> app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)));
        assertEquals("Fresh logs are ready", second.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void localPushesWrapAround() throws InterruptedException {
        // Four sends over three entries give indexes 0, 1, 2, then (2 + 1) % 3 = 0, so the fourth
        // title repeats the first.
        String[] titles = new String[4];
        for (int i = 0; i < titles.length; i++) {
            Notification posted = Host.postedBy(() -> NotificationServiceExtension.sendPushLocal(true, app));
            titles[i] = posted.extras.getString(Notification.EXTRA_TITLE);
        }
        assertEquals("A new animal is waiting", titles[2]);
        assertEquals(titles[0], titles[3]);
    }

    @Test
    public void otherBroadcastsPostNothing() throws InterruptedException {
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // The sleep leaves time for any delayed post; awaitNotifications(0) still idles the looper
        // once, since its do-while body runs before the count check.
        Thread.sleep(2500);
        assertTrue(Host.awaitNotifications(0).isEmpty());
    }
}
