// Stand-in for the StartApp ad SDK, which is not served here: an ad that was loaded is ready at once,
// and showing it uses it up; nothing is drawn and no ad network is reached.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public enum AdMode { VIDEO }

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void loadAd(AdMode mode) {
        loaded = true;
    }

    public boolean isReady() {
        return loaded;
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
