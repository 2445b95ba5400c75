package pl.torvavik.os.android.ads.cepheus.contoller;

import android.widget.LinearLayout;

/**
 * Used to filter ad units by network name, attach them to a layout, request their content and
 * destroy them.
 */
public interface IAdNetwork {

    public String getAdUnitName();

    public String getNetworkName();

    /**
     * Checks if a network in array
     *
     * @return
     */
    public boolean isAllowedNetwork(String[] allowedTypes);

    /**
     * Destroys ad managed by network
     */
    public void destroyAd();

    /**
     * Init any next ad requests for networks.
     *
     * @param ll
     */
    void init(LinearLayout ll);

    /**
     * Set enabled flag
     *
     * @param enabled
     */
    void setEnabled(boolean enabled);

    void setShowTitle(boolean showTitle);

    /**
     * Lets a unit make up to the maximum number of content requests again.
     */
    void resetAdRequestCounter();
}
