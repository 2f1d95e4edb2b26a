package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for daimajia AndroidSwipeLayout's SwipeLayout (not served by any registry), a small
 * working replacement. A FrameLayout whose first child is the bottom view and whose last child is
 * the surface. Opening slides the surface left by the bottom view's width, uncovering the bottom
 * view; closing slides it back. A horizontal swipe on the layout, or open()/close(), moves the
 * surface (at once: there is no animation). The SwipeListeners hear onStartOpen/onOpen,
 * onStartClose/onClose, onUpdate for each move and onHandRelease when a swipe lets go.
 * A tap or a long press that is not a swipe is passed on as the item click or item long click of
 * an AdapterView parent (the layout takes the touch, so the list would not see it otherwise).
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status {
        Close, Middle, Open
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private Status status = Status.Close;
    private int offset;

    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private int dragStartOffset;
    private boolean dragging;
    private boolean longPressed;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            ViewParent parent = getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(SwipeLayout.this);
                if (position != AdapterView.INVALID_POSITION
                        && list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, SwipeLayout.this,
                            position, list.getItemIdAtPosition(position));
                }
            } else {
                performLongClick();
            }
        }
    };

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open(boolean smooth) {
        open(smooth, true);
    }

    /** Opens at once; with notify false the listeners are not told (used to restore a row). */
    public void open(boolean smooth, boolean notify) {
        settle(true, notify);
    }

    public void close(boolean smooth) {
        close(smooth, true);
    }

    /** Closes at once; with notify false the listeners are not told (used to restore a row). */
    public void close(boolean smooth, boolean notify) {
        settle(false, notify);
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /** How far the surface moves: the bottom view's width. */
    private int getDragDistance() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void settle(boolean toOpen, boolean notify) {
        Status target = toOpen ? Status.Open : Status.Close;
        if (status == target) {
            return;
        }
        if (notify) {
            notifyStart();
        }
        moveSurface(toOpen ? -getDragDistance() : 0, notify);
        status = target;
        if (notify) {
            notifyEnd();
        }
    }

    /** Tells onStartOpen when leaving Close, onStartClose when leaving Open. */
    private void notifyStart() {
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            if (status == Status.Close) {
                listener.onStartOpen(this);
            } else if (status == Status.Open) {
                listener.onStartClose(this);
            }
        }
    }

    /** Tells onOpen or onClose for the status just reached. */
    private void notifyEnd() {
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            if (status == Status.Open) {
                listener.onOpen(this);
            } else if (status == Status.Close) {
                listener.onClose(this);
            }
        }
    }

    private void moveSurface(int newOffset, boolean notify) {
        offset = newOffset;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        if (notify) {
            int left = (surface != null ? surface.getLeft() : 0) + offset;
            int top = surface != null ? surface.getTop() : 0;
            for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                listener.onUpdate(this, left, top);
            }
        }
    }

    /** A swipe moves the surface to newOffset (0 closed, -distance open). */
    private void dragTo(int newOffset) {
        int distance = getDragDistance();
        newOffset = Math.max(-distance, Math.min(0, newOffset));
        if (newOffset == offset) {
            return;
        }
        if (status != Status.Middle) {
            notifyStart();
            status = Status.Middle;
        }
        moveSurface(newOffset, true);
        if (newOffset == 0 || newOffset == -distance) {
            status = newOffset == 0 ? Status.Close : Status.Open;
            notifyEnd();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (status == Status.Open) {
            moveSurface(-getDragDistance(), false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startGesture(event);
            return false;
        case MotionEvent.ACTION_MOVE:
            return startsSwipe(event);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
            return true;
        case MotionEvent.ACTION_MOVE:
            if (dragging || startsSwipe(event)) {
                dragTo(dragStartOffset + Math.round(event.getX() - downX));
            } else if (Math.abs(event.getY() - downY) > touchSlop) {
                removeCallbacks(longPress);
            }
            return true;
        case MotionEvent.ACTION_UP:
            removeCallbacks(longPress);
            if (dragging) {
                release();
            } else if (!longPressed) {
                tap();
            }
            endGesture();
            return true;
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(longPress);
            if (dragging) {
                release();
            }
            endGesture();
            return true;
        default:
            return true;
        }
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        dragStartOffset = offset;
        dragging = false;
        longPressed = false;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
    }

    /** A move further sideways than the touch slop, and more sideways than up or down. */
    private boolean startsSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            removeCallbacks(longPress);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void release() {
        velocityTracker.computeCurrentVelocity(1000);
        float xvel = velocityTracker.getXVelocity();
        float yvel = velocityTracker.getYVelocity();
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        if (status == Status.Middle) {
            settle(offset < -getDragDistance() / 2, true);
        }
    }

    private void endGesture() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** A tap closes an open row; on a closed row it is the AdapterView parent's item click. */
    private void tap() {
        if (status != Status.Close) {
            close(true);
            return;
        }
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(this, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }
}
