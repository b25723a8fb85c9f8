package app.helper;

/** Display mode read by the main activity (1 or 2 adds a bottom-inset offset); nothing sets it, so it stays 0. */
public abstract class DisplayUtils {
    public static int mode;
}
