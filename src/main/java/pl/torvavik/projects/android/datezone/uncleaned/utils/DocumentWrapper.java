/*
 * Holds either a single jsoup Document or a list of them, and one of the two fields is always
 * null. getList flattens either form into a new ArrayList, and isAsList tells which form was
 * given.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;

public class DocumentWrapper {

    final Document document;
    final List<Document> documentList;

    public
    @NonNull
    ArrayList<Document> getList() {
        ArrayList<Document> result = new ArrayList<>();
        // A non-null single document wins; otherwise the list's elements are copied into the fresh
        // result.
        if (this.document != null) {
            result.add(this.document);
        } else {
            result.addAll(this.documentList);
        }
        return result;
    }

    public DocumentWrapper(final Document document) {
        this.document = document;
        this.documentList = null;
    }

    public DocumentWrapper(final List<Document> documentList) {
        this.document = null;
        this.documentList = documentList;
    }

    public boolean isAsList() {
        return documentList != null;
    }
}
