package pl.torvavik.base.android.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling page whose content is a linear layout: views are added to the content, and a view
 * replaces the content's view of the same id.
 */
public class ScrolledView extends ScrollView {

    @NonNull
    private final LinearLayout _contentView;

    public ScrolledView(Context context) {
        super(context);
        _contentView = new LinearLayout(context);
        _contentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(_contentView);
    }

    @NonNull
    public LinearLayout getContentView() {
        return _contentView;
    }

    /**
     * @param orientation LinearLayout.VERTICAL or LinearLayout.HORIZONTAL
     */
    public void setContentOrientation(int orientation) {
        _contentView.setOrientation(orientation);
    }

    public void addToContentView(View view) {
        _contentView.addView(view);
    }

    /**
     * Puts the view in place of the content's view with the same id, or adds it at the end when
     * there is none (or the view has no id).
     */
    public void replaceOrAdd(View view) {
        View previous = view.getId() != View.NO_ID ? _contentView.findViewById(view.getId()) : null;
        int index = previous != null ? _contentView.indexOfChild(previous) : -1;
        if (index >= 0) {
            _contentView.removeViewAt(index);
            _contentView.addView(view, index);
        } else {
            _contentView.addView(view);
        }
    }
}
