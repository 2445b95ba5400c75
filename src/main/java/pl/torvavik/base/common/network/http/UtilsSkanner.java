package pl.torvavik.base.common.network.http;

/**
 * Scans raw HTTP bytes.
 */
public class UtilsSkanner {

    private static final byte CR = 0x0D;
    private static final byte LF = 0x0A;

    /**
     * Counts the bytes from {@code from} up to the first CR LF pair. For example "ab\r\n" from 0
     * gives 2, and "\r\n" gives 0.
     *
     * @return the count, or -1 when no CR LF follows
     */
    public static int countBytesToFirstCRLF(byte[] bytes, int from) {
        for (int i = from; i < bytes.length - 1; i++) {
            if (bytes[i] == CR && bytes[i + 1] == LF) {
                return i - from;
            }
        }
        return -1;
    }
}
