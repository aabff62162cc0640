/*
 * Launcher screen: it reads the mod catalogue from assets/mods.json with Gson and lists the
 * titles. On a tap it copies the chosen mod's values into the public static fields and then starts
 * DetailModActivity with a plain Intent that carries no extras. onCreate also restores the saved
 * coin balance into SettingsAlien.COINS, and it picks and creates dirInstall, the folder downloads
 * go to. These statics are shared global state, so the tap must set them before the next activity
 * starts.
 */
package com.solvivex.keralabussimulatormodbussid;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.solvivex.keralabussimulatormodbussid.config.SettingsAlien;
import com.solvivex.keralabussimulatormodbussid.model.Bussid;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    // The mod that DetailModActivity shows; it reads these before it is started.
    public static Bussid POSFAVORITE;
    public static String IMAGE_URL, TITLE_MOD, CATEGORY_MOD, URL_MOD, URL_LIVERY, EXTENSI;
    public static String dirInstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reads the balance from preferences file Settings, key id; with nothing saved, the
        // current COINS value stays.
        SettingsAlien.COINS = getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("id", SettingsAlien.COINS);
        // Below Android 11 mods go straight into the game's folder; from Android 11 on into the
        // Download folder named after the app, from where the user moves them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dirInstall = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.app_name);
        } else {
            dirInstall = Environment.getExternalStorageDirectory() + "/BUSSID/Mods";
        }
        new File(dirInstall).mkdirs();

        final List<Bussid> mods = loadMods();
        List<String> titles = new ArrayList<>();
        for (Bussid mod : mods) {
            titles.add(mod.getTitle());
        }
        ListView list = findViewById(R.id.listMods);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match the catalogue because titles was built from mods in the same
                // order.
                Bussid mod = mods.get(position);
                POSFAVORITE = mod;
                IMAGE_URL = mod.getImage();
                TITLE_MOD = mod.getTitle();
                CATEGORY_MOD = mod.getCategory();
                URL_MOD = mod.getUrlMod();
                URL_LIVERY = mod.getUrlLivery();
                EXTENSI = mod.getExtensi();
                startActivity(new Intent(MainActivity.this, DetailModActivity.class));
            }
        });
    }

    private List<Bussid> loadMods() {
        try (Reader reader = new InputStreamReader(getAssets().open("mods.json"), "UTF-8")) {
            // The file must hold a JSON array of mods. An unreadable file stops the activity with
            // IllegalStateException.
            return Arrays.asList(new Gson().fromJson(reader, Bussid[].class));
        } catch (IOException e) {
            throw new IllegalStateException("The shipped mods.json can't be read", e);
        }
    }
}
