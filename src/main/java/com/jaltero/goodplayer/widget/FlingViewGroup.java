/*
 * Lays out its children side by side as horizontal pages and lets the user drag or fling between
 * them, snapping to a whole page when the finger lifts. onInterceptTouchEvent decides whether a
 * gesture belongs to this group by comparing horizontal and vertical movement with the touch slop.
 * onTouchEvent then drags the scroll offset and, on release, picks a target page from the fling
 * velocity or from the nearest page. scrollToPage starts a Scroller animation, and computeScroll
 * advances it frame by frame. currentPage is shared by the release logic and onMeasure, which
 * scrolls back to that page whenever the group is measured.
 */
package com.jaltero.goodplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class FlingViewGroup extends ViewGroup
{
    public static interface ScrollCallback
    {
    }
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Drives the snap animation; computeScroll reads its position on each frame.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Index of the page shown or being snapped to. It is set when the animation starts, so
     * onMeasure and the next release already see the target page.
     */
    private int currentPage = 0;
    // 1 while at rest, 0 once a horizontal drag has started
    private int touchState = 1;
    // cleared once the gesture moves vertically beyond the touch slop
    private int interceptAllowed = 1;
    private ScrollCallback scrollCallback;
    
    public FlingViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        scroller = new Scroller(context);
        final ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        maximumVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
    }
    
    private void scrollToPage(int page)
    {
        currentPage = page;
        // Distance from the current offset to the page's left edge, and the duration in ms equals
        // that pixel distance: width 480, page 2 and scrollX 700 give an offset of 960 - 700 = 260
        // and a 260 ms scroll.
        int offset = getWidth() * page - getScrollX();
        scroller.startScroll(getScrollX(), 0, offset, 0, Math.abs(offset));
        invalidate();
        if (scrollCallback != null)
        {
        }
    }
    
    @Override
    public void computeScroll()
    {
        // True while the animation runs. Each step moves the view and asks for another frame, so
        // the loop ends once the Scroller finishes.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (getChildCount() == 0)
        {
            return false;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        boolean result = false;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                lastMotionY = ev.getY();
                // A touch that lands while a snap is still animating is intercepted at once. With
                // no break, a down event also falls into the reset below, so each gesture starts
                // with interception allowed.
                touchState = scroller.isFinished() ? 1 : 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                interceptAllowed = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a vertical move past the slop clears interceptAllowed, every later move of
                // the gesture returns false and leaves the events to the children until the next
                // down, up or cancel.
                if (interceptAllowed != 0)
                {
                    if (Math.abs(lastMotionY - y) > touchSlop)
                    {
                        interceptAllowed = 0;
                    }
                    
                    if (Math.abs(lastMotionX - x) > touchSlop)
                    {
                        touchState = 0;
                    }
                }
                else
                {
                    return result;
                }
                break;
            default:
                break;
        }
        // touchState goes back to 1 only on a down that finds the scroller finished, so once a
        // horizontal drag starts, the rest of the gesture is intercepted.
        if (touchState == 0)
        {
            result = true;
        }
        return result;
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are packed left to right from x 0 at their measured sizes, and GONE children
		// take no room.
		int childLeft = 0;
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        // A page is one container width wide, so the width must be exact; any other width mode
        // throws here.
        if (mode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("can only be used in EXACTLY mode.");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child gets the group's own specs, so each page is as wide as the group.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Keeps the current page in view after a size change by scrolling to currentPage times the
        // new width.
        scrollTo(currentPage * width, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            final int width = getWidth();
            final int childCount = getChildCount();
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (this.getChildCount() == 0) {
            return false;
        }

        // The tracker is created on the first event and released on up or cancel, so each gesture
        // measures only its own movement.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
	        case MotionEvent.ACTION_DOWN:{
	            if (!scroller.isFinished()) {
	                scroller.abortAnimation();
	            }
	            lastMotionX = x;
	            break;
	        }
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:{
	            final VelocityTracker tracker = velocityTracker;
	            // Velocity in pixels per second, capped at the system's maximum fling velocity.
	            tracker.computeCurrentVelocity(1000, maximumVelocity);
	            final int velocityX = (int) tracker.getXVelocity();
	            // A fling faster than 1000 px/s moves one page against its direction within the
	            // page bounds. Otherwise the nearest page wins: width 480 and scrollX 700 give
	            // (700 + 240) / 480 = 1.
	            if (velocityX > 1000 && currentPage > 0) {
	                scrollToPage(currentPage - 1);
	            } else if (velocityX < -1000 && currentPage < getChildCount() - 1) {
	                scrollToPage(currentPage + 1);
	            } else {
	                final int width = getWidth();
	                scrollToPage((getScrollX() + width / 2) / width);
	            }
	            if (velocityTracker != null) {
	                velocityTracker.recycle();
	                velocityTracker = null;
	            }
	            break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	            // A positive delta means the finger moved left. Updating lastMotionX on every move
	            // makes each delta count only the latest step.
	            int deltaX = (int) (lastMotionX - x);
	            lastMotionX = x;
	            final int scrollX = getScrollX();
	            if (deltaX < 0) {
	                if (scrollX > 0) {
	                    // Clamped so the scroll never goes left of the first page.
	                    scrollBy(Math.max(-scrollX, deltaX), 0);
	                }
	            } else if (deltaX > 0) {
	                // Room left before the last child's right edge meets the view's right edge; a
	                // larger drag is clamped to it.
	                final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
	                if (availableToScroll > 0) {
	                    scrollBy(Math.min(availableToScroll, deltaX), 0);
	                }
	            }
	            break;
	        }
        }
        // Consuming every event keeps the rest of the gesture coming to this group.
        return true;
	}
}
