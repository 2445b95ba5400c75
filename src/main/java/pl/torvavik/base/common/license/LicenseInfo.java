/*
 * Serializable holder pairing a license key with a version variant, both set only through the
 * constructor; only the variant field is final.
 */
package pl.torvavik.base.common.license;

import java.io.Serializable;

public class LicenseInfo implements Serializable {
        private final String versionVariant;
        private String licenseKey;
        public String getVersionVariant() {
            return versionVariant;
        }
        public String getLicenseKey() {
            return licenseKey;
        }
        public LicenseInfo(String licenseKey, String versionVariant) {
            this.licenseKey = licenseKey;
            this.versionVariant = versionVariant;
        }
    }
