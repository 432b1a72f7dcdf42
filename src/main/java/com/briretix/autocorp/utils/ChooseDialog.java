package com.briretix.autocorp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.briretix.autocorp.R;
import com.briretix.autocorp.font.TextViewLatoBold;

/**
 * Tells the user that car washing is coming soon. The layout is set in onCreate, not in the
 * constructor, so that callers can still call requestWindowFeature before show().
 */
public class ChooseDialog extends Dialog {

    public ChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        TextViewLatoBold tvClose = (TextViewLatoBold) findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
