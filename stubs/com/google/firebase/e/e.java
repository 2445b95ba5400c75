// Stand-in for com.google.firebase.e.e, the obfuscated name under which the app uses
// com.google.firebase.storage.OnProgressListener; it extends that type so one listener serves both names.
package com.google.firebase.e;

import com.google.firebase.storage.OnProgressListener;

public interface e<ProgressT> extends OnProgressListener<ProgressT> {
}
