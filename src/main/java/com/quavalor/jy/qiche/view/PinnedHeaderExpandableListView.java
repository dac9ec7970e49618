/*
 * Draws a copy of the current group's header over the top of an expandable list. On every scroll
 * and layout, the list finds the group and child of its first visible row and asks the
 * HeaderAdapter which state applies. The adapter then fills the header view, the list positions
 * it, dispatchDraw paints it above the rows, and onTouchEvent turns taps on it into expanding or
 * collapsing. The header's size comes from onMeasure, so it is only usable after a measure pass.
 */
package com.quavalor.jy.qiche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose current group header stays pinned at the top while its children
 * scroll, and is pushed up by the next group. Tapping the pinned header opens/closes its group.
 * The adapter must implement HeaderAdapter.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Full opacity passed to configureHeader; a pushed-up header gets a fraction of it.
     */
    private static final int MAX_ALPHA = 255;

    // getHeaderState 的返回值
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private HeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Set only by configureHeaderView and read by dispatchDraw and onTouchEvent, so a hidden
     * header neither draws nor catches taps.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    /**
     * Where the last ACTION_DOWN landed, compared with the ACTION_UP point to tell a tap on the
     * header from a drag.
     */
    private float mDownX;
    private float mDownY;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        registerListener();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListener();
    }

    private void registerListener() {
        // The list is its own scroll and group-click listener. Setting either listener from
        // outside replaces these, and onScroll would no longer update the header.
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * 设置悬浮在顶部的组头视图（与组视图同样的布局）
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            if (mHeaderView.getLayoutParams() == null) {
                // measureChild reads the child's LayoutParams, so a header without them gets full
                // width and wrap-content height.
                mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement HeaderAdapter or this cast throws ClassCastException. A null
        // adapter leaves mAdapter null, which configureHeaderView treats as nothing to pin.
        mAdapter = (HeaderAdapter) adapter;
    }

    /**
     * 点击组时展开/收起，并记录该组的状态（1 展开，0 收起）
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        toggleGroup(groupPosition);
        // Returning true consumes the click, so ExpandableListView does not toggle the group a
        // second time itself.
        return true;
    }

    private void toggleGroup(int groupPosition) {
        if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 0);
        } else {
            expandGroup(groupPosition);
            mAdapter.setGroupClickStatus(groupPosition, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderViewVisible && mAdapter != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // A press inside the header box is consumed here, so the row drawn underneath
                    // does not start handling it.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    // The gesture counts as a header tap only when the down point and the up point
                    // both fall inside the header box and the finger moved less than the header's
                    // width and height.
                    float offsetX = Math.abs(x - mDownX);
                    float offsetY = Math.abs(y - mDownY);
                    // 点击在悬浮头上
                    if (x <= mHeaderViewWidth && y <= mHeaderViewHeight
                            && offsetX <= mHeaderViewWidth && offsetY <= mHeaderViewHeight
                            && mDownY <= mHeaderViewHeight) {
                        // The first visible row, whether a group or one of its children, tells
                        // which group the header currently shows.
                        long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
                        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
                        // The group is -1 when no row exists at that position; the tap is then
                        // only swallowed.
                        if (groupPosition >= 0) {
                            toggleGroup(groupPosition);
                            // show the group row itself at the top again
                            setSelectedGroup(groupPosition);
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs. The width and height kept here set the header's
            // box for layout, drawing and tap checks.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null && mAdapter != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderViewForFirstVisible();
        }
    }

    private void configureHeaderViewForFirstVisible() {
        long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
        // getPackedPositionChild gives -1 when the first visible row is the group row itself.
        int childPosition = ExpandableListView.getPackedPositionChild(flatPosition);
        configureHeaderView(groupPosition, childPosition);
    }

    private void configureHeaderView(int groupPosition, int childPosition) {
        if (mHeaderView == null || mAdapter == null || ((ExpandableListAdapter) mAdapter).getGroupCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getHeaderState(groupPosition, childPosition);
        switch (state) {
            case PINNED_HEADER_VISIBLE:
                mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
                // Lays the header out again only when an earlier pushed-up state moved it away
                // from the top.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                // The last child of the group is at the top: slide the header up with it.
                View firstView = getChildAt(0);
                // With no child view, the bottom defaults to the header height, which leads to y 0
                // and full alpha.
                int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                // For example, header height 100 and first-row bottom 40 give y = -60 and alpha
                // 255 * 40 / 100 = 102. The header's bottom edge then sits on that row's bottom
                // and fades as it slides out.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            // The header is not a child of the list, so it is drawn here on top of the rows.
            int save = canvas.save();
            // Draws the header at its laid-out position, clipped to its own size, then restores
            // the canvas so later drawing is not shifted.
            canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
            canvas.clipRect(0, 0, mHeaderView.getWidth(), mHeaderView.getHeight());
            mHeaderView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mHeaderView != null && mAdapter != null) {
            // Recomputed on every scroll because the first visible row, and with it the header's
            // group and offset, can change.
            configureHeaderViewForFirstVisible();
        }
    }

    /**
     * 由 ExpandableListView 的适配器实现，决定悬浮头的显示
     */
    public interface HeaderAdapter {

        /**
         * @return PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or PINNED_HEADER_PUSHED_UP
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * 把组的数据填到悬浮头上
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * Receives 1 after the group expands and 0 after it collapses, for taps on list rows and
         * on the pinned header alike.
         */
        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }
}
