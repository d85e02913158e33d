/*
 * Launch activity that only forwards. When SatoriApplication already holds a Unity activity it
 * simply closes; otherwise it starts StoriUnityPlayerActivity and then closes.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.utils.Logger;
import com.lorvelia.sdklite.SatoriApplication;
import com.lorvelia.sdklite.StoriUnityPlayerActivity;

public class UnityMain extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null reference means the game activity already exists, so no second copy is
        // started.
        if (SatoriApplication.mUnityActivity != null) {
            finish();
            return;
        }
        // 启动正式的 Unity Activity
        Intent intent = new Intent(this, StoriUnityPlayerActivity.class);
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/unity3d/player/UnityMain;->startActivity(Landroid/content/Intent;)V");
        startActivity(intent);
        finish(); // 退出占位的 Activity

    }
}
