/*
 * Declares no methods; serves only as a marker type.
 */
package pl.torvavik.base.android.dex;

public interface DexMarker {

}
