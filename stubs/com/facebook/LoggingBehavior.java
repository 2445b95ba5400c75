// Stand-in for com.facebook.LoggingBehavior of the Facebook Android SDK.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS,
    INCLUDE_ACCESS_TOKENS,
    INCLUDE_RAW_RESPONSES,
    GRAPH_API_DEBUG_WARNING,
    GRAPH_API_DEBUG_INFO,
    DEVELOPER_ERRORS
}
