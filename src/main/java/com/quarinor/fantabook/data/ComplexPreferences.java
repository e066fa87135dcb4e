/*
 * Stores any object in one SharedPreferences file as Gson JSON text and parses it back into a
 * class the caller names. One instance is kept in a static field and created on the first
 * getComplexPreferences call; later calls return it and ignore their arguments. putObject and
 * removeObject only stage changes on a shared editor, so commit must follow them. The helper
 * methods at the end write fixed keys and commit at once.
 */
package com.quarinor.fantabook.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ComplexPreferences {

    /**
     * The shared instance, set only while it is still null.
     */
    private static ComplexPreferences complexPreferences;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private final Context context;
    private static Gson GSON = new Gson();
    Type typeOfObject = new TypeToken<Object>() {
    }.getType();


    private ComplexPreferences(Context context, String namePreferences, int mode) {
        this.context = context;
        // A null or empty name falls back to the fixed file name "FantaBook".
        if (namePreferences == null || namePreferences.equals("")) {
            namePreferences = "FantaBook";
        }
        preferences = context.getSharedPreferences(namePreferences, mode);
        // One editor is kept for the whole lifetime of the instance, so all staged changes collect
        // in the same pending batch until a commit.
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context,
                                                           String namePreferences, int mode) {

        // Only the first caller's context, name and mode take effect; everything passed later is
        // dropped.
        if (complexPreferences == null) {
            complexPreferences = new ComplexPreferences(context, namePreferences,
                    mode);
        }

        return complexPreferences;
    }

    /*
     * This method will add object to the shared preferences with the
	 * corresponding key passes
	 */
    public void putObject(String key, Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object is null");
        }

        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("Key is empty or null");
        }

        // The value is stored as JSON text, so getObject must later be given a class that Gson can
        // map this text back onto.
        editor.putString(key, GSON.toJson(object));
    }

	/*
     * Pass the key of the object which you want to remove
	 */
    public void removeObject(String key) {
        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("Key is empty or null");
        }
        editor.remove(key);
    }

	/*
     * Commits into SharedPreferences
	 */

    public void commit() {
        editor.commit();
    }

	/*
     * Pass key and the class type to which the object is to be parsed
	 */

    public <T> T getObject(String key, Class<T> a) {

        // A key with no stored value gives null rather than an exception.
        String gson = preferences.getString(key, null);
        if (gson == null) {
            return null;
        } else {
            try {
                return GSON.fromJson(gson, a);
            } catch (Exception e) {
                // Any Gson parse failure is reported as a class mismatch for that key.
                throw new IllegalArgumentException("Object stored with key "
                        + key + " is instance of other class");
            }
        }
    }

    public void clearAll(){
        editor.clear();
        editor.commit();
    }

    public void logoutUser(){
        // Removes only the logged_in entry, which holds the key of the stored user, and leaves the
        // user object itself in place.
        editor.remove("logged_in");
        editor.commit();
    }

    public void resetOnClick(){
        // Stored as the JSON text false, so reading it back with getObject and Boolean.class gives
        // false.
        editor.putString("click_from_home", GSON.toJson(false));
        editor.commit();
    }

    public void setNextFormationDay(int nextFormationDay){
        editor.putString("next_play_game", GSON.toJson(nextFormationDay));
        editor.commit();
    }

    public void setChallengeDay(int challengeDay){
        editor.putString("default_challenge_day", GSON.toJson(challengeDay));
        editor.commit();
    }
}
