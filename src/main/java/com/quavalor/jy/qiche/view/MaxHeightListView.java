/*
 * ListView that can be capped at a pixel height. setListViewHeight stores the cap and requests a
 * new layout, and onMeasure turns the cap into an AT_MOST height spec.
 */
package com.quavalor.jy.qiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度不超过 setListViewHeight 所给像素值的 ListView，内容更多时在其内滚动
 */
public class MaxHeightListView extends ListView {

    /**
     * -1 means no cap; any value of 0 or more replaces the parent's height spec.
     */
    private int listViewHeight = -1;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listViewHeight > -1) {
            // A short list keeps the height of its rows, while a longer one stops at the cap and
            // scrolls inside it.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
