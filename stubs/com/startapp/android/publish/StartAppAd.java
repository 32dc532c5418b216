// Stand-in for the StartApp interstitial ad: its lifecycle hooks show no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void onBackPressed() {
    }

    public void onResume() {
    }
}
