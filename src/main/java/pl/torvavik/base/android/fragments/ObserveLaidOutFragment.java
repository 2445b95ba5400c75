package pl.torvavik.base.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Fragment that tells a listener once when its view has been laid out with a size.
 */
public abstract class ObserveLaidOutFragment extends Fragment {

    /**
     * Told once per created view, after the first layout pass that gave the view a size.
     */
    public interface OnLaidOutListener<T> {
        void onFragmentLaidOut(ObserveLaidOutFragment fragment);
    }

    /**
     * Same listener under its other name.
     */
    public interface LaidOutListener<T> extends OnLaidOutListener<T> {
    }

    private OnLaidOutListener<?> _onLaidOutListener;

    public ObserveLaidOutFragment setOnLaidOutListener(OnLaidOutListener<?> onLaidOutListener) {
        _onLaidOutListener = onLaidOutListener;
        return this;
    }

    /**
     * {@link #setArguments(Bundle)} returning the fragment, for chained setup before adding it.
     */
    public ObserveLaidOutFragment setArgumentsWithReturn(Bundle args) {
        setArguments(args);
        return this;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        OnLaidOutListener<?> listener = _onLaidOutListener;
                        if (listener != null) {
                            listener.onFragmentLaidOut(ObserveLaidOutFragment.this);
                        }
                    }
                }
            });
        }
    }
}
