// Stand-in for Smaato SDK com.smaato.soma.AdDimension.
package com.smaato.soma;

public enum AdDimension { DEFAULT, INTERSTITIAL_PORTRAIT }
