package app.helper;

/** Display mode; 1 or 2 makes the main activity add a bottom inset. Nothing sets it, so it is 0. */
public abstract class DisplayUtils {
    /**
     * Static and not volatile, so a value written on another thread may not be seen.
     */
    public static int mode;
}
