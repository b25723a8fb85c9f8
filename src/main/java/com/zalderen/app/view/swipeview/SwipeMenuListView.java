package com.zalderen.app.view.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import app.device.swipe.SwipeMenu;
import app.device.swipe.SwipeMenuCreator;
import app.device.swipe.SwipeMenuItem;

/**
 * A ListView whose rows show a menu at their right edge when swiped to the left. Each adapter row
 * is wrapped together with its menu, so findViewById on a visible child still finds its views.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * The distance in pixels a finger must travel before a drag may count as a swipe.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    private float downY;
    /**
     * Both hold adapter positions from pointToPosition, and -1 means none.
     */
    private int touchPosition = -1;
    private int openPosition = -1;
    /**
     * True once this gesture went sideways. From then on the list receives none of its events.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called once for each row view built after it is set. */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public boolean isMenuOpen() {
        return openPosition != -1;
    }

    /** The adapter position under the finger during a touch, otherwise -1. */
    public int getTouchPosition() {
        return touchPosition;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Old positions mean nothing for a new adapter, so every menu starts closed.
        openPosition = -1;
        // getAdapter() then returns the wrapper. Its getWrappedAdapter() reaches the adapter
        // passed in.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * A sideways move past the touch slop opens (left) or closes (right) the touched row's menu and
     * cancels the list's own gesture; a touch on another row closes the open menu.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // Gives -1 below the last row, and no swipe can start then.
            touchPosition = pointToPosition((int) downX, (int) downY);
            // Touching the open row keeps its menu open, so its buttons can still be clicked.
            if (touchPosition != openPosition) {
                setOpenPosition(-1);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && touchPosition != -1) {
            float dx = ev.getX() - downX;
            // The move must pass the slop and be more sideways than vertical. With slop 8, dx -20
            // and dy 5 swipes, while dx 10 and dy 15 is left to the list to scroll.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                // A left move (dx < 0) opens the touched row and closes any other. A right move
                // closes all.
                setOpenPosition(dx < 0 ? touchPosition : -1);
                // The list has already seen the down and maybe some moves. The cancel makes it
                // drop the pressed state and any pending click or long press.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Reset before the list handles the up or cancel, so anything the list runs from it
            // sees -1.
            touchPosition = -1;
        }
        // While swiping, the event is consumed without reaching the list, so the list neither
        // scrolls nor clicks.
        return swiping || super.dispatchTouchEvent(ev);
    }

    private void setOpenPosition(int position) {
        openPosition = position;
        // Only attached rows are updated here. Rows bound later take their state in
        // MenuAdapter.getView.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Row) {
                Row row = (Row) getChildAt(i);
                row.setOpen(row.position == openPosition);
            }
        }
    }

    /**
     * The adapter's view drawn over its menu, which takes the row's height; opening shifts the view
     * left by the menu's width.
     */
    private class Row extends FrameLayout {
        /**
         * Each row owns its menu, and recycling keeps it. A new creator reaches only rows built
         * after it is set.
         */
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        /**
         * The sum of the item widths. For example, items of 180 and 180 give 360, the distance the
         * content slides. With no items it is 0 and opening shows nothing.
         */
        int menuWidth;
        /**
         * Null until MenuAdapter.getView first fills it, and setOpen needs it set.
         */
        View content;
        int position;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            // Hidden while closed. The content is added after it and so is drawn over it.
            menuView.setVisibility(GONE);
            if (menuCreator != null) {
                // Without a creator the row gets an empty menu and a menuWidth of 0.
                menuCreator.create(menu);
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(context);
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackground(item.getBackground());
                button.setImageResource(item.getIcon());
                final int index = i;
                button.setOnClickListener(v -> {
                    // position is read when the button is clicked, not when it is built, so a
                    // recycled row reports the position it now shows.
                    int clicked = position;
                    // The menu closes before the listener runs, so the listener sees no open row.
                    setOpenPosition(-1);
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(clicked, menu, index);
                    }
                });
                menuView.addView(button,
                        new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.END));
        }

        void setOpen(boolean open) {
            menuView.setVisibility(open ? VISIBLE : GONE);
            // The shift is negative, moving the content left. A menuWidth of 360 moves it by -360
            // px and uncovers the menu.
            content.setTranslationX(open ? -menuWidth : 0);
        }
    }

    /** Wraps each row in a Row; all else, observers included, goes to the given adapter. */
    private class MenuAdapter extends HeaderViewListAdapter {

        MenuAdapter(ListAdapter adapter) {
            // Null header and footer lists mean there are none, so positions map one to one onto
            // the given adapter.
            super(null, null, adapter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only Rows are returned from here, so a recycled view is always a Row.
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            // The row's previous content, or null for a new row, is offered to the adapter for
            // reuse.
            View content = getWrappedAdapter().getView(position, row.content, parent);
            // A reused content view stays in place. A different view replaces the old one.
            if (content != row.content) {
                row.removeView(row.content);
                row.content = content;
                // Added after the menu, so it is drawn above it.
                row.addView(content);
            }
            row.position = position;
            // Rebinds the open state, so a recycled row that was open for another position closes.
            row.setOpen(position == openPosition);
            return row;
        }
    }
}
