/*
 * Abstract base for the ads facade that keeps one AnAdsDelegate in a static field shared by the
 * whole process. setDelegate installs it and refuses a second install until releaseDelegate clears
 * the field. getDelegateSafe returns the installed delegate or, when none is set, a throwaway
 * DummyDelegate whose configuration getters all return null and whose failure module is an empty
 * Modules. Logging goes through the shared RootLogger.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;

@SuppressWarnings("unused")
public abstract class AnAds implements AdsInterfaces {

    /**
     * Static, so every AnAds instance and subclass reads the same delegate.
     */
    private static AnAdsDelegate _delegate;

    protected  static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }
    public static void setDelegate(AnAdsDelegate pDelegate) {
        if(_delegate!=null) {
            // This throws only when a delegate is already stored, so passing null leaves the field
            // empty and a later call still succeeds.
            throw new IllegalStateException("Delegate already set in: " + StackTraceInfo.getCurrentClassName());
        }
        AnAds._delegate=pDelegate;
    }

    /**
     * Ends the process's delegate together with its application, so the next application of the
     * process sets its own. Called from Application.onTerminate, which runs in emulated processes
     * only; on a device the delegate lives as long as the process.
     */
    public static void releaseDelegate() {
        AnAds._delegate = null;
    }

    protected static AnAdsDelegate peekDelegate() {
        return _delegate;
    }

    @Override
    public AnAdsDelegate getDelegateSafe() {
        // A new DummyDelegate is built on each call while none is set, so nothing from one call's
        // fallback carries over to the next.
        return peekDelegate() != null ? peekDelegate() : new DummyDelegate();
    }

    /**
     * Fallback delegate: every credential and configuration getter returns null, and the failure
     * module is an empty Modules.
     */
    public static class DummyDelegate extends AnAdsDelegate {

        public DummyDelegate() {
            // Warns only when isInitialized() reports true, and logs the method three frames up
            // the stack as the requester.
            if(isInitialized()) {
                AnAds.getRootLogger().warn("AnAds:getDelegateSafe() build anonymous MoPub failure " +
                                                "while requesting delegate from {}. Check if its not a mistake",
                                        StackTraceInfo.getInvoking3NdMethodName());
            }
        }

        @Override
        public Modules buildMoPubOnFailureAdsModule() {
            return new Modules();
        }

        @Override
        protected String getFirebaseAppName() {
            return null;
        }

        @Override
        protected String getOAuth2ClientId() {
            return null;
        }

        @Override
        protected String getFirebaseStorageBucket() {
            return null;
        }

        @Override
        protected String getFirebaseDbUrl() {
            return null;
        }

        @Override
        protected String getFirebaseAppId() {
            return null;
        }

        @Override
        protected String getFirebaseApiKey() {
            return null;
        }

        @Override
        protected String getGcmSenderKey() {
            return null;
        }

        @Override
        protected String getGcmSenderId() {
            return null;
        }

        @Override
        protected String getCommonUserPassword() {
            return null;
        }

        @Override
        protected String getCommonUserEmail() {
            return null;
        }
    }
}
