package pl.torvavik.async;

/**
 * A duplex socket that is a DataEmitter for reads and a DataSink for writes.
 */
public interface AsyncSocket extends DataEmitter, DataSink {
    AsyncServer getServer();
}
