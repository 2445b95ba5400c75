package pl.torvavik.base.android.service2;

import android.support.annotation.NonNull;

/**
 * Hooks called around service creation and shutdown, with a name used in log lines.
 */
public interface ServiceLifecycle {
    /**
     * <p>Zwróc nazwę serwisu</p>
     * @return {@link String}
     */
    @NonNull
    String getServiceName();

    /**
     * <p>Metoda uruchamiana przed uruchomieniem usługi</p>
     * <p>Tworz nowe i preinicjalizuj zródła i konfiguracje</p>
     */
    void onCreateService();

    /**
     * <p>Zwalnia zasoby wymagane przy uruchamianiu usługi</p>
     * <p>z metody {@link LoggingService#onCreateService}</p>
     */
    void onStopService();
}
