// Stand-in for Chartboost SDK com.chartboost.sdk.Model.CBError.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED }
}
