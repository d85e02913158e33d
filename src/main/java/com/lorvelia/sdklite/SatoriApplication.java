/*
 * Application subclass that, at process start, initialises Firebase and Firebase Analytics,
 * registers the unlock receiver, and on Android 8.0 and later creates a notification channel of
 * maximum importance. It exposes itself through a static getInstance and holds a static Unity
 * activity reference that other classes check.
 */
package com.lorvelia.sdklite;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SatoriApplication extends Application {
    private static final String TAG = "NotificationStore";
    //unity拉活OnCreate重启问题
    public static Activity mUnityActivity;
    private static SatoriApplication instance;
    /**
     * Returns null until onCreate has run.
     */
    public static SatoriApplication getInstance() {
        return instance;
    }

    // 初始化通道（适配8.0）
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "lumberzoooo1";
            String channelName = "lumber zoo";
            int importance = NotificationManager.IMPORTANCE_MAX;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription("");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists only updates its name and description, so
            // later launches keep whatever importance the user chose.
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/lorvelia/sdklite/SatoriApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        instance = this;
        //SDK彻底初始化
        try {
            FirebaseApp.initializeApp(this);
            FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
        }
        //解锁拉活
        UnlockReceiver.start(this);

        // 初始化通道
        createNotificationChannel();

    }



}
