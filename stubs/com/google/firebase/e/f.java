// Stand-in for com.google.firebase.e.f, the obfuscated name under which the app uses
// com.google.firebase.storage.OnPausedListener; it extends that type so one listener serves both names.
package com.google.firebase.e;

import com.google.firebase.storage.OnPausedListener;

public interface f<ProgressT> extends OnPausedListener<ProgressT> {
}
