package app.device.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: an icon drawn on a background, with a size in pixels. The list
 * draws it as high as its row, whatever height is set.
 */
public class SwipeMenuItem {

    private Drawable background;
    /**
     * Used as the button width, and all widths are summed into how far the row slides open.
     */
    private int width;
    private int height;
    private int icon;

    /**
     * The context is not kept; the icon is resolved by the view that shows the item.
     */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * A null background leaves the button with none.
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The list ignores this value, because buttons are always as tall as their row.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * A drawable resource id; 0 means no icon.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
