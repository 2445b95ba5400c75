// Stand-in for RevMob SDK com.revmob.client.RevMobClient: the name the SDK reports itself under.
package com.revmob.client;

public class RevMobClient {
    private static String sSdkName = "android";
    public static void setSDKName(String name) { sSdkName = name; }
}
