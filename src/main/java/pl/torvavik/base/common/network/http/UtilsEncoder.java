/*
 * Converts between text and wire formats for HTTP. queryEncode percent-encodes a query string but
 * keeps its pair separators. The decodeBytesForUTF8 methods turn UTF-8 bytes into UTF-16 chars
 * without throwing, writing REPLACEMENT_CHAR for each malformed, truncated or out-of-range
 * sequence. The one- and two-argument forms only choose a range and delegate to the three-argument
 * static decoder. decodeBytesForUTF8_2 is an instance copy of that decoder that stops at a
 * truncated sequence instead of decoding on.
 */
package pl.torvavik.base.common.network.http;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;

public class UtilsEncoder {
    /**
     * The unicode replacement character.
     */
    private static final char REPLACEMENT_CHAR = '\uFFFD';

    Charset utf8 = Charset.forName("UTF-8");
    CharsetEncoder encoder = utf8.newEncoder();

    /**
     * URLEncoder.encode(String) uses the platform default charset and turns spaces into plus
     * signs. Restoring %26, %3D and %2B afterwards means "a=1&b=x y" comes out as "a=1&b=x+y"
     * rather than fully escaped.
     */
    public static String queryEncode(String query){
        // encode the whole query, then restore the pair separators and plus signs
        return URLEncoder.encode(query).replaceAll("%26","&").replaceAll("%3D", "=").replaceAll("%2B", "+");
    }

    /**
     * Converts the given UTF-8 bytes into chars. Any malformed sequences
     * are replaced with the unicode replacement character.
     */
    public static char[] decodeBytesForUTF8(byte[] buf) {
        return decodeBytesForUTF8(buf, 0, buf.length);
    }

    /**
     * Decodes from offset to the end of buf, so offset must lie in 0..buf.length.
     */
    public static char[] decodeBytesForUTF8(byte[] buf, int offset) {
        return decodeBytesForUTF8(buf, offset, buf.length - offset);
    }

    /**
     * Every sequence yields at most two chars, and only sequences of four or more bytes can yield
     * two. Every replacement consumes at least one byte. So an out array of len chars always fits,
     * and an empty range returns an empty array.
     */
    public static char[] decodeBytesForUTF8(byte[] buf, int start, int len) {
        int outpos = 0;
        char[] out = new char[len];
        int end = start + len;
        outer:
        for (int i = start; i < end;) {
            // Bytes are sign-extended to int, so 0xE2 becomes negative; the masks below test only
            // the low bits, and a clear bit 7 means a one-byte character.
            int b = buf[i++];
            if ((b & 0x80) == 0) {
                out[outpos++] = (char)(b & 0xFF);
            } else if ((b & 0xE0) == 0xC0 || (b & 0xF0) == 0xE0 ||
                    (b & 0xF8) == 0xF0 || (b & 0xFC) == 0xF8 ||
                    (b & 0xFE) == 0xFC) {
                int bytesnum = 1; // number of continuation bytes following the lead byte
                // The lead byte's high bits pick the count: 110xxxxx keeps 1, 1110xxxx gives 2,
                // 11110xxx 3, 111110xx 4 and 1111110x 5.
                if ((b & 0xF0) == 0xE0) {
                    bytesnum = 2;
                } else if ((b & 0xF8) == 0xF0) {
                    bytesnum = 3;
                } else if ((b & 0xFC) == 0xF8) {
                    bytesnum = 4;
                } else if ((b & 0xFE) == 0xFC) {
                    bytesnum = 5;
                }
                // A lead byte whose continuation bytes would run past end yields one replacement.
                // i already points past the lead, so the remaining bytes are decoded on their own,
                // and each stray continuation byte becomes another replacement.
                if (i + bytesnum > end) {
                    out[outpos++] = REPLACEMENT_CHAR;
                    continue;
                }
                // Keeps the payload bits of the lead byte: 0x1F for one continuation byte, 0x0F
                // for two, 0x07 for three. For E2 82 AC, v starts at 0x2, becomes 0x82, then
                // 0x20AC.
                int v = (b & (0x1F >> (bytesnum - 1)));
                for (int n = 0; n < bytesnum; n++, i++) {
                    b = buf[i];
                    if ((b & 0xC0) != 0x80) {
                        // resume decoding at the offending byte
                        out[outpos++] = REPLACEMENT_CHAR;
                        // The labelled continue skips the inner i++, so the non-continuation byte
                        // is decoded again as a new lead byte.
                        continue outer;
                    }
                    v = (v << 6) | (b & 0x3F);
                }
                // normalize UTF-16 surrogate pairs
                if (bytesnum != 2 && v >= 0xD800 && v <= 0xDFFF) {
                    out[outpos++] = REPLACEMENT_CHAR;
                    continue;
                }
                // surrogate pairs (U+10000 to U+10FFFF = 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx)
                if (v > 0x10FFFF) {
                    out[outpos++] = REPLACEMENT_CHAR;
                    continue;
                } else if (v < 0x10000) {
                    out[outpos++] = (char)v;
                } else {
                    // Values above 0xFFFF become a UTF-16 pair. For U+1F600, v becomes 0xF600, hi
                    // 0x3D and lo 0x200, giving 0xD83D 0xDE00.
                    v -= 0x10000;
                    int hi = (v >> 10);
                    int lo = (v & 0x3ff);
                    // high surrogate
                    // 0xD800 = 1101 1000 0000 0000
                    // 0xDB7F = 1101 1011 0111 1111
                    // 0xDBFF = 1101 1011 1111 1111
                    out[outpos++] = (char)(0xD800 | hi);
                    // low surrogate
                    // 0xDC00 = 1101 1100 0000 0000
                    // 0xDFFF = 1101 1111 1111 1111
                    out[outpos++] = (char)(0xDC00 | (lo));
                }
            } else {
                // found an invalid byte sequence
                out[outpos++] = REPLACEMENT_CHAR;
            }
        }
        // Trims the array when fewer chars than bytes were produced; otherwise the buffer itself
        // is returned.
        return outpos == out.length ? out : Arrays.copyOf(out, outpos);
    }

    /**
     * Same decoding as the static three-argument method, except that a truncated sequence writes
     * one replacement and ends the loop, dropping the bytes after it.
     */
    public char[] decodeBytesForUTF8_2(byte[] buf, int start, int len) {
        int outpos = 0;
        char[] out = new char[len];
        int end = start + len;
        outer:
        for (int i = start; i < end;) {
            int b = buf[i++];
            if ((b & 0x80) == 0) {
                out[outpos++] = (char)(b & 0xFF);
            } else if ((b & 0xE0) == 0xC0 || (b & 0xF0) == 0xE0 ||
                    (b & 0xF8) == 0xF0 || (b & 0xFC) == 0xF8 ||
                    (b & 0xFE) == 0xFC) {
                int bytesnum = 1; // number of continuation bytes following the lead byte
                if ((b & 0xF0) == 0xE0) {
                    bytesnum = 2;
                } else if ((b & 0xF8) == 0xF0) {
                    bytesnum = 3;
                } else if ((b & 0xFC) == 0xF8) {
                    bytesnum = 4;
                } else if ((b & 0xFE) == 0xFC) {
                    bytesnum = 5;
                }
                if (i + bytesnum > end) {
                    // truncated sequence ends the decoding
                    out[outpos++] = REPLACEMENT_CHAR;
                    break;
                }
                int v = (b & (0x1F >> (bytesnum - 1)));
                for (int n = 0; n < bytesnum; n++, i++) {
                    b = buf[i];
                    if ((b & 0xC0) != 0x80) {
                        // resume decoding at the offending byte
                        out[outpos++] = REPLACEMENT_CHAR;
                        continue outer;
                    }
                    v = (v << 6) | (b & 0x3F);
                }
                // normalize UTF-16 surrogate pairs
                if (bytesnum != 2 && v >= 0xD800 && v <= 0xDFFF) {
                    out[outpos++] = REPLACEMENT_CHAR;
                    continue;
                }
                // surrogate pairs (U+10000 to U+10FFFF = 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx)
                if (v > 0x10FFFF) {
                    out[outpos++] = REPLACEMENT_CHAR;
                    continue;
                } else if (v < 0x10000) {
                    out[outpos++] = (char)v;
                } else {
                    v -= 0x10000;
                    int hi = (v >> 10);
                    int lo = (v & 0x3ff);
                    // high surrogate
                    // 0xD800 = 1101 1000 0000 0000
                    // 0xDB7F = 1101 1011 0111 1111
                    // 0xDBFF = 1101 1011 1111 1111
                    out[outpos++] = (char)(0xD800 | hi);
                    // low surrogate
                    // 0xDC00 = 1101 1100 0000 0000
                    // 0xDFFF = 1101 1111 1111 1111
                    out[outpos++] = (char)(0xDC00 | (lo));
                }
            } else {
                // found an invalid byte sequence
                out[outpos++] = REPLACEMENT_CHAR;
            }
        }
        return outpos == out.length ? out : Arrays.copyOf(out, outpos);
    }
}
