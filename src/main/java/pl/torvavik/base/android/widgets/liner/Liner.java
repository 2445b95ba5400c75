package pl.torvavik.base.android.widgets.liner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.snackbar.ContentViewCallback;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.torvavik.base.common.R;

/**
 * A status line shown for a while at the bottom of a screen (the design library's transient bottom
 * bar): a message (view id R.id.liner_text) and an optional action button (R.id.liner_action).
 * The line sits in a FrameLayout, the window's content frame or else the FrameLayout nearest the
 * given view, so its view carries FrameLayout.LayoutParams. Unlike a Snackbar, a tap on the action
 * does not dismiss the line: the action's listener decides (see InformHandler).
 */
public final class Liner extends BaseTransientBottomBar<Liner> {

    private Liner(@NonNull ViewGroup parent, @NonNull LinerContentLayout content) {
        super(parent, content, content);
    }

    /**
     * Makes a line to show on the screen holding the view.
     *
     * @param view     any view of the screen
     * @param text     the message
     * @param duration {@link #LENGTH_SHORT}, {@link #LENGTH_LONG}, {@link #LENGTH_INDEFINITE} or a
     *                 time in milliseconds
     * @return the line, not shown yet
     */
    @NonNull
    public static Liner make(@NonNull View view, @NonNull CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        LinerContentLayout content = new LinerContentLayout(parent.getContext());
        Liner liner = new Liner(parent, content);
        liner.setText(text);
        liner.setDuration(duration);
        return liner;
    }

    @Nullable
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // the window's content frame
                    return (ViewGroup) view;
                }
                // the nearest frame, if no content frame is found further up
                if (fallback == null) {
                    fallback = (ViewGroup) view;
                }
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        return fallback;
    }

    private LinerContentLayout getContentLayout() {
        return (LinerContentLayout) ((ViewGroup) getView()).getChildAt(0);
    }

    @NonNull
    public Liner setText(@NonNull CharSequence text) {
        getContentLayout().getMessageView().setText(text);
        return this;
    }

    /**
     * Shows the action button; an empty text or a null listener hides it.
     */
    @NonNull
    public Liner setAction(CharSequence text, final View.OnClickListener listener) {
        Button actionView = getContentLayout().getActionView();
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(listener);
        }
        return this;
    }

    @NonNull
    public Liner setActionTextColor(int color) {
        getContentLayout().getActionView().setTextColor(color);
        return this;
    }

    /**
     * @return true once the line's view has been laid out on the screen
     */
    public boolean isLaidOut() {
        return ViewCompat.isLaidOut(getView());
    }

    /**
     * The line's content: message and action side by side, on the line's own background; both
     * fade in and out with the line.
     */
    static final class LinerContentLayout extends LinearLayout implements ContentViewCallback {

        private final TextView _messageView;
        private final Button _actionView;

        LinerContentLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);

            _messageView = new TextView(context);
            _messageView.setId(R.id.liner_text);
            _messageView.setPadding(padding, padding, padding, padding);
            _messageView.setMaxLines(2);
            _messageView.setEllipsize(TextUtils.TruncateAt.END);
            addView(_messageView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            _actionView = new Button(context, null, android.R.attr.borderlessButtonStyle);
            _actionView.setId(R.id.liner_action);
            _actionView.setVisibility(GONE);
            addView(_actionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView getMessageView() {
            return _messageView;
        }

        Button getActionView() {
            return _actionView;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            _messageView.setAlpha(0f);
            _messageView.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
            if (_actionView.getVisibility() == VISIBLE) {
                _actionView.setAlpha(0f);
                _actionView.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
            }
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            _messageView.setAlpha(1f);
            _messageView.animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();
            if (_actionView.getVisibility() == VISIBLE) {
                _actionView.setAlpha(1f);
                _actionView.animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();
            }
        }
    }
}
