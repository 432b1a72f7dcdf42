/*
 * TextView whose init, shared by all three constructors, loads a custom typeface from the app's
 * font assets and applies it. The load is skipped when isInEditMode is true, so layout previews
 * fall back to the default font.
 */
package com.briretix.autocorp.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewXetlyn extends AppCompatTextView {

    public TextViewXetlyn(Context context) {
        super(context);
        init(context);
    }

    public TextViewXetlyn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextViewXetlyn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "font/Briretix.ttf");

            this.setTypeface(font);
        }

    }
}
