/*
 * Holds two integer layout identifiers, assigned once when the class loads.
 */
package app.res;

public abstract class ResourceIds
{
  public static final int primaryLayoutId;
  public static final int secondaryLayoutId;

  static {
    primaryLayoutId      = 2131689477;
    secondaryLayoutId    = 2131689880;
  }
}
