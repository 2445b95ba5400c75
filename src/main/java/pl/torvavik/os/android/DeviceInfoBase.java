/*
 * Describes a device as a container node with the fixed name "device" and id 3333. It builds a
 * combined language-and-country tag from two getters it calls but does not define here, and keeps
 * a GAID string given by callers.
 */
package pl.torvavik.os.android;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.device.DeviceInfo;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public abstract class DeviceInfoBase extends Container<DeviceInfo> implements DeviceInfo, IContainer<DeviceInfo> {

    private static final String nodeName = "device";
    private static final int nodeId = 3333;

    /**
     * Null until setGAID is called; getGAID returns whatever was last set, including null.
     */
    private String gaid;

    @Override
    public String getNodeName() {
        return nodeName;
    }

    @Override
    public int getNodeId() {
        return nodeId;
    }

    @Override
    public String getDeviceLangAndCountry() {
        // String.concat throws NullPointerException if either getter returns null, so both must
        // return non-null values. ByteSymbols.UNDERSCORE_STRING goes between them.
        return getDeviceLang().concat(ByteSymbols.UNDERSCORE_STRING)
                .concat(getDeviceCountry());
    }

    @Override
    public final void setGAID(String _gaid){
        gaid=_gaid;
    }

    @Override
    public String getGAID(){
        return gaid;
    }
}
