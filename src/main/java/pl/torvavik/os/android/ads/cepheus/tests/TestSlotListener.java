/*
 * Declares an empty class with no fields, methods or supertype.
 */
package pl.torvavik.os.android.ads.cepheus.tests;

public class TestSlotListener {
}
