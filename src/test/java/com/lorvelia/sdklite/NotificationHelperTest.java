/*
 * Checks NotificationHelper's send methods under Robolectric by reading back each posted
 * notification: title, text, channel, big picture, custom RemoteViews layouts and the extras of
 * the intent a tap starts. The analytics event from sendNotification is read from ShadowLog. The
 * download path runs against a local HttpServer that serves the app icon PNG.
 */
package com.lorvelia.sdklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationHelper helper = new NotificationHelper(app);
    /**
     * A 30 by 20 bitmap, so a posted picture 30 pixels wide is known to be this one.
     */
    private final Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

    @After
    public void endProcess() throws ReflectiveOperationException {
        Host.endProcess();
    }

    /**
     * Looks resources up by name at run time; getIdentifier returns 0 when no such resource
     * exists.
     */
    private int id(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private String text(View view, String idName) {
        return ((TextView) view.findViewById(id(idName, "id"))).getText().toString();
    }

    /**
     * Returns null when the notification carries no big picture.
     */
    private static Bitmap picture(Notification posted) {
        return posted.extras.getParcelable(Notification.EXTRA_PICTURE);
    }

    @Test
    public void sendNotificationPostsOnTheAppChannelAndLogsTheShow() throws InterruptedException {
        Notification posted = Host.postedBy(() -> helper.sendNotification("Title", "Message", picture, "item7", "push", app));
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("lumberzoooo1", posted.getChannelId());
        assertEquals(30, picture(posted).getWidth());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(StoriUnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("item7", tap.getStringExtra("item_id"));
        assertEquals("push", tap.getStringExtra("source"));
        // FirebaseAnalytics.logEvent logs the event name, a space and the params Bundle under this
        // tag, so the message is matched by prefix and by key=value pairs.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(1, events.size());
        assertTrue(events.get(0).msg.startsWith("w_tuisong_show "));
        assertTrue(events.get(0).msg.contains("item_id=item7"));
        assertTrue(events.get(0).msg.contains("source=push"));
    }

    @Test
    public void nullItemIdPostsAndLogsNothing() throws InterruptedException {
        // A null item id must stop both the post and the show event.
        helper.sendNotification("Title", "Message", null, null, "push", app);
        assertTrue(Host.awaitNotifications(0).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void sendNotificationDiyUsesTheCustomLayouts() throws InterruptedException {
        Notification withPicture = Host.postedBy(() -> helper.sendNotificationDiy("Title", "Message", picture, "item7", "push", app));
        assertEquals(id("notification_custom_layout", "layout"), withPicture.contentView.getLayoutId());
        // apply inflates the RemoteViews into a real view tree so its TextViews can be read.
        View collapsed = withPicture.contentView.apply(app, null);
        assertEquals("Title", text(collapsed, "notification_title"));
        assertEquals("Message", text(collapsed, "notification_message"));
        assertEquals(id("notification_custom_layout_expanded", "layout"), withPicture.bigContentView.getLayoutId());
        assertEquals("Title", text(withPicture.bigContentView.apply(app, null), "notification_title_expanded"));

        Notification plain = Host.postedBy(() -> helper.sendNotificationDiy("Plain", "Text", null, "item8", "push", app));
        assertEquals("Plain", text(plain.contentView.apply(app, null), "notification_title"));
        // Without a picture no expanded view is set.
        assertNull(plain.bigContentView);
    }

    @Test
    public void sendNotificationWithImageDownloadsThePicture() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path is relative to the working directory, so the test must run from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/app_icon.png"));
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Notification system = Host.postedBy(() -> helper.sendNotificationWithImage("T", "M", base + "/pic.png", "a", "push", true, app));
            // With isSystem true the downloaded PNG becomes the big picture; its width of 48 tells
            // it apart from the 30-wide test bitmap.
            assertEquals(48, picture(system).getWidth());
            Notification custom = Host.postedBy(() -> helper.sendNotificationWithImage("T", "M", base + "/pic.png", "b", "push", false, app));
            // With isSystem false the custom expanded layout is used instead.
            assertEquals(id("notification_custom_layout_expanded", "layout"), custom.bigContentView.getLayoutId());
            // A 404 and a malformed URL still post the notification, only without a picture.
            assertNull(picture(Host.postedBy(() -> helper.sendNotificationWithImage("T", "M", base + "/none.png", "c", "push", true, app))));
            assertNull(picture(Host.postedBy(() -> helper.sendNotificationWithImage("T", "M", "not a url", "d", "push", true, app))));
        } finally {
            // Runs even when an assertion fails, so the port is freed.
            server.stop(0);
        }
    }
}
