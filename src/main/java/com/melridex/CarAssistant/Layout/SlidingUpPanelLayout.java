package com.melridex.CarAssistant.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the main content (first child) and a panel (second child) that shows its top
 * panelHeight pixels when collapsed and is dragged up over the content to show all of it.
 * A drag that ends past half way expands the panel, otherwise it collapses; a tap on the collapsed
 * panel's visible part expands it.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;

    private int panelHeight;
    /** 0 collapsed, 1 expanded. */
    private float slideOffset;
    private PanelSlideListener listener;

    private final int touchSlop;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    /** Height in pixels of the part of the panel that shows when collapsed. */
    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    /** Puts the panel back to collapsed. */
    public void collapsePanel() {
        settle(0f);
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** How far the panel travels between collapsed and expanded. */
    private int range() {
        View panel = panel();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight;
            if (i == 0) {
                childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY);
            } else if (child.getLayoutParams().height >= 0) {
                childHeight = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
            } else {
                childHeight = MeasureSpec.makeMeasureSpec(height, child.getLayoutParams().height
                        == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 0 ? 0 : height - panelHeight - (int) (slideOffset * range());
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private boolean isOnPanel(float y) {
        View panel = panel();
        return panel != null && y >= panel.getTop() && y <= panel.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = slideOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOnPanel(downY) && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = slideOffset;
                return isOnPanel(downY);
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && range() > 0) {
                    moveTo(downOffset + (downY - event.getY()) / range());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    settle(slideOffset == 0f ? 1f : slideOffset);
                } else {
                    settle(slideOffset > 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(slideOffset > 0.5f ? 1f : 0f);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void moveTo(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        requestLayout();
        if (listener != null && panel() != null) {
            listener.onPanelSlide(panel(), slideOffset);
        }
    }

    private void settle(float offset) {
        moveTo(offset);
        View panel = panel();
        if (listener == null || panel == null) {
            return;
        }
        if (slideOffset == 0f) {
            listener.onPanelCollapsed(panel);
        } else if (slideOffset == 1f) {
            listener.onPanelExpanded(panel);
        } else {
            listener.onPanelAnchored(panel);
        }
    }
}
