/*
 * Extends ListView with a stretchable header and footer driven by touch. While the finger moves,
 * onTouchEvent grows the header container's height at the top of the list or the footer's bottom
 * margin at the end. On release it starts a refresh or load when the pull passed its threshold and
 * hands the return animation to a Scroller, which computeScroll applies frame by frame.
 * mPullRefreshing and mPullLoading stay set until the caller calls stopRefresh or stopLoadMore,
 * and block repeated callbacks meanwhile.
 */
package com.quavalor.jy.qiche.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

/**
 * ListView with a pull-down refresh header and a pull-up (or tap) load-more footer.
 * The header is always the first header view, so callers subtract getHeaderViewsCount()
 * from click positions; header and footer themselves are not clickable list items.
 */
public class XListView extends ListView {

    /**
     * States shared by header and footer: NORMAL below the threshold, READY past it, LOADING while
     * the caller works.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    // 拉动距离与手指移动距离之比
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no previous touch position; the next event records one before any delta is taken.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * Which of the two the running animation drives, read by computeScroll.
     */
    private int mScrollBack;
    private IXListViewListener mListViewListener;

    // header: mHeaderContainer's height grows as the list is pulled down
    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    /**
     * Pull threshold for refresh, from R.dimen.xlistview_header_height; also the height the header
     * rests at while refreshing.
     */
    private int mHeaderContentHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // footer: mFooterContent's bottom margin grows as the list is pulled up
    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Margin past which releasing the footer loads more.
     */
    private int mPullLoadMoreDelta;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = new LinearLayout(context);
        // Bottom gravity keeps the header content pinned to the bottom edge, so it slides into
        // view as the container grows from height 0.
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderContentHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        addHeaderView(mHeaderView, null, false);

        // Inflated against this list only for its layout params; it is attached later in
        // setAdapter.
        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mPullLoadMoreDelta = getResources().getDimensionPixelSize(R.dimen.xlistview_pull_load_more_delta);
        setFooterState(STATE_NORMAL);
        // Footer content stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter is wrapped, so it stays the last row.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE rather than GONE keeps the content's size inside the header container.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 是否可以上拉加载更多，不可用时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            // Re-enabling clears any unfinished load so the footer accepts a new one.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            // The flag is cleared before resetHeaderHeight so the header collapses fully instead
            // of stopping at the refresh height.
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多，底部恢复
     */
    public void stopLoadMore() {
        // Until this runs, startLoadMore ignores every pull and tap.
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void setHeaderState(int state) {
        switch (state) {
            case STATE_READY:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    private void setFooterState(int state) {
        switch (state) {
            case STATE_READY:
                mFooterProgress.setVisibility(View.GONE);
                mFooterHint.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterHint.setText(R.string.xlistview_footer_hint_loading);
                break;
            default:
                mFooterProgress.setVisibility(View.GONE);
                mFooterHint.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    private int getHeaderVisibleHeight() {
        // The header's visible height is the container's layout height, not a scroll offset.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Negative heights clamp to 0, so pushing up past the closed header stops there.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = margin;
        mFooterContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            // With a 60 px threshold, a height of 61 shows READY and 60 shows NORMAL; during a
            // refresh the hint is left as LOADING.
            setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list scrolled to the top while the header grows so the pull stays visible.
        setSelection(0);
    }

    /**
     * 收起头部：刷新中停在头部高度，否则完全收起
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing and already at or below the content height, the header stays where it
        // is.
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        int finalHeight = 0;
        if (mPullRefreshing && height > mHeaderContentHeight) {
            finalHeight = mHeaderContentHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Example: refreshing at 150 px with a 60 px content height animates from 150 by -90 to
        // 60; when not refreshing it animates to 0.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = getFooterBottomMargin() + (int) delta;
        if (!mPullLoading) {
            // E.g. with a 50 px delta, a margin of 51 shows READY; during a load the hint stays
            // LOADING.
            setFooterState(height > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Ignored when loading is off or a load is already running, so taps and releases cannot
        // start a second load before stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean isAtBottom() {
        // getCount includes the header and footer rows, so this is true when the footer row is the
        // last visible one.
        return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive while the finger moves down; measured from the previous event, not from
                // the touch start.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header wins when both could apply, e.g. a short list whose first and last
                // rows are both visible.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 第一行可见，且头部已露出或正在下拉
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && isAtBottom()
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 最后一行可见，且底部已拉起或正在上拉
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any other action, such as UP or CANCEL, ends the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        // The flag is set before resetHeaderHeight so the header settles at the
                        // content height instead of collapsing.
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (isAtBottom() && getFooterBottomMargin() > 0) {
                    // Only a release past mPullLoadMoreDelta loads; a shorter pull just springs
                    // back.
                    if (getFooterBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The superclass still handles every event, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                // Each frame applies the scroller's current value as height or margin; the setters
                // clamp it at 0.
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            // Requests another frame until computeScrollOffset reports the animation finished.
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 下拉刷新、上拉加载更多的回调
     */
    public interface IXListViewListener {

        /**
         * Called once per release past the header threshold; the caller must call stopRefresh when
         * done.
         */
        void onRefresh();

        /**
         * Called on a release past the footer threshold or a footer tap; stopLoadMore must follow
         * before another load can start.
         */
        void onLoadMore();
    }
}
