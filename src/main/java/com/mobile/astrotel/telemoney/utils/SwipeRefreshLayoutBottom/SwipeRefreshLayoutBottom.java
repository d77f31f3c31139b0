package com.mobile.astrotel.telemoney.utils.SwipeRefreshLayoutBottom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds a list (its first child): pulling the list up when it is already at its end calls the
 * OnRefreshListener and shows a progress indicator at the bottom until setRefreshing(false).
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private ProgressBar mProgress;
    private final int mTouchSlop;
    private float mDownY;

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the list, so it is drawn over it
        mProgress = new ProgressBar(getContext());
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    // The indicator takes the first colour
    public void setColorSchemeResources(int... colorResIds) {
        mProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), colorResIds[0]), PorterDuff.Mode.SRC_IN);
    }

    public void setRefreshing(boolean refreshing) {
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seen here, before the list takes the gesture for its own scrolling
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mListener != null
                && mProgress.getVisibility() != VISIBLE && mDownY - ev.getY() > mTouchSlop
                && !getChildAt(0).canScrollVertically(1)) {
            setRefreshing(true);
            mListener.onRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }
}
