// Stand-in for Fyber SDK com.fyber.requesters.RequestError; a() gives its description (obfuscated name as called).
package com.fyber.requesters;

public class RequestError {
    private final String mDescription;
    public RequestError(String description) { mDescription = description; }
    public String a() { return mDescription; }
}
