/*
 * Keeps the favourites as one Gson JSON array under FAVORITES in the private preferences file
 * PREFS_NAME. Adding and removing both read the whole list, change it and write all of it back
 * through saveFavorites.
 */
package com.solvivex.keralabussimulatormodbussid.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvivex.keralabussimulatormodbussid.model.Bussid;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the favourite mods as a JSON list in the app's private preferences.
 */
public class SharedPreference {
    public static final String PREFS_NAME = "BUSSID_APP";
    public static final String FAVORITES = "Bussid_Favorite";

    public void saveFavorites(Context context, List<Bussid> favorites) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FAVORITES, new Gson().toJson(favorites));
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getFavorites right after sees the change.
        editor.apply();
    }

    public void addFavorite(Context context, Bussid product) {
        List<Bussid> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        // There is no duplicate check, so adding a mod twice stores it twice.
        favorites.add(product);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, Bussid product) {
        List<Bussid> favorites = getFavorites(context);
        if (favorites != null) {
            // remove uses Bussid.equals, which compares all values, and drops only the first
            // match.
            favorites.remove(product);
            saveFavorites(context, favorites);
        }
    }

    /** Returns the saved favourites, or null while none was ever saved. */
    public List<Bussid> getFavorites(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!settings.contains(FAVORITES))
            return null;
        // The TypeToken makes Gson build Bussid objects rather than maps.
        return new Gson().fromJson(settings.getString(FAVORITES, null), new TypeToken<ArrayList<Bussid>>() {}.getType());
    }
}
