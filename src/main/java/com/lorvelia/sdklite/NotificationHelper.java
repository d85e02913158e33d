/*
 * Builds and posts tap-to-open notifications that launch StoriUnityPlayerActivity with an item id
 * and a source, then logs a "w_tuisong_show" analytics event. sendNotificationWithImage downloads
 * an optional picture off the main thread and passes the result to one of two senders.
 * sendNotification uses the standard big-picture style, while sendNotificationDiy fills layouts
 * defined by the app. Both senders find resources by name through getResId and post on the channel
 * id held in the static mChannelId, which the constructor refreshes from the channels already
 * registered. Each send swallows every exception, so a failed send shows nothing and logs nothing.
 */
package com.lorvelia.sdklite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NotificationHelper {

    private NotificationManager notificationManager;
    /**
     * This field is shared by all instances. It keeps this default only below Android 8.0 or when
     * no channel is registered yet; otherwise each constructor call overwrites it.
     */
    private static String mChannelId = "default_channel_id";
    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();  // 初始化通道
    }

    // 动态获取安卓8.0通道ID
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Takes whichever channel the system lists first, so with several channels the choice
            // follows the list's order, not any channel name.
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            if (channels != null && !channels.isEmpty()) {
                mChannelId = channels.get(0).getId();
            }
        }
    }
    //获取资源id名，适配不同的包名
    private int getResId(Context context, String resName, String type) {
        // Looks the resource up by name in this app's package, so the code works whatever the
        // package is called. The lookup returns 0 when nothing matches.
        int id = context.getResources().getIdentifier(
                resName,
                type,
                context.getPackageName()
        );
        if (id == 0) {
            // Only image types get a fallback: a missing "app_icon" mipmap becomes the system
            // default app icon. A missing layout or view id stays 0 and is returned as 0.
            if (type.equals("drawable") || type.equals("mipmap")) {
                id = android.R.drawable.sym_def_app_icon;  // 系统默认图标兜底
            }
        }
        return id;
    }

    public void sendNotification(String title, String message, Bitmap bitmap, String itemId,String source, Context context) {
        try {

            Intent intent = new Intent(context, StoriUnityPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("item_id", itemId);
            intent.putExtra("source", source);
            // The request code comes from itemId, so a null itemId throws here and the whole send
            // is skipped. Two sends with the same itemId share one PendingIntent, and
            // FLAG_UPDATE_CURRENT gives it the newest extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, itemId.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int smallIconResId = getResId(context, "ic_notification_fallback_white_24dp", "drawable");
            //NotificationApp资源
            int liconResId = getResId(context, "app_icon", "mipmap");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, mChannelId)
                    .setSmallIcon(smallIconResId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // Both branches set the app icon as the large icon; only a downloaded picture adds the
            // expandable big-picture style.
            if (bitmap != null) {
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), liconResId);
                builder.setLargeIcon(largeIcon)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(title)
                                .setSummaryText(message)
                                .bigLargeIcon((Bitmap) null));  // 展开后隐藏 large icon
            } else {
                // 无图时普通大图标
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), liconResId);
                builder.setLargeIcon(largeIcon);
            }

            //发送
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());

            //埋点
            Bundle params = new Bundle();
            // This runs only after the notification is posted. The notification id is the current
            // time in milliseconds cut down to int, so successive sends usually add new entries
            // rather than replace one. The event carries the same item_id and source as the tap
            // intent.
            params.putString("item_id",itemId);
            params.putString("source",source);
            FirebaseAnalytics.getInstance(context).logEvent("w_tuisong_show", params);

        } catch (Exception e) {
        }
    }


    public void sendNotificationDiy(String title, String message, Bitmap bitmap, String itemId,String source, Context context) {
        try {

            Intent intent = new Intent(context, StoriUnityPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("item_id", itemId);
            intent.putExtra("source", source);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, itemId.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // 动态获取资源id（含系统兜底）
            int layoutId = getResId(context, "notification_custom_layout", "layout");
            // Like the layout above, these view ids come back as 0 when missing, because getResId
            // adds no fallback for the id type.
            int titleId = getResId(context, "notification_title", "id");
            int messageId = getResId(context, "notification_message", "id");
            int imageId = getResId(context, "notification_image", "id");
            int smallIconResId = getResId(context, "ic_notification_fallback_white_24dp", "drawable");
            int liconResId = getResId(context, "app_icon", "mipmap");

            // The collapsed view shows the downloaded picture when there is one and the app icon
            // otherwise.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            remoteViews.setTextViewText(titleId, title);
            remoteViews.setTextViewText(messageId, message);
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(imageId, bitmap);
            } else {//图片为null时显示应用图标
                remoteViews.setImageViewResource(imageId, liconResId);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, mChannelId)
                    .setSmallIcon(smallIconResId)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setCustomContentView(remoteViews);

            // The expanded layout is attached only when there is a picture; without one, only the
            // collapsed custom view is set.
            if (bitmap != null) {//大视图展开
                int bigLayoutId = getResId(context, "notification_custom_layout_expanded", "layout");
                int titleBigId = getResId(context, "notification_title_expanded", "id");
                int messageBigId = getResId(context, "notification_message_expanded", "id");
                int imageBigId = getResId(context, "notification_big_image", "id");
                RemoteViews bigRemoteViews = new RemoteViews(context.getPackageName(), bigLayoutId);
                bigRemoteViews.setTextViewText(titleBigId, title);
                bigRemoteViews.setTextViewText(messageBigId, message);
                bigRemoteViews.setImageViewBitmap(imageBigId, bitmap);
                builder.setCustomBigContentView(bigRemoteViews);
            }

            //发送
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());

            //埋点
            new Thread(() -> {
                // Logging runs on a new thread so the send does not wait on the analytics
                // instance. Failures here are swallowed apart from the outer try.
                try {
                    Bundle params = new Bundle();
                    params.putString("item_id",itemId);
                    params.putString("source", source);
                    FirebaseAnalytics.getInstance(context).logEvent("w_tuisong_show", params);

                } catch (Exception e) {
                }
            }).start();

        } catch (Exception e) {
        }
    }

    /**
     * 下载图片并显示通知
     *
     * @param title     通知标题
     * @param message   通知内容
     * @param imageUrl  图片 URL
     * @param itemId    条目 ID
     * @param source    来源
     * @param isSystem  是否使用系统通知样式
     * @param context   上下文
     */
    public void sendNotificationWithImage(
            final String title,
            final String message,
            final String imageUrl,
            final String itemId,
            final String source,
            boolean isSystem,
            final Context context) {
        // 异步下载图片并显示通知
        new AsyncTask<Void, Void, Bitmap>() {
            // Runs on a background thread. Any failure, such as a null or malformed imageUrl or a
            // non-200 response, leaves bitmap null, and the notification is still sent without a
            // picture.
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    // 下载图片
                    URL url = new URL(imageUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // Redirects and error codes such as 404 skip decoding. decodeStream itself
                    // returns null for data it cannot read as an image.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                } finally {
                    // Closes the stream and frees the socket, also after a failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return bitmap;
            }

            // Runs back on the main thread. isSystem picks the standard big-picture style over the
            // custom layout, and either sender receives the bitmap, which may be null.
            @Override
            protected void onPostExecute(Bitmap result) {
                if(isSystem){
                    sendNotification(title,message,result,itemId,source,context);
                }else{
                    sendNotificationDiy(title,message,result,itemId,source,context);
                }

            }
        }.execute();
    }
}
