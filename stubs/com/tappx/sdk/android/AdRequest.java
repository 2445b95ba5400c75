// Stand-in for Tappx SDK com.tappx.sdk.android.AdRequest (obfuscated setters as called: a(String) keywords, b(int)
// age, a(Gender) gender).
package com.tappx.sdk.android;

public class AdRequest {
    public enum Gender { MALE, FEMALE, OTHER }

    private String mKeywords;
    private int mAge;
    private Gender mGender;

    public AdRequest a(String keywords) { mKeywords = keywords; return this; }
    public AdRequest b(int age) { mAge = age; return this; }
    public AdRequest a(Gender gender) { mGender = gender; return this; }
}
