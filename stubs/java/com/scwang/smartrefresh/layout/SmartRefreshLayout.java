// Replacement for com.scwang.smartrefresh.layout.SmartRefreshLayout: pull down at the top to refresh, pull up at the bottom to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Holds one content view. A vertical drag that the content cannot scroll (down while it is at its
 * top, up while it is at its bottom) is taken over and moves the content; released after at least
 * {@link #TRIGGER_DP} dp it starts a refresh or a load-more, when enabled and not already running.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    static final int TRIGGER_DP = 60;

    private final int touchSlop;
    private boolean enableRefresh = true, enableLoadMore = true;
    private boolean refreshing, loading;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private float downY;
    private int dragDirection; // 1 pulling down (refresh), -1 pulling up (load more), 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            startDrag(ev.getY() - downY);
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: // nothing inside took the touch: follow the gesture here
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) startDrag(dy);
                if (dragDirection != 0) {
                    getChildAt(0).setTranslationY(dragDirection > 0 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dy) >= DensityUtil.dp2px(TRIGGER_DP)) release(dy);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (getChildCount() > 0) getChildAt(0).setTranslationY(0);
                dragDirection = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(float dy) {
        if (Math.abs(dy) <= touchSlop || getChildCount() == 0) return;
        if (dy > 0 && enableRefresh && !canScroll(getChildAt(0), -1)) dragDirection = 1;
        else if (dy < 0 && enableLoadMore && !canScroll(getChildAt(0), 1)) dragDirection = -1;
        if (dragDirection != 0) getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void release(float dy) {
        if (dragDirection > 0 && dy > 0 && !refreshing) {
            refreshing = true;
            if (onRefreshListener != null) onRefreshListener.onRefresh(this);
        } else if (dragDirection < 0 && dy < 0 && !loading) {
            loading = true;
            if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore(this);
        }
    }

    /** Whether the view or any shown view inside it can still scroll that way (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) return true;
            }
        }
        return false;
    }
}
