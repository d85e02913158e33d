package com.lorvelia.sdklite;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity. It is held in SatoriApplication.mUnityActivity while it lives, so
 * UnityMain does not start a second one.
 */
public class StoriUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SatoriApplication.mUnityActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (SatoriApplication.mUnityActivity == this) {
            SatoriApplication.mUnityActivity = null;
        }
        super.onDestroy();
    }
}
