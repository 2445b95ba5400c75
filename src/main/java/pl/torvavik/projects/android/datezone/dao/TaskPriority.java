package pl.torvavik.projects.android.datezone.dao;

import android.support.annotation.IntDef;

/**
 * The priorities item tasks are run with on the PriorityExecutor (PriorityExecutor.execute(r, 1|5|10)).
 */
@IntDef({TaskPriority.LOW, TaskPriority.NORMAL, TaskPriority.HIGH})
public @interface TaskPriority {
    int LOW = 1;
    int NORMAL = 5;
    int HIGH = 10;
}
