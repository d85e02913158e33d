package com.lorvelia.sdklite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Robolectric's part as the app's host, shared by the tests and the start example. */
final class Host {
    /** Runs the main looper until count notifications are posted, or ten seconds have passed. */
    static List<Notification> awaitNotifications(int count) throws InterruptedException {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + 10_000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(manager).size() < count && System.currentTimeMillis() < end);
        return shadowOf(manager).getAllNotifications();
    }

    /** Runs send, waits for the notification it posts, and clears it away for the next one. */
    static Notification postedBy(Runnable send) throws InterruptedException {
        send.run();
        Notification posted = awaitNotifications(1).get(0);
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        return posted;
    }

    /**
     * UnlockReceiver registers once a process, while Robolectric creates an application for each
     * test in one JVM: after a test, the flag is cleared as a new process would have it.
     */
    static void endProcess() throws ReflectiveOperationException {
        Field started = UnlockReceiver.class.getDeclaredField("sHasStart");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }
}
