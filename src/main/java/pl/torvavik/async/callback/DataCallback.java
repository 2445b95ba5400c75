/*
 * Receives each buffer list an emitter delivers. The nested NullDataCallback discards incoming
 * data by calling recycle on the buffer list without reading it.
 */
package pl.torvavik.async.callback;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

public interface DataCallback {
    void onDataAvailable(DataEmitter emitter, ByteBufferList bb);
    public static class NullDataCallback implements DataCallback {
        @Override
        public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
            bb.recycle();
        }
    }
}
