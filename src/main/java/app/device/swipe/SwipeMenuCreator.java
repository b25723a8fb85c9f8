package app.device.swipe;

/**
 * Fills the swipe menu of one list row; called once for each row view that is built.
 */
public interface SwipeMenuCreator {

    /**
     * Receives an empty menu owned by one row. The items added become its buttons, left to right.
     */
    void create(SwipeMenu menu);
}
