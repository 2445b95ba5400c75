package pl.torvavik.os.android.threads;

/**
 * Watches the {@link BootThread} singleton: told when {@link BootThread#create} makes it (or at once,
 * when added after that) and when {@link BootThread#finish} ends it.
 */
public interface BootThreadWatcher {
    void onInitialized(BootThread bootThread);

    void onDeinitialized(BootThread bootThread);
}
