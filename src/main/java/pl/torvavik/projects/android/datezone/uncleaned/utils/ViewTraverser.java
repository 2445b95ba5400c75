/*
 * Walks a view hierarchy depth first and passes each descendant to a ViewProcessor before
 * descending into it. The group handed to traverse is not itself processed; for a group holding A,
 * which contains B, and then C, the order is A, B, C.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewTraverser {

    private final ViewProcessor processor;

    private ViewTraverser(ViewProcessor processor) {
        this.processor = processor;
    }

    public static ViewTraverser build(ViewProcessor processor) {
        return new ViewTraverser(processor);
    }

    public void traverse(ViewGroup group) {
        final int N = group.getChildCount();
        for (int i = 0; i < N; ++i) {
            View child = group.getChildAt(i);
            processor.process(child);
            if (child instanceof ViewGroup) {
                traverse((ViewGroup) child);
            }
        }
    }

    public interface ViewProcessor {
        void process(View v);
    }
}
