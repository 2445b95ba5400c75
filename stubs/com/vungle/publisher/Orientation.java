// Stand-in for Vungle SDK com.vungle.publisher.Orientation.
package com.vungle.publisher;

public enum Orientation { autoRotate, matchVideo }
