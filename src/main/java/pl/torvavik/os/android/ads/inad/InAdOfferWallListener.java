/*
 * Declares an empty class with no members, supertype or behavior.
 */
package pl.torvavik.os.android.ads.inad;

public class InAdOfferWallListener
{
}
