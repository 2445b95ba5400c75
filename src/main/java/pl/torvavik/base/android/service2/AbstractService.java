package pl.torvavik.base.android.service2;

import android.app.Service;
import android.content.Intent;

/**
 * Lifecycle base: subclasses supply the start mode and receive each start request.
 */
public abstract class AbstractService extends Service implements ServiceLifecycle{
    /**
     * <p>Dobierz specjalny tryb uruchamiania</p>
     * <p>W zależności od uruchomienia usługi ({@link Service#onCreate()}</p>
     * <p>oraz zależność kontekstu używającego te usługę - 
     * decyduj o sposobie uruchamiania usługi</p>
     * @param intent {@link Intent}
     * @return tryb uruchamiania usługi
     */
    protected abstract int getStartMode(Intent intent);

    /**
     * <p>Metoda wywoływana w momencie dodania nowego zadania</p>
     * <p>do wykonania</p>.
     * @param intent {@link Intent}
     * @param flags flagi uruchomienia
     * @param startId identyfikator uruchomienia
     */
    protected abstract void onStartServiceReceived(Intent intent, int flags, int startId);

}
