/*
 * TextView that loads the regular Lato typeface from assets in init, which all three constructors
 * call. Each instance loads the font anew. The load is skipped when isInEditMode returns true, so
 * layout previews keep the default font.
 */
package com.briretix.autocorp.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewLato extends AppCompatTextView {

    public TextViewLato(Context context) {
        super(context);
        init(context);
    }

    public TextViewLato(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextViewLato(Context context, AttributeSet attrs, int defStyle) {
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
