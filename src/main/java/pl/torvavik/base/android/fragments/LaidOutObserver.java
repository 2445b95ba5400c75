package pl.torvavik.base.android.fragments;

/**
 * Part of a screen that shows progress until its content is laid out.
 */
public interface LaidOutObserver {

    /**
     * @return true when the view has been laid out with a size
     */
    boolean isLaidOut();

    void showProgress(String msg);

    void hideProgress();
}
