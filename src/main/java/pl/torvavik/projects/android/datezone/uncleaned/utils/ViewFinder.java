package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Each find creates a fresh processor, lets ViewTraverser visit the hierarchy under viewGroup and
 * returns that processor's list in visit order. When nothing matches, the list is empty.
 */
public final class ViewFinder {

    /**
     * Finds all views with given tag in view hierarchy.
     *
     * @param viewGroup parent view group
     * @param tag       view tag
     * @return list of views assigned with given tag
     */
    public static List<View> find(final ViewGroup viewGroup, final Object tag) {
        final TagViewFinder tagViewFinder = new TagViewFinder(tag);
        ViewTraverser.build(tagViewFinder).traverse(viewGroup);
        return tagViewFinder.getViews();
    }

    /**
     * Finds all views of given type in view hierarchy.
     *
     * @param viewGroup   parent view group
     * @param viewClazz   view class
     * @param <T>         view type
     * @return list of views of given type
     */
    public static <T extends View> List<T> find(final ViewGroup viewGroup,
                                                final Class<T> viewClazz) {
        final ViewCollector<T> viewCollector = new ViewCollector<>(viewClazz);
        ViewTraverser.build(viewCollector).traverse(viewGroup);
        return viewCollector.getViews();
    }

    public static List<View> find(final ViewGroup viewGroup,
                                  final int viewId) {
        final IdViewFinder idViewFinder = new IdViewFinder(viewId);
        ViewTraverser.build(idViewFinder).traverse(viewGroup);
        return idViewFinder.getViews();
    }

    private static class IdViewFinder implements ViewTraverser.ViewProcessor {
        private final List<View> views = new ArrayList<>();
        private final int viewId;

        private IdViewFinder(int searchId) {
            this.viewId = searchId;
        }

        @Override
        public void process(final View view) {
            // Views without an id report View.NO_ID, so searching for that value collects every
            // such view.
            if (view.getId() == viewId) {
                views.add(view);
            }
        }

        private List<View> getViews() {
            return views;
        }
    }

    /**
     * Used to traverse view tree and find views assigned with given tag.
     */
    private static class TagViewFinder implements ViewTraverser.ViewProcessor {
        private final List<View> views = new ArrayList<>();
        private final Object tag;

        private TagViewFinder(final Object tag) {
            this.tag = tag;
        }

        @Override
        public void process(final View view) {
            final Object viewTag = view.getTag();
            // The view tag's equals decides the match. Untagged views never match, so searching
            // with a null tag finds nothing.
            if (viewTag != null && viewTag.equals(tag)) {
                views.add(view);
            }
        }

        private List<View> getViews() {
            return views;
        }
    }
}
