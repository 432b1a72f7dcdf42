/*
 * Stores in a private SharedPreferences file whether the app has been launched before. The
 * constructor opens the file and one editor, which setFirstTimeLaunch reuses; isFirstTimeLaunch
 * reads the flag back.
 */
package com.briretix.autocorp.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManagerWelcome {
    private static final String PREF_NAME = "dreamsoffers_welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;

    public PrefManagerWelcome(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    //setting first time launch
    public void setFirstTimeLaunch(boolean IsFirstLaunch) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, IsFirstLaunch);
        // commit writes synchronously, so a read made right after sees the new value.
        editor.commit();
    }

    //check first time launch
    public boolean isFirstTimeLaunch() {
        // With the key never written this returns true, so a fresh install counts as a first
        // launch until false is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
