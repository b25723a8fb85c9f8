package app.device.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown when a list row is swiped open, in display order.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // This is the live list, not a copy. Items added after the row is built are never drawn.
        return menuItems;
    }
}
