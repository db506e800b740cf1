/*
 * Pages its children with a Scroller: while a horizontal drag lasts, touch moves scroll the
 * content directly, and on release snapToScreen starts an animated scroll that scrollStep advances
 * once per frame until the scroller finishes. currentScreen is the screen at rest and nextScreen
 * the target of a running snap; the target becomes current, and reaches the listener, only when
 * the snap finishes. onInterceptTouchEvent decides when a gesture is taken from the children;
 * onTouchEvent follows it and picks the target.
 */
package tv.renvalio.peterson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each as wide as the pager, and shows one at a time. A horizontal
 * swipe moves to the neighbouring screen (a fast fling, or a drag past half a screen); the pager
 * then settles on a screen and tells its listener.
 */
public class HorizontalPager extends ViewGroup {
    private static final int INVALID_SCREEN = -1;
    /**
     * Scaled by screen density in the constructor: at density 2 a fling must exceed 1200 px per
     * second.
     */
    private static final int SNAP_VELOCITY = 600; // dip per second

    private final Scroller scroller;
    private final int touchSlop;
    private final int snapVelocity;
    private VelocityTracker velocityTracker;
    private HorizontalPagerListener listener;
    private int currentScreen;
    /**
     * INVALID_SCREEN whenever no snap is in progress, or when one was cut short, so that it
     * reports nothing.
     */
    private int nextScreen = INVALID_SCREEN;
    private boolean dragging;
    private float lastMotionX;
    private float lastMotionY;

    /** One frame of a snap; when the snap ends, the screen it reached is reported. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            } else if (nextScreen != INVALID_SCREEN) {
                currentScreen = nextScreen;
                nextScreen = INVALID_SCREEN;
                if (listener != null) {
                    listener.onScreenSwitch(currentScreen);
                }
            }
        }
    };

    public HorizontalPager(Context context) {
        this(context, null);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        snapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(HorizontalPagerListener listener) {
        this.listener = listener;
    }

    /** With animate the pager scrolls there and reports the switch; without, it just jumps there. */
    public void setCurrentScreen(int screen, boolean animate) {
        // Clamped into the children: with three children, 7 becomes 2 and -1 becomes 0; with none,
        // any value becomes 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        if (animate) {
            snapToScreen(screen);
        } else {
            // Cancels any snap so it neither moves the content nor reports after the jump.
            removeCallbacks(scrollStep);
            scroller.forceFinished(true);
            nextScreen = INVALID_SCREEN;
            currentScreen = screen;
            scrollTo(screen * getWidth(), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a size change the content is realigned to the current screen, but a drag or a
        // running snap is left to finish on its own.
        if (!dragging && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            lastMotionX = ev.getX();
            lastMotionY = ev.getY();
            // A down during a running snap is taken at once, so the user can catch the moving
            // pages.
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - lastMotionX);
            // Only a move past the touch slop that is more horizontal than vertical starts a drag,
            // so vertical gestures stay with the children.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - lastMotionY)) {
                dragging = true;
                lastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            removeCallbacks(scrollStep);
            scroller.forceFinished(true);
            nextScreen = INVALID_SCREEN;
            lastMotionX = ev.getX();
            lastMotionY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // When no child took the down, the later events come straight here without
            // onInterceptTouchEvent, so a drag is started here from horizontal distance alone.
            if (!dragging && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                dragging = true;
                lastMotionX = ev.getX();
            }
            if (dragging) {
                int maxScroll = (getChildCount() - 1) * getWidth();
                // Moving the finger left scrolls right: going from x 500 to 480 adds 20 to the
                // scroll position, which is then clamped between the first and last screen.
                int x = getScrollX() + (int) (lastMotionX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
                lastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            // Nearest screen by the middle of the view: width 1080 and scroll 1700 give (1700 +
            // 540) / 1080 = 2.
            int nearest = getWidth() == 0 ? currentScreen : (getScrollX() + getWidth() / 2) / getWidth();
            // A fling steps one screen from the screen at rest, however far the drag went;
            // positive velocity means the finger moved right, so it goes back a screen.
            if (velocity > snapVelocity && currentScreen > 0) {
                snapToScreen(currentScreen - 1);
            } else if (velocity < -snapVelocity && currentScreen < getChildCount() - 1) {
                snapToScreen(currentScreen + 1);
            } else {
                snapToScreen(nearest);
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture returns to the screen it started from.
            snapToScreen(currentScreen);
            endDrag();
            break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void snapToScreen(int screen) {
        nextScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // Distance left to the target: scroll 1700 going to screen 1 at width 1080 gives delta
        // -620.
        int delta = nextScreen * getWidth() - getScrollX();
        removeCallbacks(scrollStep);
        scroller.startScroll(getScrollX(), 0, delta, 0);
        postOnAnimation(scrollStep);
    }
}
