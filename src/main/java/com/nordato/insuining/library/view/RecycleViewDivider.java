/*
 * getItemOffsets reserves mDividerHeight pixels after each child, and onDraw fills that gap with a
 * solid-colour paint or the theme's listDivider drawable. The orientation passed in has to match
 * the layout manager's orientation for the gap and the line to go to the same side.
 */
package com.nordato.insuining.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线。orientation为列表方向：VERTICAL时线画在每个条目下方，HORIZONTAL时画在右侧。
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private int mOrientation;
    /**
     * Set only by the theme constructor; null when the theme has no listDivider.
     */
    private Drawable mDivider;
    /**
     * Set only by the colour constructor; when present, it takes priority over mDivider in onDraw.
     */
    private Paint mPaint;
    private int mDividerHeight;

    /**
     * 使用主题的listDivider
     */
    public RecycleViewDivider(Context context, int orientation) {
        mOrientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // Thickness is the drawable's intrinsic height for vertical lists or its width for
        // horizontal ones. Drawables without a size report -1, so Math.max raises the value to 1
        // px; a missing drawable also gives 1.
        mDividerHeight = mDivider == null ? 1 : Math.max(1, orientation == LinearLayoutManager.VERTICAL
                ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }

    /**
     * @param dividerHeight 分割线宽度(px)
     * @param dividerColor  分割线颜色
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The last item gets the gap too.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only children currently laid out are walked.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left, top, right, bottom;
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                left = child.getLeft();
                right = child.getRight();
                top = child.getBottom() + params.bottomMargin;
                // For a child ending at y = 300 with no bottom margin and a 2 px divider, the line
                // covers 300 to 302.
                bottom = top + mDividerHeight;
            } else {
                top = child.getTop();
                bottom = child.getBottom();
                left = child.getRight() + params.rightMargin;
                right = left + mDividerHeight;
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            } else if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
