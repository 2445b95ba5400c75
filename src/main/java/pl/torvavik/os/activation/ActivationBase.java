/*
 * Gives activation repositories a base on top of Container where every method shown answers false,
 * zero or null and every mutator does nothing. A subclass, such as the one ActivationFactory
 * builds, adds reading, saving, validity and node lookup, and overrides any of these defaults it
 * needs. The class is Serializable, which lets AndroidDevice write an instance to storage and read
 * it back.
 */
package pl.torvavik.os.activation;

import java.io.Serializable;
import java.util.Map;

import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

@SuppressWarnings("ALL")
public abstract class ActivationBase<C extends IContainer<C>> extends Container<C>
        implements Serializable, ActivationRepository<C> {


    @Override
    public boolean isValidAdvertPacket() {
        return false;
    }

    @Override
    public <U extends IContainer<U>> boolean isValidAdvertOrForced(U iUser) {
        return false;
    }


    @Override
    public boolean forceNoMailLimit() {
        return false;
    }

    /**
     * Returns null for every packetId, so callers must be ready for a missing packet.
     */
    @Override
    public Validatable getPacket(int packetId) {
        return null;
    }

    @Override
    public Map<Integer, ? extends Validatable> getActivationMap() {
        // Returns null rather than an empty map, so iterating the result without a check fails.
        return null;
    }

    @Override
    public Validatable firstValidPacket() {
        return null;
    }

    @Override
    public void invalidateAllPackets() {

    }

    @Override
    public boolean isInPacket(int i) {
        return false;
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    @Override
    public int getLastResponseCode() {
        return 0;
    }

    @Override
    public boolean existAndIsValid(int i) {
        return false;
    }

    @Override
    public void addDailyPacket(int iPacketToAdd) {

    }

    @Override
    public void addActivationMap(Map<Integer, ? extends Validatable> aActivationMap) {

    }


    /**
     * Reports 0 and does not read the response.
     */
    @Override
    public int addPacketFromResponse(IHttpRawResponse iHttpRawResponse) {
        return 0;
    }


}
