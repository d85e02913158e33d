package com.lorvelia.sdklite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Local pushes from the local_push_* string-arrays. Each call posts the next entry and wraps
 * around; the position is kept in SharedPreferences, so it holds across unlocks and restarts.
 */
public class NotificationServiceExtension {
    private static final String PREFS = "local_push";
    private static final String KEY_NEXT = "next_index";

    public static void sendPushLocal(boolean isSystem, Context context) {
        String[] titles = getArray(context, "local_push_titles");
        String[] messages = getArray(context, "local_push_messages");
        String[] imageUrls = getArray(context, "local_push_image_urls");
        String[] itemIds = getArray(context, "local_push_item_ids");
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int index = prefs.getInt(KEY_NEXT, 0) % titles.length;
        prefs.edit().putInt(KEY_NEXT, (index + 1) % titles.length).commit();
        new NotificationHelper(context).sendNotificationWithImage(titles[index], messages[index],
                imageUrls[index], itemIds[index], "local", isSystem, context);
    }

    // Looked up by name, like NotificationHelper's resources, to suit any app package.
    private static String[] getArray(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getStringArray(resources.getIdentifier(name, "array", context.getPackageName()));
    }
}
