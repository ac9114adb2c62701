/*
 * A RelativeLayout that lets the user drag its parent view downward with a vertical swipe, then
 * either animates the parent off-screen and calls OnSwipeFinishListener or springs it back.
 * dispatchTouchEvent first passes each event through onTouch, unless the gesture is turned off or
 * the touch lies inside undispatchRect while no swipe is in progress. onTouch records the down
 * point, scrolls the parent during a vertical drag, and on release compares the parent's scrollY
 * with a fraction of this layout's height. computeScroll advances the Scroller animation on the
 * parent, and parentView and parentHeight are set in onLayout, so no drag moves anything before
 * the first changed layout.
 */
package com.obrerel.kit.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SwipeDownLayout extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Example: height 1000 and scope 5 mean the parent's scrollY must be at most -200 on release
	 * to exit.
	 */
	int swipeExitScope = 5;// swipe offset of 1/swipeExitScope of the layout height triggers finish.
    private int touchSlop;
    private boolean shouldFinish;	// whether to notify the finish listener when the scroll ends.

    /**
     * Changes what a release returns: when set, an exit consumes the event and a spring-back falls
     * through to onTouchEvent; when clear, the event is consumed whenever the parent is still
     * scrolled.
     */
    private boolean signupLogin = false;
    private Scroller scroller;
    private int downY;
    private int downX;
    private int lastY;
    private ViewGroup parentView;
    private OnSwipeFinishListener slideListener;
    /**
     * Set once a drag passes the vertical slop; while it is true, undispatchRect no longer blocks
     * events.
     */
    private boolean isSwiping;
    private int parentHeight;
    /**
     * Set on every move event; only setTriggerSlide clears it.
     */
    private boolean triggerSlide;

    private Rect undispatchRect;	// touches inside this rect are not handled by the swipe gesture unless already swiping.

    private boolean swipeGestureOpen = true;

    public SwipeDownLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeDownLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
	}

    private boolean isListView(View v) {
        return v instanceof AbsListView;
    }

    private void animateExit() {
        // Example: parentHeight 1000 and scrollY -300 give delta 700, so the parent scrolls by
        // -699 over 200ms and ends at -999.
        int delta = parentHeight + parentView.getScrollY();
        scroller.startScroll(0, parentView.getScrollY(), 0, -delta + 1, 200); // scroll down to get out of the screen.
        postInvalidate();
    }

    private void animateBack() {
        int delta = parentView.getScrollY();
        // The duration in milliseconds equals the distance in pixels: scrollY -150 returns to 0 in
        // 150ms.
        scroller.startScroll(0, parentView.getScrollY(), 0, -delta, Math.abs(delta));
        postInvalidate();
    }

    public boolean isContentScrolled() {
        return parentView.getScrollY() != 0;
    }

    public boolean isTriggerSlide() {
        return triggerSlide;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            parentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // The listener runs on the frame where the animation completes, and only after an exit
            // animation, since animateBack clears shouldFinish.
            if (scroller.isFinished()) {	// notify the listener when the exit scroll has finished.
                if (slideListener != null && shouldFinish)
                    slideListener.onSwipeFinished();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are tested, so undispatchRect must be given in screen
        // coordinates.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (swipeGestureOpen && (isSwiping || undispatchRect == null || !undispatchRect.contains(x, y))) {
            // An event consumed by onTouch is not passed on to children.
            if (onTouch(this, ev)) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            parentView = (ViewGroup) getParent();
            // parentHeight is this layout's own height, not the parent's.
            parentHeight = getHeight();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int offsetTop;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                triggerSlide = true;
                int y = (int) ev.getRawY();
                // dy is negative when the finger moves down, so scrollBy pushes scrollY below zero
                // and shows the parent's content moved down.
                int dy = lastY - y;
                lastY = y;
                int dSumY = y - downY;
                int dSumX = (int) ev.getRawX() - downX;

                // Example with a slop of 24: a drag 40px down and 10px across starts a swipe,
                // while one 40px down and 30px across does not.
                if(Math.abs(dSumY) > touchSlop && Math.abs(dSumX) < touchSlop) {
                    isSwiping = true;
                    // When this listener is attached to a list view, a cancel is sent to it so the
                    // list stops handling the gesture itself.
                    if (isListView(v)) {	// send a cancel event to the list view
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        int actionIndex = ev.getActionIndex();
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (actionIndex << MotionEvent.ACTION_POINTER_ID_SHIFT));
                        v.onTouchEvent(cancelEvent);
                    }
                }
                // Only drags at least 10px below the down point move the parent; upward drags fall
                // through to onTouchEvent.
                if (dSumY < 10 || !isSwiping) {
                    break;
                }
                if (parentView != null) {
                    parentView.scrollBy(0, dy);
                }
                return true;
            case MotionEvent.ACTION_DOWN:
                downY = lastY = (int) ev.getRawY();
                downX = (int) ev.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(parentView != null) {
                    isSwiping = false;
                    offsetTop = parentView.getScrollY();
                    // scrollY is negative while the parent is pulled down, so pulling 250px on a
                    // 1000px layout with scope 5 gives -250 <= -200 and exits.
                    if(offsetTop <= (-parentHeight / swipeExitScope)) { // swiped away 1/swipeExitScope of the height, exit.
                        shouldFinish = true;
                        animateExit();
                        if(signupLogin) {
                            return true;
                        }
                    } else {
                        shouldFinish = false;
                        animateBack();
                    }
                    if(!signupLogin && isContentScrolled()) {
                        return true;
                    }
                }
                break;
        }
        // Unconsumed events go to v's own onTouchEvent, whose result becomes this method's result.
        return v.onTouchEvent(ev);
    }

    public void setOnSildingFinishListener(OnSwipeFinishListener listener) {
        slideListener = listener;
    }

    /**
     * true registers this layout as its own touch listener, and false removes any touch listener.
     */
    public void setOnTouchListener(boolean isListener) {
        if(isListener) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    public void setSignupLogin(boolean signupLogin) {
        this.signupLogin = signupLogin;
    }

    public void setSwipeExitScope(int swipeExitScope) {
        this.swipeExitScope = swipeExitScope;
    }

    public void setSwipeGestureOpen(boolean swipeGestureOpen) {
        this.swipeGestureOpen = swipeGestureOpen;
    }

    public void setTriggerSlide(boolean triggerSlide) {
        this.triggerSlide = triggerSlide;
    }

    public void setUnDispatchChildViewRect(Rect rect) {
        this.undispatchRect = rect;
    }



	public interface OnSwipeFinishListener {
		void onSwipeFinished();
    }
}
