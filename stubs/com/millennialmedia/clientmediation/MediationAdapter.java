// Stand-in for Millennial Media SDK com.millennialmedia.clientmediation.MediationAdapter: registers a network's adapters.
package com.millennialmedia.clientmediation;

public abstract class MediationAdapter {
    public abstract void register();
}
