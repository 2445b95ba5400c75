package pl.torvavik.base.common.exceptions;

import java.util.List;

/**
 * Thrown when free memory runs low while results are collected. The results gathered so far travel
 * with it.
 */
public class LowMemoryException extends ResultListException {

    public LowMemoryException(List<?> resultList) {
        super("Low memory: stopped after " + (resultList != null ? resultList.size() : 0) + " results", resultList);
    }
}
