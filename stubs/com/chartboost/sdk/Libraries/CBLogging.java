// Stand-in for Chartboost SDK com.chartboost.sdk.Libraries.CBLogging.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level { NONE, INTEGRATION, ALL }
}
