// Stand-in for the roamer SlideListView library, which no registry serves: one row of a
// SlideListView. The back views lie under the front view, each in a holder with the library's id
// (com.example.swiplistview.R.id.slide_id_*); sliding the front aside reveals one of them.
package com.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.swiplistview.R;

class SlideItemView extends FrameLayout {

    private final FrameLayout front;
    private FrameLayout leftBack;
    private FrameLayout rightBack;

    SlideItemView(Context context) {
        super(context);
        front = new FrameLayout(context);
        front.setId(R.id.slide_id_front_view);
        addView(front, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void setFrontView(View view) {
        front.addView(view);
    }

    void setLeftBackView(View view) {
        leftBack = addBackHolder(view, R.id.slide_id_left_back_view, Gravity.LEFT);
    }

    void setRightBackView(View view) {
        rightBack = addBackHolder(view, R.id.slide_id_right_back_view, Gravity.RIGHT);
    }

    /** Back holders go under the front view and stay hidden until the front slides. */
    private FrameLayout addBackHolder(View view, int id, int gravity) {
        FrameLayout holder = new FrameLayout(getContext());
        holder.setId(id);
        holder.addView(view);
        holder.setVisibility(INVISIBLE);
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        int width = viewParams != null ? viewParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(holder, indexOfChild(front), new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return holder;
    }

    float getOffset() {
        return front.getTranslationX();
    }

    /** Moves the front view to offset (negative = left), kept within the widths of the back views. */
    void setOffset(float offset) {
        front.animate().cancel();
        front.setTranslationX(clamp(offset));
        updateBackViews();
    }

    /** Moves the front view to target over duration ms, or at once when duration is 0. */
    void slideTo(float target, int duration) {
        front.animate().cancel();
        target = clamp(target);
        if (duration <= 0) {
            front.setTranslationX(target);
            updateBackViews();
            return;
        }
        if (target < 0 && rightBack != null) {
            rightBack.setVisibility(VISIBLE);
        } else if (target > 0 && leftBack != null) {
            leftBack.setVisibility(VISIBLE);
        }
        front.animate().translationX(target).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                updateBackViews();
            }
        });
    }

    int getLeftBackWidth() {
        return leftBack != null ? leftBack.getWidth() : 0;
    }

    int getRightBackWidth() {
        return rightBack != null ? rightBack.getWidth() : 0;
    }

    /** Whether x (in this row's coordinates) falls on the part of a back view the front has uncovered. */
    boolean isOnRevealedPart(float x) {
        float offset = getOffset();
        return offset < 0 ? x >= getWidth() + offset : offset > 0 && x <= offset;
    }

    private float clamp(float offset) {
        return Math.max(-getRightBackWidth(), Math.min(getLeftBackWidth(), offset));
    }

    private void updateBackViews() {
        float offset = front.getTranslationX();
        if (leftBack != null) {
            leftBack.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (rightBack != null) {
            rightBack.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
