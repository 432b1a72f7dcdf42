/*
 * Blocks further use behind a dialog whose single button opens the store listing for the running
 * package. The constructor sets the non-cancellable flags before the dialog is shown. onCreate
 * inflates the layout and wires the button. Each tap builds a fresh view intent from STORE_URL
 * plus activity.getPackageName().
 */
package com.briretix.autocorp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.briretix.autocorp.R;
import com.briretix.autocorp.font.TextViewLatoBold;

/**
 * Forced update: the dialog cannot be cancelled, and its only button opens this app's store page.
 * It stays on screen after the store opens, so the old version cannot be used.
 */
public class UpdateDialog extends Dialog {

    /**
     * A prefix ending in id=, so a package name such as a.b is appended to give STORE_URL + "a.b".
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    private final Activity activity;

    public UpdateDialog(Context context, Activity activity, int themeResId) {
        super(context, themeResId);
        this.activity = activity;
        // Together these keep the dialog up against the Back key and against taps outside its
        // window.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the platform throws when the feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        TextViewLatoBold tvUpdateNow = (TextViewLatoBold) findViewById(R.id.tv_update_now);
        tvUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + activity.getPackageName()));
                try {
                    // The activity, not the dialog, starts the store page, and it stays underneath
                    // the dialog.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Without this catch, a device with no handler for the link would crash on the
                    // tap; the dialog stays up so the user can try again.
                    Toast.makeText(activity, "No app can open the store page", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
