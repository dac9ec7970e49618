// Stand-in for the roamer SlideListView library, which no registry serves: a ListView whose rows
// (built by a SlideBaseAdapter) open with a horizontal swipe. Swiping a row left reveals its right
// back view, swiping right its left back view; a row opens when dragged past half of that back
// view. One row is open at a time: a touch anywhere but on its uncovered back view closes it, and
// so does any change of the adapter's data.
package com.roamer.slidelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SlideListView extends ListView {

    private static final int ANIMATION_TIME = 200;

    private final int touchSlop;

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeOpenedRow(false);
        }

        @Override
        public void onInvalidated() {
            closeOpenedRow(false);
        }
    };

    private SlideItemView openedRow;
    /** The row under the finger when the gesture began; null when this gesture may not slide a row. */
    private SlideItemView touchedRow;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean sliding;
    /** The gesture closed the open row and goes no further. */
    private boolean swallowing;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A row going back to the recycler must come back closed.
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof SlideItemView) {
                    ((SlideItemView) view).slideTo(0, 0);
                    if (view == openedRow) {
                        openedRow = null;
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        closeOpenedRow(false);
        super.setAdapter(adapter);
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (swallowing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSlidingIfHorizontal(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        if (!sliding && action == MotionEvent.ACTION_MOVE && startSlidingIfHorizontal(ev)) {
            // The list saw the gesture begin: end its press and pending click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (sliding) {
            if (action == MotionEvent.ACTION_MOVE) {
                touchedRow.setOffset(startOffset + ev.getX() - downX);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                sliding = false;
                settle(touchedRow);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        sliding = false;
        swallowing = false;
        touchedRow = rowAt((int) downX, (int) downY);
        if (openedRow != null && openedRow.getParent() != this) {
            // The list let go of that row (a new layout): nothing is open on screen.
            openedRow = null;
        }
        if (openedRow != null && (touchedRow != openedRow
                || !openedRow.isOnRevealedPart(downX - openedRow.getLeft()))) {
            closeOpenedRow(true);
            touchedRow = null;
            swallowing = true;
        }
    }

    private boolean startSlidingIfHorizontal(MotionEvent ev) {
        if (sliding) {
            return true;
        }
        if (touchedRow == null || swallowing) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dy > touchSlop && dy >= dx) {
            // A vertical gesture: the list scrolls, no row slides.
            touchedRow = null;
            return false;
        }
        if (dx > touchSlop && dx > dy) {
            sliding = true;
            startOffset = touchedRow.getOffset();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    /** Opens the row when dragged past half of a back view, closes it otherwise. */
    private void settle(SlideItemView row) {
        float offset = row.getOffset();
        if (offset < 0 && -offset > row.getRightBackWidth() / 2f) {
            row.slideTo(-row.getRightBackWidth(), ANIMATION_TIME);
            openedRow = row;
        } else if (offset > 0 && offset > row.getLeftBackWidth() / 2f) {
            row.slideTo(row.getLeftBackWidth(), ANIMATION_TIME);
            openedRow = row;
        } else {
            row.slideTo(0, ANIMATION_TIME);
            if (openedRow == row) {
                openedRow = null;
            }
        }
    }

    private void closeOpenedRow(boolean animate) {
        if (openedRow != null) {
            openedRow.slideTo(0, animate ? ANIMATION_TIME : 0);
            openedRow = null;
        }
    }

    private SlideItemView rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SlideItemView ? (SlideItemView) child : null;
    }
}
