/*
 * Socket type that both emits and accepts data and exposes its AsyncServer.
 */
package pl.torvavik.async;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;

public interface AsyncSocket extends DataEmitter, DataSink {
    AsyncServer getServer();
}
