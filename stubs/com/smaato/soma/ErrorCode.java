// Stand-in for Smaato SDK com.smaato.soma.ErrorCode.
package com.smaato.soma;

public enum ErrorCode { NO_ERROR, NO_AD_AVAILABLE, ADAPTER_CONFIGURATION_ERROR, GENERAL_ERROR }
