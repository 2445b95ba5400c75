/*
 * Declares no methods, so implementing it adds no behavior.
 */
package pl.torvavik.async;

public interface TapCallback {
}
