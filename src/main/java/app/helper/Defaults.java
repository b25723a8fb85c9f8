/*
 * Holds the value -1 in one public static field named invalidValue.
 */
package app.helper;

public abstract class Defaults {

    public static int invalidValue = -1;

}
