// Stand-in for the AlienAds ad service's medium banners, not the real library: each call only puts
// one plain label into the given layout, naming the network and the format.
package com.aliendroid.alienads;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AliendroidMediumBanner {
    static void show(Activity activity, RelativeLayout layout, String label) {
        TextView view = new TextView(activity);
        view.setText(label);
        layout.addView(view);
    }

    /**
     * This stub ignores selectBackup, idBanner and idBackup and adds its label at once. The
     * AlienAds call loads a banner for those ad unit ids, falling back to the backup network.
     */
    public static void MediumBannerFAN(Activity activity, RelativeLayout layout, String selectBackup, String idBanner, String idBackup) {
        show(activity, layout, "FACEBOOK medium banner");
    }

    public static void MediumBannerGoogleAds(Activity activity, RelativeLayout layout, String selectBackup, String idBanner, String idBackup) {
        show(activity, layout, "GOOGLE-ADS medium banner");
    }

    public static void MediumBannerApplovinMax(Activity activity, RelativeLayout layout, String selectBackup, String idBanner, String idBackup) {
        show(activity, layout, "APPLOVIN-M medium banner");
    }

    public static void MediumBannerApplovinDis(Activity activity, RelativeLayout layout, String selectBackup, String idBanner, String idBackup) {
        show(activity, layout, "APPLOVIN-D medium banner");
    }

    public static void MediumBannerIron(Activity activity, RelativeLayout layout, String selectBackup, String idBanner, String idBackup) {
        show(activity, layout, "IRON medium banner");
    }

    public static void MediumBannerUnity(Activity activity, RelativeLayout layout, String selectBackup, String idBanner, String idBackup) {
        show(activity, layout, "UNITY medium banner");
    }

    public static void MediumBannerStartApp(Activity activity, RelativeLayout layout, String selectBackup, String idBanner, String idBackup) {
        show(activity, layout, "STARTAPP medium banner");
    }
}
