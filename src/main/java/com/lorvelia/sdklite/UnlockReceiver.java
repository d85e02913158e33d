/*
 * Listens for the user unlocking the device and, two seconds after each unlock, calls
 * NotificationServiceExtension.sendPushLocal on one background thread. start registers a single
 * instance on the application context, so it stays registered for the life of the process.
 */
package com.lorvelia.sdklite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnlockReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationStore";
    /**
     * Set before registering, so a registration that fails is not retried in this process.
     */
    private static boolean sHasStart = false;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();


    public static void start(Context context) {
        if (sHasStart) {
            return;
        }
        sHasStart = true;
        try{
            UnlockReceiver receiver = new UnlockReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.getApplicationContext().registerReceiver(receiver, filter);
        }catch (Exception | Error e){
            e.printStackTrace();
        }

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // 获取应用上下文
            Context appContext = context.getApplicationContext();
            // The single-thread executor runs these tasks one after another: three quick unlocks
            // fire at about 2, 4 and 6 seconds.
            executor.execute(() -> {
                try {
                    Thread.sleep(2000);      // ★ 延迟 2 秒
                    NotificationServiceExtension.sendPushLocal(
                            true,
                            appContext
                    );
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            });
        }
    }

}
