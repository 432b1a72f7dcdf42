package com.briretix.autocorp.database;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briretix.autocorp.activity.LoginActivity;

/**
 * Session store in the "AutoCorp" preferences file, using one editor for all writes. Every setter
 * commits at once.
 */
public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    private static final int PRIVATE_MODE = 0;

    // Shared preferences file name
    private String PREF_NAME = "AutoCorp";

    // All Shared Preferences Keys
    private String IS_LOGIN = "IsLogin";

    // User id
    private String USER_ID = "UserID";

    private String MOBILE = "Mobile";
    private String NAME = "Name";
    private String EMAIL = "Email";
    private String IS_CORPORATE = "is_corporate";
    private String IS_BANK = "is_bank";

    private String REFER_ID = "ReferID";

    // Bank details
    private String ACCOUNT_HOLDER_NAME = "account_holder_name";
    private String ACCOUNT_NO = "account_no";
    private String ACCOUNT_TYPE = "account_type";
    private String IFSC_CODE = "ifsc_code";
    private String BANK_NAME = "bank_name";
    /**
     * This stored key string must stay exactly as is, or tokens already saved can no longer be
     * read.
     */
    private String FIREBASE_TOKEN = "firbase_token";

    // Constructor
    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String id, String name, String mobile, String email, String referid, String is_corp, String is_bank) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing user data in pref
        editor.putString(USER_ID, id);
        editor.putString(NAME, name);
        editor.putString(MOBILE, mobile);
        editor.putString(EMAIL, email);
        editor.putString(REFER_ID, referid);
        editor.putString(IS_CORPORATE, is_corp);
        editor.putString(IS_BANK, is_bank);

        // commit changes
        editor.commit();
    }

    /**
     * Same as the short overload but also stores bank details. The short overload leaves earlier
     * bank values in place.
     */
    public void createLoginSession(String id, String name, String mobile,
                                   String email, String referid, String is_corp,
                                   String is_bank, String account_holder_name,
                                   String account_no, String account_type,
                                   String ifsc_code, String bank_name) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing user data in pref
        editor.putString(USER_ID, id);
        editor.putString(NAME, name);
        editor.putString(MOBILE, mobile);
        editor.putString(EMAIL, email);
        editor.putString(REFER_ID, referid);
        editor.putString(IS_CORPORATE, is_corp);
        editor.putString(IS_BANK, is_bank);

        // Banks Details

        editor.putString(ACCOUNT_HOLDER_NAME, account_holder_name);
        editor.putString(ACCOUNT_NO, account_no);
        editor.putString(ACCOUNT_TYPE, account_type);
        editor.putString(IFSC_CODE, ifsc_code);
        editor.putString(BANK_NAME, bank_name);

        // commit changes
        editor.commit();
    }

    /**
     * Check login method will check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     */
    public void checkLogin() {
        // Check login status
        if (!this.isLogedIn()) {
            // When not logged in, all stored keys are cleared before LoginActivity is opened once,
            // below.
            editor.clear();
            editor.apply();
            Intent i = new Intent(context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required when context is not an Activity, otherwise startActivity
            // throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            context.startActivity(i);
        }
    }

    /**
     * Get stored session data
     */

    // get login status
    public boolean isLogedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }


    // get User Id
    public String getUserId() {
        // "0" marks a guest. AccountFragment compares against this exact string.
        return pref.getString(USER_ID, "0");
    }

    // get name
    public String getName() {
        return pref.getString(NAME, "");
    }

    // get mobile
    public String getMobile() {
        return pref.getString(MOBILE, "");
    }

    public String getEmail() {
        return pref.getString(EMAIL, "");
    }

    public String getIsCorporate() {
        // "0" means not corporate. AccountFragment treats only "1" as corporate.
        return pref.getString(IS_CORPORATE, "0");
    }

    public String getIsBank() {
        return pref.getString(IS_BANK, "0");
    }
    // get Referid

    public String getReferId() {

        return pref.getString(REFER_ID, "");
    }

    public String getACCOUNT_HOLDER_NAME() {
        return pref.getString(ACCOUNT_HOLDER_NAME, "");
    }

    public String getACCOUNT_NO() {
        return pref.getString(ACCOUNT_NO, "");
    }

    public String getACCOUNT_TYPE() {
        return pref.getString(ACCOUNT_TYPE, "");
    }

    public String getIFSC_CODE() {
        return pref.getString(IFSC_CODE, "");
    }

    public String getBANK_NAME() {
        return pref.getString(BANK_NAME, "");
    }

    public String getFIREBASE_TOKEN() {
        // Unlike the other getters this defaults to null, so callers must handle a missing token.
        return pref.getString(FIREBASE_TOKEN, null);
    }

    /**
     * Each setter below commits on its own, which is one synchronous disk write per call.
     */
    public void setACCOUNT_HOLDER_NAME(String account_Holder_name) {
        editor.putString(ACCOUNT_HOLDER_NAME, account_Holder_name);
        editor.commit();
    }

    public void setACCOUNT_NO(String accoutn_no) {
        editor.putString(ACCOUNT_NO, accoutn_no);
        editor.commit();
    }

    public void setACCOUNT_TYPE(String account_type) {
        editor.putString(ACCOUNT_TYPE, account_type);
        editor.commit();
    }

    public void setIFSC_CODE(String ifsc_code) {
        editor.putString(IFSC_CODE, ifsc_code);
        editor.commit();
    }

    public void setBANK_NAME(String bankName) {
        editor.putString(BANK_NAME, bankName);
        editor.commit();
    }

    public void setFIREBASE_TOKEN(String firebase_token) {
        editor.putString(FIREBASE_TOKEN, firebase_token);
        editor.commit();
    }
    public void setIsCorporate(String is_corporate){
        editor.putString(IS_CORPORATE, is_corporate);
        editor.commit();
    }
    public void setIsBank(String is_bank){
        editor.putString(IS_BANK, is_bank);
        editor.commit();
    }
    public void setEmail(String email){
        editor.putString(EMAIL, email);
        editor.commit();
    }
    public void setName(String name) {
        editor.putString(NAME, name);
        editor.commit();
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear removes every key, including bank details and the Firebase token. apply writes to
        // disk later, but reads through pref already see the cleared values.
        editor.apply();

        // After logout redirect user to Login Activity
        Intent i = new Intent(context, LoginActivity.class);
        // Closing all the Activities
        //Add new Flag to start new Activity
        i.putExtra("from", "SplashActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        context.startActivity(i);
    }
}
