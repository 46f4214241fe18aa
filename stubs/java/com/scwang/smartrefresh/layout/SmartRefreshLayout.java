// Stand-in for com.scwang.smartrefresh:SmartRefreshLayout 1.x, written for this app: pull down at the top refreshes, pull up at the end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** Wraps one content child (the first child from XML); the content moves with the finger and a spinner shows in the gap. */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final int mTrigger;
    private View mContent;
    private ProgressBar mHeader;
    private ProgressBar mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private int mPull; // 1 pulling down, -1 pulling up, 0 neither

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (56 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first XML child is taken as the content, and spinners are added after it; the
        // library's layout also accepts a header child and a footer child around the content.
        mContent = getChildAt(0);
        mHeader = addSpinner(Gravity.TOP);
        mFooter = addSpinner(Gravity.BOTTOM);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar spinner = new ProgressBar(getContext());
        int size = mTrigger * 2 / 3;
        LayoutParams lp = new LayoutParams(size, size, gravity | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = lp.bottomMargin = (mTrigger - size) / 2;
        // The gap shows only a plain ProgressBar; the library's layout draws replaceable header
        // and footer views there instead.
        spinner.setVisibility(GONE);
        addView(spinner, lp);
        return spinner;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    @Override
    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
    }

    @Override
    public void finishRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            settle();
        }
    }

    @Override
    public void finishLoadMore() {
        if (mLoading) {
            mLoading = false;
            settle();
        }
    }

    /** Finishes loading and allows no more load-more until the next refresh. */
    @Override
    public void finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        finishLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPull = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPull(event.getY() - mDownY);
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (mPull == 0) startPull(dy);
                if (mPull != 0) mContent.setTranslationY(mPull * Math.min(Math.max(mPull * dy / 2, 0), mTrigger * 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startPull(float dy) {
        if (mPull != 0 || mContent == null || mRefreshing || mLoading) return;
        if (dy > mTouchSlop && mEnableRefresh && mRefreshListener != null && !mContent.canScrollVertically(-1)) {
            mPull = 1;
            mHeader.setVisibility(VISIBLE);
        } else if (dy < -mTouchSlop && mEnableLoadMore && !mNoMoreData && mLoadMoreListener != null
                && !mContent.canScrollVertically(1)) {
            mPull = -1;
            mFooter.setVisibility(VISIBLE);
        }
    }

    private void release() {
        int pull = mPull;
        mPull = 0;
        if (pull == 0) return;
        if (pull * mContent.getTranslationY() < mTrigger) {
            settle();
        } else if (pull == 1) {
            mRefreshing = true;
            mNoMoreData = false;
            mContent.animate().translationY(mTrigger);
            mRefreshListener.onRefresh(this);
        } else {
            mLoading = true;
            mContent.animate().translationY(-mTrigger);
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void settle() {
        mContent.animate().translationY(0);
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }
}
