/*
 * A vertical LinearLayout that inserts a text header above its ListView child and moves the header
 * by changing its top margin. On the first changed layout, it measures the header and hides it
 * above the top with a negative margin equal to its height. It also installs itself as the list's
 * touch listener. onTouch tracks a drag while the list sits at its top and moves the header by
 * half the drag. On release it either starts a refresh, pinning the header at margin 0 and calling
 * the listener, or hides the header again. currentStatus carries the state across events, and only
 * finishRefreshing leaves the refreshing state.
 */
package tv.renvalio.android.ocher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import tv.renvalio.android.misc.DensityUtil;

/**
 * Pull to refresh around a ListView (its only child in the layout): pulling the list down past its
 * top shows a header above it; released far enough, the header stays while the listener refreshes,
 * until finishRefreshing().
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    /**
     * Only REFRESH_FINISHED is the initial state, and REFRESHING blocks new pulls until
     * finishRefreshing is called.
     */
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_REFRESH_FINISHED = 3;

    private PullToRefreshListener listener;
    private final TextView header;
    private ListView listView;
    /**
     * The negative header height: the top margin at which the header is fully hidden.
     */
    private int hideHeaderHeight;
    private int currentStatus = STATUS_REFRESH_FINISHED;
    private float yDown;
    private final int touchSlop;
    /**
     * Makes the onLayout setup run once, so later layouts never reset the margin while the header
     * is showing.
     */
    private boolean loadOnce;
    private boolean ableToPull;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉可以刷新");
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added at index 0, so the ListView from the layout becomes child 1, which onLayout relies
        // on.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50)));
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        currentStatus = STATUS_REFRESH_FINISHED;
        setHeaderTopMargin(hideHeaderHeight);
        header.setText("下拉可以刷新");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The header's height is known only after layout, so it is hidden here rather than in the
        // constructor.
        if (changed && !loadOnce) {
            hideHeaderHeight = -header.getHeight();
            setHeaderTopMargin(hideHeaderHeight);
            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(this);
            loadOnce = true;
        }
    }

    /**
     * The rows take the touch down themselves, so the pull is measured from the first event that
     * reaches the list while it is at its top.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isListAtTop()) {
            ableToPull = false;
            return false;
        }
        // The start point is reset on a real down and on the first event after the list reaches
        // its top, so the distance counts only from there.
        if (!ableToPull || event.getAction() == MotionEvent.ACTION_DOWN) yDown = event.getRawY();
        ableToPull = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // With a 150 px header, a 100 px drag sets the margin to 50 − 150 = −100, and the
                // header is fully shown at 300 px. The status is judged from the margin set by the
                // previous move.
                int distance = (int) (event.getRawY() - yDown);
                LayoutParams params = (LayoutParams) header.getLayoutParams();
                // Dragging up while the header is already hidden is left to the list, so the list
                // still scrolls.
                if (distance <= 0 && params.topMargin <= hideHeaderHeight) return false;
                // Moves within the touch slop, and any drag during a refresh, are passed on
                // untouched.
                if (distance < touchSlop || currentStatus == STATUS_REFRESHING) return false;
                currentStatus = params.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
                header.setText(currentStatus == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
                setHeaderTopMargin(distance / 2 + hideHeaderHeight);
                // Consuming the move keeps the list from scrolling while the header is being
                // pulled.
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel and any other action are handled like a release.
            default:
                ableToPull = false;
                if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                    currentStatus = STATUS_REFRESHING;
                    header.setText("正在刷新…");
                    setHeaderTopMargin(0);
                    if (listener != null) listener.onRefresh();
                } else if (currentStatus == STATUS_PULL_TO_REFRESH) {
                    // A release before the threshold just hides the header.
                    finishRefreshing();
                }
                break;
        }
        // Down and up are never consumed, so the list still receives taps and item clicks.
        return false;
    }

    private boolean isListAtTop() {
        View firstChild = listView.getChildAt(0);
        // An empty list counts as being at the top, so it can still be pulled.
        return firstChild == null
                || (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = topMargin;
        header.setLayoutParams(params);
    }
}
