/*
 * Declares reading, writing and locating a user's activation repository for container type T.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public interface IActivationVirtualDisc<T extends IContainer<T>> {

    ActivationRepository<T> readActivation();
    IVirtualFile<T>         getActivationFile();
    void                    writeActivationToFile(ActivationRepository<T> repo);
}
