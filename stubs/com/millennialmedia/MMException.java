// Stand-in for Millennial Media SDK com.millennialmedia.MMException.
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) { super(message); }
}
