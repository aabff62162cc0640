// Stand-in for the AlienAds ad service's native ads, not the real library: the call only puts one
// plain label into the given layout, naming the network and the format.
package com.aliendroid.alienads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AliendroidNative {
    public static void MediumNative(Activity activity, RelativeLayout layout, String selectBackup, String idNative, String idBackup,
                                    String keyword1, String keyword2, String keyword3, String keyword4, String keyword5) {
        AliendroidMediumBanner.show(activity, layout, "ADMOB medium native");
    }
}
