/*
 * Lets one buffered stream be read several times by turning close into a rewind. The constructor
 * marks the start with an unlimited read limit; with maxUse 3, the first two close calls reset to
 * that mark and the third really closes.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReusableInputStream extends BufferedInputStream {

    private int usesLeft;
    private int totalUse;

    public ReusableInputStream(InputStream inputStream, int maxUse) {
        super(inputStream);
        if (maxUse > 1) {
            super.mark(Integer.MAX_VALUE);
            totalUse = maxUse;
            usesLeft = 1;
        } else {
            totalUse = 1;
            usesLeft = 1;
        }
    }

    @Override
    public void close() throws IOException {
        if (usesLeft < totalUse) {
            super.reset();
            usesLeft++;
        } else {
            super.close();
        }
    }
}
