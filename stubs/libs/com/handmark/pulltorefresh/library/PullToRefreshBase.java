// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library): only the members this app calls; own code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout holding a scrollable view between a pull-down header and a pull-up footer.
 * Dragging down while the view is at its top (or up while it is at its bottom, in BOTH mode) shows
 * the header (footer); letting go past the release point starts a refresh and calls the listener,
 * until {@link #onRefreshComplete()}. A ListView gets the header as its one header row; XML
 * children of this layout go into the scrollable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here; the library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY, so a pull from the end alone cannot be set.
     */
    public enum Mode { PULL_FROM_START, BOTH }

    /**
     * Receives the pulls. The app's listeners are typed by the pull-to-refresh view itself, so the
     * type argument is only a label here.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final boolean built;
    private final int touchSlop;
    private final int releaseDistance;
    private Mode mode = Mode.PULL_FROM_START;
    @SuppressWarnings("rawtypes")
    private OnRefreshListener2 listener;
    private float downY;
    private boolean dragging;
    private boolean fromStart;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A refresh fires after a fixed 64 dp of finger travel, whereas the library scrolls the
        // layout at half the finger's speed and fires once the whole header height is shown.
        releaseDistance = (int) (64 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        // The inner view got this layout's XML attributes (for numColumns, divider...); the
        // outer one keeps its id, visibility and padding.
        refreshableView.setId(View.NO_ID);
        refreshableView.setVisibility(View.VISIBLE);
        refreshableView.setPadding(0, 0, 0, 0);
        if (refreshableView instanceof ListView) {
            FrameLayout row = new FrameLayout(context);
            row.addView(header);
            ((ListView) refreshableView).addHeaderView(row, null, false);
        } else {
            super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        built = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<?> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<LoadingLayout> targets = new ArrayList<>();
        if (includeStart) targets.add(header);
        if (includeEnd) targets.add(footer);
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout t : targets) t.pull = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout t : targets) t.refreshing = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout t : targets) t.release = label;
            }
        };
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.show(null);
        footer.show(null);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!built) {
            super.addView(child, index, params);
        } else if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("the refreshable view takes no children");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) dragging = startsPull(event.getY() - downY);
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) dragging = startsPull(dy);
                if (dragging) pullLayout().show(pastRelease(dy) ? Label.RELEASE : Label.PULL);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) release(dy);
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) pullLayout().show(null);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean startsPull(float dy) {
        // Only the vertical distance is tested, so a mostly sideways swipe can start a pull; the
        // library by default also needs the vertical move to exceed the horizontal one.
        if (refreshing || Math.abs(dy) < touchSlop) return false;
        if (dy > 0 && !refreshableView.canScrollVertically(-1)) {
            fromStart = true;
            return true;
        }
        if (dy < 0 && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
            fromStart = false;
            return true;
        }
        return false;
    }

    private boolean pastRelease(float dy) {
        return (fromStart ? dy : -dy) >= releaseDistance;
    }

    private LoadingLayout pullLayout() {
        return fromStart ? header : footer;
    }

    @SuppressWarnings("unchecked")
    private void release(float dy) {
        if (!pastRelease(dy)) {
            pullLayout().show(null);
            return;
        }
        refreshing = true;
        pullLayout().show(Label.REFRESHING);
        if (listener == null) return;
        if (fromStart) listener.onPullDownToRefresh(this);
        else listener.onPullUpToRefresh(this);
    }

    private enum Label { PULL, RELEASE, REFRESHING }

    /** A one-line header or footer, hidden while no pull is under way. */
    private static final class LoadingLayout extends TextView {
        CharSequence pull;
        CharSequence release;
        CharSequence refreshing;

        LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            this.pull = pull;
            this.release = release;
            this.refreshing = refreshing;
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            setVisibility(GONE);
        }

        /**
         * The header and footer just appear and vanish as one line of text; the library slides
         * them in with the pull and scrolls them back out with an animation when the refresh
         * completes.
         */
        void show(Label label) {
            setVisibility(label == null ? GONE : VISIBLE);
            if (label != null) {
                setText(label == Label.PULL ? pull : label == Label.RELEASE ? release : refreshing);
            }
        }
    }
}
