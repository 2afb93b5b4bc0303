/*
 * Draws a count badge over a tab button's top icon. setIcon stores the count and the icon, then
 * asks for a redraw. onDraw lets TextView draw the icon and text first, then paints the badge on
 * top.
 */
package com.telnovan.BaseView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Tab bar button: an icon above the text, with a red badge holding a count at the icon's top
 * right corner when the count is above 0.
 */
public class BaseImageTextButton extends TextView {

    /**
     * Badge count; 0 or below draws no badge.
     */
    private int mBadge = 0;
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBadgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBadgeRect = new RectF();

    public BaseImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBadgePaint.setColor(Color.RED);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        mBadgeTextPaint.setFakeBoldText(true);
        // Sizes are fixed dp values times density, so on a density-2 screen the text is 20 px and
        // ignores the user's font scale.
        mBadgeTextPaint.setTextSize(10 * density);
    }

    public void setIcon(int drawableRes, int badge) {
        mBadge = badge;
        Drawable icon = ContextCompat.getDrawable(getContext(), drawableRes);
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // invalidate makes onDraw run again with the new count, even when the icon is unchanged.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable icon = getCompoundDrawables()[1];
        if (mBadge <= 0 || icon == null) return;

        // The top drawable is centred horizontally in the padded area, at the top padding.
        float density = getResources().getDisplayMetrics().density;
        // Right edge of the icon. With width 200, side paddings of 20 and an icon 48 wide, this
        // gives 20 + (200 - 40 + 48) / 2 = 124, since the icon spans 76 to 124.
        float iconRight = getScrollX() + getCompoundPaddingLeft()
                + (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() + icon.getBounds().width()) / 2f;
        float top = getScrollY() + getPaddingTop();
        String text = String.valueOf(mBadge);
        float radius = 8 * density;
        // The badge is at least a circle of the radius, and longer numbers widen it. At density 2,
        // a text measuring 36 px gives 18 + 8 = 26, so the pill is 52 px wide.
        float halfWidth = Math.max(radius, mBadgeTextPaint.measureText(text) / 2f + 4 * density);
        // The badge centre sits on the icon's right edge unless that would push the badge past the
        // view's right side.
        float cx = Math.min(iconRight, getScrollX() + getWidth() - halfWidth);
        float cy = top + radius;
        mBadgeRect.set(cx - halfWidth, cy - radius, cx + halfWidth, cy + radius);
        canvas.drawRoundRect(mBadgeRect, radius, radius, mBadgePaint);
        Paint.FontMetrics fm = mBadgeTextPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent puts the text's visual
        // middle on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, mBadgeTextPaint);
    }
}
