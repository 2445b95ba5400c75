// Stand-in for Millennial Media SDK com.millennialmedia.NativeAd: the native ad with its loaded component views.
package com.millennialmedia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd {
    public final Map<String, List<Object>> loadedComponents = new HashMap<>();
}
