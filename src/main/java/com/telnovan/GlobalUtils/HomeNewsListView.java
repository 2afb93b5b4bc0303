/*
 * Overrides only measurement; scrolling, adapters and row recycling stay ListView's own.
 */
package com.telnovan.GlobalUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for the home news, measured at the full height of all its rows so that it can sit
 * inside a ScrollView without scrolling by itself.
 */
public class HomeNewsListView extends ListView {

    public HomeNewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the 30 bits a MeasureSpec holds. AT_MOST with that size
        // makes ListView add up every row's height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
