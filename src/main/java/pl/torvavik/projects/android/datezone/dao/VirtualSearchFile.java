package pl.torvavik.projects.android.datezone.dao;

import java.io.File;

import pl.torvavik.projects.android.datezone.dao.usr.IVirtualSearchFile;
import pl.torvavik.projects.android.datezone.dao.usr.IVirtualFile;

/**
 * The saved searches of a user: a folder per search form type, a file per saved search holding
 * the search data object.
 */
public class VirtualSearchFile extends VirtualFile implements IVirtualSearchFile {

    /**
     * The search form types; each is also the name of its folder.
     */
    public @interface SearchFileTypes {
        String SIMPLE = "simple";
    }

    /**
     * create a virtual search file instance from virtual sub dir
     *
     * @param virtualFile virtual sub dir to create controller
     */
    public VirtualSearchFile(VirtualFile virtualFile) {
        super(virtualFile.getAbsolutePath(), virtualFile.getStateControl());
        initVirtualFilSystem();
    }

    /**
     * The folder of the search type, made and registered on first use.
     */
    private File getSearchDir(@SearchFileTypes String searchType) throws InstantiationException {
        if (searchType == null || searchType.isEmpty()) {
            throw new InstantiationException("No search type given for saved searches!");
        }
        IVirtualFile dir = getVirtualFileOrDir(searchType);
        if (dir == null) {
            addVirtualDir(searchType);
            dir = getVirtualFileOrDir(searchType);
        }
        if (dir == null) {
            throw new InstantiationException("Can't create saved search folder: " + searchType);
        }
        return dir.getAsFile();
    }

    @Override
    public SearchData getSavedSearchDataByFileName(String fileName, String searchType) throws InstantiationException {
        Object data = getStateControl().readObjectData(new File(getSearchDir(searchType), fileName));
        return data instanceof SearchData ? (SearchData) data : null;
    }

    @Override
    public boolean saveSearchDataToFile(String fileName, SearchData data, String searchType) throws InstantiationException {
        getStateControl().saveData(data, new File(getSearchDir(searchType), fileName));
        return !getStateControl().hasError();
    }

    @Override
    public boolean deleteSavedSearchDataByFileName(String fileName, String searchType) throws InstantiationException {
        return new File(getSearchDir(searchType), fileName).delete();
    }

    @Override
    public String[] getSavedSearchFilesList(String searchType) throws InstantiationException {
        return getSearchDir(searchType).list();
    }
}
