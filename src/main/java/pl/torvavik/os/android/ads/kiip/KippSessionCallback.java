/*
 * Declares an empty class that holds no state or methods.
 */
package pl.torvavik.os.android.ads.kiip;

public class KippSessionCallback
{
}
