package pl.torvavik.base.common.log;

import c.a.a.a.n.d_2;
import c.a.a.b.b_2;

import pl.torvavik.os.android.firebase.FirebaseCrashApp;

public class FirebaseLogAppender extends b_2<d_2> {

    @Override
    protected void append(d_2 eventObject) {
        // Events whose message is null are dropped.
        String msg = eventObject.c();
        if(msg != null) FirebaseCrashApp.get().log(msg);
    }
}
