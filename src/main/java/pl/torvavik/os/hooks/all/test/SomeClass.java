/*
 * Declares an empty public class with no fields or methods.
 */
package pl.torvavik.os.hooks.all.test;

public class SomeClass {

}
