/*
 * Shows one mod entry, lets the user mark it as a favorite, and downloads its mod file or livery
 * image. The entry comes from static fields of MainActivity: IMAGE_URL, TITLE_MOD, CATEGORY_MOD,
 * URL_MOD, URL_LIVERY, EXTENSI and dirInstall. onCreate fills the screen, sets the favorite icon
 * and loads an ad. DOWNLOAD and LIVERY either open the link in another app or start a DownloadMods
 * or DownloadLivery task, after coin and platform-version checks. Both tasks write into dirInstall
 * through resolveInstallFile and share one progress dialog field. On success they charge coins in
 * reward mode and save the balance to the "Settings" preferences.
 */
package com.solvivex.keralabussimulatormodbussid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aliendroid.alienads.AliendroidMediumBanner;
import com.aliendroid.alienads.AliendroidNative;
import com.bumptech.glide.Glide;
import com.solvivex.keralabussimulatormodbussid.config.SettingsAlien;
import com.solvivex.keralabussimulatormodbussid.config.SharedPreference;
import com.solvivex.keralabussimulatormodbussid.model.Bussid;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * No Intent extras are read, so MainActivity's static fields must already describe the chosen mod
 * before this activity starts. onCreate and both download paths read them directly.
 */
public class DetailModActivity extends AppCompatActivity {
    /**
     * Both tasks assign this field in onPreExecute, so the dialog belongs to whichever task
     * started last. That task's progress updates and dismiss act on it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Reassigned on every onCreate. checkFavoriteItem reads this static field rather than taking
     * it as a parameter, so it must be set before that check runs, as it is just above the check
     * in onCreate.
     */
    public static SharedPreference sharedPreference;
    /**
     * The tag "red" or "gray" on this view carries the favorite state between clicks. The click
     * handler reads the tag, not the stored favorites list.
     */
    ImageView cekfav;


    /**
     * A new task object is made on each DOWNLOAD or LIVERY call, because an AsyncTask instance can
     * be executed only once.
     */
    DownloadLivery downLivery;
    DownloadMods downMods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_mod);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was installed as the action bar
        // on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_baseline_arrow_back_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The toolbar title is left blank; the mod's name is shown in txtTitle further down
        // instead.
        setTitle("");
        sharedPreference = new SharedPreference();
        cekfav = findViewById(R.id.imgFav);
        // The starting icon and tag come from the stored favorites, checked against
        // MainActivity.POSFAVORITE. Icon and tag are set together so the first click takes the
        // matching branch.
        if (checkFavoriteItem(MainActivity.POSFAVORITE,DetailModActivity.this)){
            cekfav.setBackground(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));
            cekfav.setTag("red");
        }else{
            cekfav.setBackground(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
            cekfav.setTag("gray");
        }
        cekfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "gray" means not yet a favorite. The click adds the entry and flips the view to
                // "red"; otherwise it removes the entry and flips back to "gray". Because the tag
                // changes with the icon, repeated clicks alternate between adding and removing.
                if (cekfav.getTag().toString().equalsIgnoreCase("gray")){
                    sharedPreference.addFavorite(DetailModActivity.this, MainActivity.POSFAVORITE);
                    cekfav.setTag("red");
                    cekfav.setBackground(getResources().getDrawable(R.drawable.ic_baseline_favorite_24));

                }else{
                    sharedPreference.removeFavorite(DetailModActivity.this, MainActivity.POSFAVORITE);
                    cekfav.setTag("gray");
                    cekfav.setBackground(getResources().getDrawable(R.drawable.ic_baseline_favorite_border_24));
                }

            }
        });



        // The ad format is chosen by the text in SettingsAlien.SELECT_ADS. The "ADMOB" case loads
        // a medium native ad with five keyword values. Every other listed case loads a medium
        // banner with the main and backup banner ids. A value matching no case leaves layAds
        // empty, since there is no default branch.
        RelativeLayout ads = findViewById(R.id.layAds);
        switch (SettingsAlien.SELECT_ADS) {
            case "FACEBOOK":
                //Show Medium Banner Facebook Ads
                AliendroidMediumBanner.MediumBannerFAN(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_ADS_BANNER,SettingsAlien.BACKUP_ADS_BANNER);
                break;
            case "ADMOB":
                //Show Medium Native ADMOB Ads
                AliendroidNative.MediumNative(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_NATIVE_ADS_FOR_ADMOB_APPLOVIN,SettingsAlien.BACKUP_NATIVE_ADS_FOR_ADMOB_APPLOVIN,SettingsAlien.HIGH_PAYING_KEYWORD1,SettingsAlien.HIGH_PAYING_KEYWORD2,SettingsAlien.HIGH_PAYING_KEYWORD3,SettingsAlien.HIGH_PAYING_KEYWORD4,SettingsAlien.HIGH_PAYING_KEYWORD5);
                break;
            case "GOOGLE-ADS":
                //Show Medium Banner Google Ads
                AliendroidMediumBanner.MediumBannerGoogleAds(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_ADS_BANNER,SettingsAlien.BACKUP_ADS_BANNER);
                break;
            case "APPLOVIN-M":
                //Show Medium Banner Applovin MAX
                AliendroidMediumBanner.MediumBannerApplovinMax(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_ADS_BANNER,SettingsAlien.BACKUP_ADS_BANNER);
                break;
            case "APPLOVIN-D":
                //Show Medium Banner Applovin
                AliendroidMediumBanner.MediumBannerApplovinDis(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_ADS_BANNER,SettingsAlien.BACKUP_ADS_BANNER);
                break;
            case "IRON":
                //Show Medium Banner IRON SOURCE
                AliendroidMediumBanner.MediumBannerIron(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_ADS_BANNER,SettingsAlien.BACKUP_ADS_BANNER);
                break;
            case "UNITY":
                //Show Medium Banner UNITY
                AliendroidMediumBanner.MediumBannerUnity(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_ADS_BANNER,SettingsAlien.BACKUP_ADS_BANNER);
                break;
            case "STARTAPP":
                //Show Medium Banner Startapp
                AliendroidMediumBanner.MediumBannerStartApp(this,ads,SettingsAlien.SELECT_BACKUP_ADS,SettingsAlien.MAIN_ADS_BANNER,SettingsAlien.BACKUP_ADS_BANNER);
                break;
        }

        // Glide loads the cover image asynchronously and ties the request to this activity's
        // lifecycle. The two text views are filled from the MainActivity fields straight away.
        ImageView cover = findViewById(R.id.imgCoverDetail);
        Glide.with(DetailModActivity.this)
                .load(MainActivity.IMAGE_URL)
                .into(cover);
        TextView title = findViewById(R.id.txtTitle);
        title.setText(MainActivity.TITLE_MOD);
        TextView category = findViewById(R.id.txtCategory);
        category.setText(MainActivity.CATEGORY_MOD);

    }

    /**
     * Takes a View, the form used by click handlers. When AUTOMATIC_LINK_DOWNLOAD is not "1", it
     * only opens URL_MOD in another app. Otherwise reward mode ("1") requires COINS >=
     * USE_COINS_FOR_MOD: with COINS 10 and a cost of 5 the download path runs, while with COINS 4
     * only the no-coins dialog appears. Coins are never taken here; DownloadMods deducts them
     * after a successful download.
     */
    public void DOWNLOAD(View view) {
        if (SettingsAlien.AUTOMATIC_LINK_DOWNLOAD.equals("1")){
            downMods = new DownloadMods();
            if (SettingsAlien.ON_OFF_MODE_REWARD.equals("1")) {
                if (SettingsAlien.COINS >= SettingsAlien.USE_COINS_FOR_MOD) {
                    // On API level R (Android 11) and above, a dialog with the failed_install text
                    // comes first. The download starts only if its positive button is pressed.
                    // Below R the download starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailModActivity.this);
                        builder.setCancelable(true);
                        builder.setIcon(R.drawable.ic_baseline_warning_amber_24);
                        builder.setTitle(getString(R.string.failed_install));
                        builder.setMessage(getString(R.string.failed_install_description));
                        builder.setInverseBackgroundForced(true);
                        builder.setPositiveButton(getString(R.string.downloads), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds the same path resolveInstallFile gives DownloadMods,
                                // dirInstall plus TITLE_MOD plus EXTENSI. A failed transfer
                                // deletes its file, so a file found here came from a completed
                                // download and only a toast is shown.
                                File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + MainActivity.EXTENSI);
                                if (!file.exists()) {
                                    try {
                                        downMods.execute(MainActivity.URL_MOD);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The toast differs by version: on R and above it combines
                                    // finish_download with the app name, below R it combines
                                    // finish_install with " /BUSSID/Mods ".
                                    Toast.makeText(DetailModActivity.this, getString(R.string.finish_download) + " " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog ad = builder.create();
                        ad.show();

                    } else {
                        File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + MainActivity.EXTENSI);
                        if (!file.exists()) {
                            try {
                                downMods.execute(MainActivity.URL_MOD);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(DetailModActivity.this, getString(R.string.finish_install) + " /BUSSID/Mods ", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // With too few coins, a dialog with only a dismiss button is shown, and no
                    // task is started or charged.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailModActivity.this);
                    builder.setCancelable(true);
                    builder.setIcon(R.drawable.ic_baseline_warning_amber_24);
                    builder.setTitle(getString(R.string.no_coins));
                    builder.setMessage(getString(R.string.enough_coins));
                    builder.setInverseBackgroundForced(true);
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();
                }

            } else {

                // Outside reward mode the same version split applies with no coin check, and
                // onPostExecute takes no coins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailModActivity.this);
                    builder.setCancelable(true);
                    builder.setIcon(R.drawable.ic_baseline_warning_amber_24);
                    builder.setTitle(getString(R.string.failed_install));
                    builder.setMessage(getString(R.string.failed_install_description));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.downloads), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + MainActivity.EXTENSI);
                            if (!file.exists()) {
                                try {
                                    downMods.execute(MainActivity.URL_MOD);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(DetailModActivity.this, getString(R.string.finish_download) + " " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog ad = builder.create();
                    ad.show();

                } else {
                    File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + MainActivity.EXTENSI);
                    if (!file.exists()) {
                        try {
                            downMods.execute(MainActivity.URL_MOD);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(DetailModActivity.this, getString(R.string.finish_install) + " /BUSSID/Mods ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else{
            // Hands the mod link to whichever app handles ACTION_VIEW for it; nothing is saved or
            // charged on this path.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.URL_MOD)));
        }

    }
    /**
     * Mirrors DOWNLOAD for the livery image, saved as TITLE_MOD + ".png". It uses the same
     * USE_COINS_FOR_MOD threshold. A URL_LIVERY whose text is "null" means the mod has no livery;
     * both the download mode and the link mode show a toast for that case instead.
     */
    public void LIVERY(View view) {
        if (SettingsAlien.AUTOMATIC_LINK_DOWNLOAD.equals("1")){
            // This compares against the four-letter text "null", not a null reference, so the URL
            // string itself must be set.
            if (MainActivity.URL_LIVERY.equals("null")){
                Toast.makeText(DetailModActivity.this, getString(R.string.null_file_livery) + " " + MainActivity.TITLE_MOD, Toast.LENGTH_SHORT).show();
            }else{
                downLivery = new DownloadLivery();
                if (SettingsAlien.ON_OFF_MODE_REWARD.equals("1")) {
                    if (SettingsAlien.COINS >= SettingsAlien.USE_COINS_FOR_MOD) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailModActivity.this);
                            builder.setCancelable(true);
                            builder.setIcon(R.drawable.ic_baseline_warning_amber_24);
                            builder.setTitle(getString(R.string.failed_install));
                            builder.setMessage(getString(R.string.failed_install_description));
                            builder.setInverseBackgroundForced(true);
                            builder.setPositiveButton(getString(R.string.downloads), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The livery file name is fixed to TITLE_MOD + ".png", the
                                    // same name DownloadLivery writes through resolveInstallFile.
                                    File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + ".png");
                                    if (!file.exists()) {
                                        try {
                                            downLivery.execute(MainActivity.URL_LIVERY);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(DetailModActivity.this, getString(R.string.finish_download) + " " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog ad = builder.create();
                            ad.show();

                        } else {
                            File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + ".png");
                            if (!file.exists()) {
                                try {
                                    downLivery.execute(MainActivity.URL_LIVERY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Below R an existing livery file gives the finish_install_liveri
                                // toast rather than the R-and-above finish_download one.
                                Toast.makeText(DetailModActivity.this, getString(R.string.finish_install_liveri) + " /BUSSID/Mods ", Toast.LENGTH_SHORT).show();
                            }
                        }


                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailModActivity.this);
                        builder.setCancelable(true);
                        builder.setIcon(R.drawable.ic_baseline_warning_amber_24);
                        builder.setTitle(getString(R.string.no_coins));
                        builder.setMessage(getString(R.string.enough_coins));
                        builder.setInverseBackgroundForced(true);
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailModActivity.this);
                        builder.setCancelable(true);
                        builder.setIcon(R.drawable.ic_baseline_warning_amber_24);
                        builder.setTitle(getString(R.string.failed_install));
                        builder.setMessage(getString(R.string.failed_install_description));
                        builder.setInverseBackgroundForced(true);
                        builder.setPositiveButton(getString(R.string.downloads), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + ".png");
                                if (!file.exists()) {
                                    try {
                                        downLivery.execute(MainActivity.URL_LIVERY);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(DetailModActivity.this, getString(R.string.finish_download) + " " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog ad = builder.create();
                        ad.show();

                    } else {
                        File file = new File(MainActivity.dirInstall + "/" + MainActivity.TITLE_MOD + ".png");
                        if (!file.exists()) {
                            try {
                                downLivery.execute(MainActivity.URL_LIVERY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(DetailModActivity.this, getString(R.string.finish_install_liveri) + " /BUSSID/Mods ", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        }else if (MainActivity.URL_LIVERY.equals("null")){
            Toast.makeText(DetailModActivity.this, getString(R.string.null_file_livery) + " " + MainActivity.TITLE_MOD, Toast.LENGTH_SHORT).show();
        }else{
            // Opens the livery link in another app, with no file written and no coins charged.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.URL_LIVERY)));
        }

    }

    /**
     * Runs one livery download: a blocking progress dialog on the main thread, the transfer on a
     * worker thread, then a result toast and the coin update on the main thread. It takes one URL
     * argument and reads only f_url[0].
     */
    class DownloadLivery extends AsyncTask<String, String, String> {
        /**
         * Set by doInBackground and read by onPostExecute. AsyncTask makes the background write
         * visible to onPostExecute. The starting value "" counts as failure in onPostExecute.
         */
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(DetailModActivity.this);
            mProgressDialog.setMessage(getString(R.string.download_livery));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            // Stays null until resolveInstallFile returns, so the catch deletes a file only once a
            // valid path inside dirInstall was resolved.
            File target = null;
            try {
                URL url = new URL(f_url[0]);
                // This connection is used only to read the content length; the bytes themselves
                // come from a separate stream opened by url.openStream() below.
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                target = resolveInstallFile(MainActivity.TITLE_MOD + ".png");
                // try-with-resources closes both streams even when reading fails, so the file is
                // closed before the catch deletes it.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(target)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Reports percent done as text for onProgressUpdate to parse. For a
                        // 2048-byte file, the first 1024-byte read gives 1024*100/2048 = 50. total
                        // is a long, so total*100 does not overflow int for large files before the
                        // division.
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                        output.write(data, 0, count);
                    }
                }
                // Reached only after the read loop hit end of stream and both streams closed.
                result = "true";
            } catch (Exception e) {
                // A broken transfer leaves no partial file for the exists check to take as done.
                if (target != null) target.delete();
                // Any exception, including the IOException from resolveInstallFile for a name
                // outside dirInstall, ends up here and marks the download as failed.
                result = "false";
            }
            // The return value is not used; the outcome travels in the result field.
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC",progress[0]);
            // Runs on the main thread, so the dialog can be updated here. It parses back the
            // integer text published by doInBackground.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPostExecute(String unused) {
            // The dialog is dismissed before the result check, so it closes on failure as well as
            // on success.
            mProgressDialog.dismiss();
            if (!result.equals("true")) {
                Toast.makeText(DetailModActivity.this, getString(R.string.failed_download), Toast.LENGTH_SHORT).show();
                return;
            }
            // Coins are spent only in reward mode, the one that checks the balance. The count is
            // written under the key "id" in the "Settings" preferences file, and other screens
            // read it from there.
            if (SettingsAlien.ON_OFF_MODE_REWARD.equals("1")) SettingsAlien.COINS -= SettingsAlien.USE_COINS_FOR_MOD;
            // Outside reward mode COINS is unchanged, so the same balance is written back
            // unchanged. apply() saves the value asynchronously.
            SharedPreferences of = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = of.edit();
            editor.putInt("id", SettingsAlien.COINS);
            editor.apply();
            Toast.makeText(DetailModActivity.this, getString(R.string.finish_livery) + " " + MainActivity.TITLE_MOD, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same flow as DownloadLivery, with a different dialog message, a target named TITLE_MOD +
     * EXTENSI, and a different success toast. DOWNLOAD checks that name for an existing file.
     */
    class DownloadMods extends AsyncTask<String, String, String> {
        String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(DetailModActivity.this);
            mProgressDialog.setMessage(getString(R.string.download));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File target = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                // The name must match the one DOWNLOAD checks with File.exists, or finished
                // downloads would be fetched again.
                target = resolveInstallFile(MainActivity.TITLE_MOD + MainActivity.EXTENSI);
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(target)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Same percent formula as the livery task: bytes so far times 100, divided
                        // by the reported length.
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                        output.write(data, 0, count);
                    }
                }
                result = "true";
            } catch (Exception e) {
                // A broken transfer leaves no partial file for the exists check to take as done.
                if (target != null) target.delete();
                // Any failure, from the URL through the file write, leaves result "false", and
                // onPostExecute shows failed_download without charging coins.
                result = "false";
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC",progress[0]);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPostExecute(String unused) {
            // The dismiss acts on the shared dialog field, which this task's onPreExecute set when
            // it started.
            mProgressDialog.dismiss();
            if (!result.equals("true")) {
                Toast.makeText(DetailModActivity.this, getString(R.string.failed_download), Toast.LENGTH_SHORT).show();
                return;
            }
            // Coins are charged on a finished download in reward mode only. The write goes to the
            // same "Settings" / "id" key used by the livery task.
            if (SettingsAlien.ON_OFF_MODE_REWARD.equals("1")) SettingsAlien.COINS -= SettingsAlien.USE_COINS_FOR_MOD;
            SharedPreferences of = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = of.edit();
            editor.putInt("id", SettingsAlien.COINS);
            editor.apply();
            // The success toast here has no mod title, unlike the livery one.
            Toast.makeText(DetailModActivity.this,  getString(R.string.finish), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Canonicalizes both the install folder and the joined name, then rejects any result that is
     * not strictly inside the folder. With base /a/b, the name "../x.png" becomes /a/x.png, which
     * lacks the prefix "/a/b/", so an IOException is thrown. The separator is appended so a
     * sibling such as /a/bc/x.png cannot pass on the shorter "/a/b" prefix. A name like "."
     * resolves to the base itself and is rejected too.
     */
    private static File resolveInstallFile(String name) throws IOException {
        File base = new File(MainActivity.dirInstall + "/").getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
    /**
     * Scans the stored favorites in order and stops at the first entry equal to checkProduct by
     * Bussid.equals. A null list or no match returns false. The Activity argument is passed to
     * getFavorites, and the static sharedPreference must already be set.
     */
    public boolean checkFavoriteItem(Bussid checkProduct,Activity a) {
        boolean check = false;
        List<Bussid> favorite = sharedPreference.getFavorites(a);
        if (favorite != null) {
            for (Bussid product : favorite) {
                if (product.equals(checkProduct)) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }
}
