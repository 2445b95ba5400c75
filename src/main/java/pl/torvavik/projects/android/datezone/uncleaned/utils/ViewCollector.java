/*
 * Gathers every visited view that is an instance of the given type, in visit order, while a
 * ViewTraverser walks a hierarchy. getViews returns the collecting list itself, so further
 * traversals keep adding to it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewCollector<T extends View> implements ViewTraverser.ViewProcessor {

    private final Class<T> viewType;
    private final List<T> views;

    public ViewCollector(Class<T> viewType) {
        this.viewType = viewType;
        views = new ArrayList<>();
    }

    @Override
    public void process(View view) {
        if(viewType.isInstance(view)) {
            views.add((T) view);
        }
    }

    public List<T> getViews() {
        return views;
    }

}
