package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.projects.android.datezone.dao.SearchData;

/**
 * The user's saved searches on the virtual disc, one folder per search form type.
 */
public interface IVirtualSearchFile {

    SearchData getSavedSearchDataByFileName(String fileName, String searchType) throws InstantiationException;

    boolean saveSearchDataToFile(String fileName, SearchData data, String searchType) throws InstantiationException;

    boolean deleteSavedSearchDataByFileName(String fileName, String searchType) throws InstantiationException;

    String[] getSavedSearchFilesList(String searchType) throws InstantiationException;
}
