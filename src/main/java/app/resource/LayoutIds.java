/*
 * Holds a single compile-time int constant named layoutId.
 */
package app.resource;

public abstract class LayoutIds {

    public static final int layoutId = 2130903267;

}
