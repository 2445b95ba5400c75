// Stand-in for Millennial Media SDK com.millennialmedia.internal.adadapters.AdAdapter: base of all ad adapters.
package com.millennialmedia.internal.adadapters;

public abstract class AdAdapter {
}
