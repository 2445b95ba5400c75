package pl.torvavik.base.common.threads.group;

/**
 * The thread group of the priority executor's own threads.
 */
public class PriorityThreadGroup extends ThreadGroup {

    /**
     * @param parent parent group
     * @param name group name
     * @param daemon whether the group is destroyed once its last thread stops
     */
    public PriorityThreadGroup(ThreadGroup parent, String name, boolean daemon) {
        super(parent, name);
        setDaemon(daemon);
    }
}
