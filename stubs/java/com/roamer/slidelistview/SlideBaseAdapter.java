// Stand-in for the roamer SlideListView library's adapter, which no registry serves. Subclasses
// name a front layout and the back layouts of each row (0 = none); createConvertView builds the
// row from them, and SlideListView slides the front aside to reveal a back view.
package com.roamer.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class SlideBaseAdapter extends BaseAdapter {

    protected Context mContext;

    public SlideBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getFrontViewId(int position);

    /** Revealed by a swipe to the right; 0 for none. */
    public abstract int getLeftBackViewId(int position);

    /** Revealed by a swipe to the left; 0 for none. */
    public abstract int getRightBackViewId(int position);

    /** A new row for position: its front view over its back views. */
    protected View createConvertView(int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        SlideItemView row = new SlideItemView(mContext);
        int leftId = getLeftBackViewId(position);
        if (leftId != 0) {
            row.setLeftBackView(inflater.inflate(leftId, row, false));
        }
        int rightId = getRightBackViewId(position);
        if (rightId != 0) {
            row.setRightBackView(inflater.inflate(rightId, row, false));
        }
        row.setFrontView(inflater.inflate(getFrontViewId(position), row, false));
        return row;
    }
}
