/*
 * EditText that applies the regular Lato font from the app's assets, through init, on each of its
 * three construction paths. In the layout editor isInEditMode is true, so the asset load is
 * skipped and the preview keeps the default font.
 */
package com.briretix.autocorp.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditTextLato extends AppCompatEditText {

    public EditTextLato(Context context) {
        super(context);
        init(context);
    }

    public EditTextLato(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextLato(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "font/LatoRegular.ttf");
            this.setTypeface(font);
        }
    }
}
