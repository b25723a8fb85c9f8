package listener;

/**
 * Asked by the activity before a tab click is handled; false keeps the shown screen.
 */
public interface PrivacyChecker {
    /**
     * Returning true lets the tab click go ahead and change the screen.
     */
    boolean onBackPressed();
}
