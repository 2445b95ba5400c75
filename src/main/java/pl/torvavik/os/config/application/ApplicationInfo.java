package pl.torvavik.os.config.application;

import pl.torvavik.os.config.activation.ActivationRepository;

/**
 * Exposes the package id and an activation repository that is set separately after construction.
 */
public interface ApplicationInfo  {

    /**
     * Set iApp activation class
     * @param iAppActivation activation
     */
    void setAppActivation(ActivationRepository iAppActivation);

    /**
     * Returns application activation
     * @return ActivationRepository
     */
    ActivationRepository getAppActivation();

    /**
     * Gets the packageId.
     *
     * @return the packageId
     */
    String getPackageId();

    /**
     * Return true if holds app
     * @return -
     */
    boolean hasAppActivation();
}
