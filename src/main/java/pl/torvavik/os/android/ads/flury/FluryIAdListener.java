/*
 * Declares an empty class with no fields, methods or supertype.
 */
package pl.torvavik.os.android.ads.flury;

public class FluryIAdListener
{
}
