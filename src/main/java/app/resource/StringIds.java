/*
 * Holds a single compile-time int constant named stringId.
 */
package app.resource;

public abstract class StringIds {

    public static final int stringId = 2131690197;

}
