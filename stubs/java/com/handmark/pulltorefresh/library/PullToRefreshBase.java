/*
 * Small replacement for the pull-to-refresh library's base view: written from this app's callers.
 * A vertical LinearLayout holding a label above and a label below the refreshable view. Pulling
 * down at the top, or up at the bottom, shows the pull/release label; letting go past the
 * threshold shows the refreshing label and calls the listener until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sets the texts both labels show. */
    public class LoadingLayoutProxy {
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }
    }

    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private final int touchSlop;
    private final int threshold;
    private CharSequence refreshingLabel = "正在刷新...";
    private CharSequence pullLabel = "下拉刷新";
    private CharSequence releaseLabel = "松开刷新";
    private CharSequence lastUpdatedLabel;
    private Mode mode;
    private boolean pullUpFriction = true;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private int pullDirection;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        headerLabel = makeLabel(context);
        footerLabel = makeLabel(context);
        refreshableView = createRefreshableView(context);
        addView(headerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Any non-null mode allows pulling both ways, since only BOTH exists, and a null mode turns
     * pulling off; the library's other modes, such as pulling from the start only, are absent.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public void setHasPullUpFriction(boolean hasPullUpFriction) {
        pullUpFriction = hasPullUpFriction;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        pullDirection = 0;
        showLabel(headerLabel, 0, null);
        showLabel(footerLabel, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection == 0) {
            startPullIfReady(ev.getY());
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0) {
                    startPullIfReady(ev.getY());
                } else {
                    showPull(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection != 0) {
                    finishPull(ev.getY(), ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                break;
        }
        return true;
    }

    private void startPullIfReady(float y) {
        if (mode == null || refreshing || listener == null) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && isReadyForPullStart()) {
            pullDirection = PULL_DOWN;
        } else if (-dy > touchSlop && isReadyForPullEnd()) {
            pullDirection = PULL_UP;
        }
        if (pullDirection != 0) {
            showPull(y);
        }
    }

    /** How far the current pull has gone, halved by friction unless turned off for pulling up. */
    private int pullDistance(float y, int direction) {
        float dy = direction == PULL_DOWN ? y - downY : downY - y;
        boolean friction = direction == PULL_DOWN || pullUpFriction;
        return Math.max(0, (int) (friction ? dy / 2 : dy));
    }

    private void showPull(float y) {
        int distance = pullDistance(y, pullDirection);
        CharSequence text = distance >= threshold ? releaseLabel : pullLabel;
        showLabel(pullDirection == PULL_DOWN ? headerLabel : footerLabel, distance, text);
    }

    private void finishPull(float y, boolean released) {
        int direction = pullDirection;
        pullDirection = 0;
        if (!released || pullDistance(y, direction) < threshold) {
            onRefreshComplete();
            return;
        }
        refreshing = true;
        TextView label = direction == PULL_DOWN ? headerLabel : footerLabel;
        showLabel(label, threshold, refreshingLabel);
        if (direction == PULL_DOWN) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }

    private void showLabel(TextView label, int height, CharSequence text) {
        // The library shows the last-updated text as a separate sub-line of its loading layout;
        // here it is simply appended after a newline in the same TextView.
        if (text != null && lastUpdatedLabel != null) {
            text = text + "\n" + lastUpdatedLabel;
        }
        label.setText(text);
        label.setVisibility(height > 0 ? VISIBLE : GONE);
        label.getLayoutParams().height = height;
        label.requestLayout();
    }

    private static TextView makeLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        return label;
    }
}
