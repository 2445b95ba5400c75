package pl.torvavik.projects.android.datezone.dao;

import java.io.File;

import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IActivationVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * virtual activation file used by users
 * @param <C> container type
 * @param <A> type of activation file
 */
public class VirtualActivationFile<C extends IContainer<C>,A extends ActivationRepository<A>>
        extends VirtualFile<A> implements IActivationVirtualDisc<A> {

    /**
     * virtual activation file in given dir provided by controller
     * @param virtualSubDir sub dir for virtual sd card controller
     */
    public VirtualActivationFile(VirtualFile virtualSubDir) {
        // Reuses the sub dir's path and state control, then registers the activation file under
        // it.
        super(virtualSubDir.getAbsolutePath(),virtualSubDir.getStateControl());
        init();
    }

    private void init() {
        initVirtualFilSystem();
        // This name must match the lookup in getActivationFile().
        addVirtualFile("user.activation");
    }
    /**
     * get activation file
     *
     * @return activation file or null if not exist
     */
    @Override
    public IVirtualFile<A> getActivationFile() {
        return getVirtualFileOrDir("user.activation");
    }

    /**
     * write activation to given File
     *
     * @param activation activation to save
     */
    @Override
    public void writeActivationToFile(ActivationRepository<A> activation) {
        IVirtualFile<A> activationFile = getActivationFile();
        // When no activation file is registered, a null File is passed on to saveData as is.
        File file = activationFile !=null ? activationFile.getAsFile() : null;
        getStateControlFor(ActivationRepository.class).saveData(activation, file);
    }
    /**
     * read a activation data from given file
     *
     * @param file file to read
     * @return null or instance
     */
    private A readActivationFromFile(File file) {

        // Unchecked cast: whatever the state control reads is returned as A.
        A activation = (A) getStateControlFor(ActivationRepository.class)
                .readObjectData(file);

        return activation;
    }
    /**
     * read controls activation
     *
     * @return activation from file
     */
    @Override
    public A readActivation() {
        IVirtualFile<A> activationFile = getActivationFile();
        return readActivationFromFile(activationFile != null  ? activationFile.getAsFile() : null);
    }
}
