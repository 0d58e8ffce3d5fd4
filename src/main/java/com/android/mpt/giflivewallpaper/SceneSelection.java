/*
 * Saves one scene name under a fixed key in a private preferences file and reads it back, so every
 * Context of the app sees the same value.
 */
package com.android.mpt.giflivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The picked scene's name, kept in the app's preferences so that the wallpaper engine, created
 * later in the service's own context, reads what MainActivity saved.
 */
public class SceneSelection {

    private static final String PREFS_NAME = "scene_selection";
    private static final String KEY_SCENE = "selected_scene";

    private final SharedPreferences preferences;

    public SceneSelection(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveSelectedScene(String scene) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read straight
        // after already sees the new name.
        preferences.edit().putString(KEY_SCENE, scene).apply();
    }

    /**
     * Returns "" when no scene has been saved yet.
     */
    public String getSelectedScene() {
        return preferences.getString(KEY_SCENE, "");
    }
}
