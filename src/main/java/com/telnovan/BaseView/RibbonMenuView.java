/*
 * Side menu whose shown state is nothing more than its visibility; the three methods only switch
 * between VISIBLE and GONE.
 */
package com.telnovan.BaseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Side menu shown over the page. Its children (menu list, version text, social icons) come from
 * the activity layout; the view only switches between shown and hidden.
 */
public class RibbonMenuView extends LinearLayout {

    public RibbonMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Opens when hidden and closes when shown. INVISIBLE also counts as not showing, so a toggle
     * from INVISIBLE opens the menu.
     */
    public void toggleMenu() {
        if (isMenuShowing()) {
            hideMenu();
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void hideMenu() {
        // GONE rather than INVISIBLE, so the hidden menu takes no room in the layout.
        setVisibility(View.GONE);
    }

    /**
     * Hides the menu without any check, used on every tab switch.
     */
    public void justHideMenu() {
        setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
