/*
 * Runs a Runnable on a Handler bound to the main thread; each run logs, then reposts itself with a
 * delay that doubles after every successful post. The Handler is kept in a field so onDestroy can
 * drop pending callbacks and stop the loop.
 */
package pl.torvavik.base.android.examples;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class HandlerDemoActivity extends Activity {

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Handler handler = new Handler();
        mHandler = handler;
        handler.post(new Runnable() {
            int count = 0;
            int delay = 5000;
            @Override
            public void run() {
                doPreMethod();
                boolean wasPlacedInQue = false;
                boolean handled = false;
                // count only grows when posting fails, so while posts succeed the runnable repeats
                // after 5000, 10000, 20000 ms and onward.
                if(count <= 10)
                    wasPlacedInQue = handler.postDelayed(this, delay);
                else {
                   // Reached only once count passes 10; depends on the parity of the current time,
                   // and if false the failure path increments count.
                   handled = doCounterReachedMethod();
                   if(handled) return;
                }
                if(wasPlacedInQue)
                    doOnPlacedSucceedMethod();
                else
                    doOnPlacedFailureMethod();
            }

            private boolean doCounterReachedMethod() {
                return (System.currentTimeMillis() % 2) == 0;
            }

            private void doOnPlacedFailureMethod() {
                Log.i("handler", "failure on count" + String.valueOf(count));
                count++;
            }

            private void doOnPlacedSucceedMethod() {
                delay *= 2;
            }

            private void doPreMethod() {
                Log.i("handler", "runnable was placed successful - count: " + String.valueOf(count));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A null token removes all callbacks and messages, so the runnable cannot fire after
        // destruction.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
