/*
 * Registers and removes wait requests by int code, and can block.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

public interface WaitController {
    void requestForWait(int requestCode);
    void removeWaitRequest(int requestCode);
    void block();
}
