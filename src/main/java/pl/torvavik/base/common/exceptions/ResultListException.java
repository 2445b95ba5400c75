package pl.torvavik.base.common.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the results collected before an operation was stopped, so the caller can still use
 * them.
 */
public class ResultListException extends Exception {

    private final List<?> _resultList;

    public ResultListException(String detailMessage, List<?> resultList) {
        super(detailMessage);
        _resultList = resultList;
    }

    /**
     * Returns the collected results as a list of the given type. A null result list gives an empty
     * list. An element of another type throws ClassCastException.
     */
    public <T> List<T> getResultForList(Class<T> elementClass) {
        List<T> result = new ArrayList<>();
        if (_resultList != null) {
            for (Object element : _resultList) {
                result.add(elementClass.cast(element));
            }
        }
        return result;
    }
}
