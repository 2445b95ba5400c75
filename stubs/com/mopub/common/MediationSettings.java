// Stand-in for MoPub SDK com.mopub.common.MediationSettings: marker for per-network mediation settings.
package com.mopub.common;

public interface MediationSettings {
}
