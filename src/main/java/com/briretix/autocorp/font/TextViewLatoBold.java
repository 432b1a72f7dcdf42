/*
 * TextView that loads the bold Lato font from assets directly in each constructor. Unlike the
 * regular variants it has no isInEditMode check, so the asset load also runs in the layout editor
 * preview.
 */
package com.briretix.autocorp.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewLatoBold extends AppCompatTextView {

    public TextViewLatoBold(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/LatoBold.ttf");
        this.setTypeface(font);
    }

    public TextViewLatoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/LatoBold.ttf");
        this.setTypeface(font);
    }

    public TextViewLatoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/LatoBold.ttf");
        this.setTypeface(font);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only delegates to the superclass; the font set in the constructor is what changes how
        // the text is drawn.
        super.onDraw(canvas);
    }
}
