/*
 * Builds activation repositories as anonymous ActivationBase subclasses that report invalid for
 * any settings and take the node id and name from a fresh instance of the given class. When that
 * instance can't be created or its call throws, they fall back to the values inherited from
 * Container.
 */
package pl.torvavik.os.activation;

import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.device.DeviceInfo;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public class ActivationFactory<C extends IContainer<C>> {
    /**
     * Created once when the class loads. DeviceInfo is an interface, so newInstance throws for it
     * and this instance's node id and name always come from Container.
     */
    public static final ActivationRepository<DeviceInfo> DEFAULT_ACTIVATION = get(DeviceInfo.class);

    @SuppressWarnings("unchecked")
    public static <C extends IContainer<C>> ActivationBase<C> get(final Class<? extends C> classFor) {
        return new ActivationBase<C>() {
            @Override
            public void readActivation(SessionManager2 sessionManager2) throws InstantiationException {
                sessionManager2.getAppContext();
            }

            @Override
            public boolean isValid(AppConfig settings) {
                // Any settings give false, so an activation from this factory never counts as
                // valid.
                return false;
            }

            @Override
            public void saveActivation(SessionManager2 sessionManager2,ActivationRepository activationRepository) throws InstantiationException {
                sessionManager2.getAppContext();
            }


            @Override
            public int getNodeId() {
                int i ;
                try {
                    // Makes a new instance on every call. Any exception, such as a missing
                    // no-argument constructor or a failure inside getNodeId, selects the inherited
                    // value.
                    i = classFor.newInstance().getNodeId();
                } catch (Exception j) {
                    i = super.getNodeId();
                }
                return i;
            }

            @Override
            public String getNodeName() {
                String n;
                try {
                    n = classFor.newInstance().getNodeName();
                } catch (Exception j) {
                    n = super.getNodeName();
                }
                return n;
            }



        };
    }
}
