/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package pl.torvavik.os.config.activation;

@SuppressWarnings({"unused","WeakerAccess"})
public class Activation2 {
}
