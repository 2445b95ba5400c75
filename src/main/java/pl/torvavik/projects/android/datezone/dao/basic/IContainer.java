package pl.torvavik.projects.android.datezone.dao.basic;

public interface IContainer<C> extends ILocked<C> {

    /**
     * The id reported when a container has none; Container returns it by default.
     */
    int NO_NODE_ID = -1;

    int getNodeId();

    String getNodeName();

    /**
     * Get Parent container or null if for top this is container default must return null.
     *
     * @return null if top or parent container this is child for.
     */
    C getParentContainer();

    /**
     * Get the type of lated container that is ACTUAL TYPE OF THIS. AND MUST BE SET IN this!!!
     *
     * @return Type of parent Container that i am child for. Or  this type or null if Top?
     */
    Class<C> getContainerType();

    /**
     * Initialize once in constructor if parent changed call if not - may have undefined results
     *
     * @param parent Parent container
     */
    void onInitialize(C parent);

    /**
     * On init container or after init container.
     * set new parent and do something with other operation upon
     * containers hierarchy.
     *
     * @param newParent Parent container
     */
    void onContainer(C newParent);


}
