/*
 * Stand-in for the BottomNavigationViewEx library, which no registry serves: a
 * BottomNavigationView with switches for its animation and shifting behaviour, built on the
 * design library's own API.
 */
package com.ittianyu.bottomnavigationviewex;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.View;

/** A BottomNavigationView whose animation and shifting modes can be switched on and off. */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns the animated layout changes of the item row on or off. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        BottomNavigationMenuView menuView = findMenuView();
        if (menuView != null) {
            menuView.setLayoutTransition(enable ? new LayoutTransition() : null);
        }
        return this;
    }

    /**
     * Shifting mode shows only the selected item's label; without it every label is shown.
     */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable
                ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Item shifting moves the items sideways when the selection changes. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    private BottomNavigationMenuView findMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) child;
            }
        }
        return null;
    }
}
