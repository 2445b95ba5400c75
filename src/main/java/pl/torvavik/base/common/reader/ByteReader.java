package pl.torvavik.base.common.reader;

import java.io.EOFException;
import java.io.IOException;

import pl.torvavik.base.common.buffers.CharArrayBuilder;
import pl.torvavik.base.common.network.http.UtilsEncoder;
import pl.torvavik.base.common.network.http.UtilsSkanner;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.streams.UtilsStreams;

/**
 * ByteReader
 * base byte reader
 */
public class ByteReader {

    /**
     * This is the caller's array, not a copy, so outside changes show through.
     */
    private byte[] bytes;
    private int position;
    /**
     * Starts at 0, so a reset before any mark goes back to the start.
     */
    private int markPosition;



    public ByteReader(byte[] bytes) {
        super();
        this.bytes = bytes;
        this.position = 0;
    }

    /**
     * read rest of bytes to string
     * @return str read
     */
    public final String readRest() {
        // Decodes from the current position to the end, then moves the position to the end.
        return readRestOrAll(true, true);
    }

    /**
     * gets Copy of bytes of Reader
     * @return copy
     */
    public byte[] getCopyBytes(){
        return ArraysManipulation.copyArray(this.bytes,0,this.bytes.length);
    }

    /**
     * reads Rest or All to string
     * @param skip - skip read bytes
     * @param fromCurrent - start from the current
     * @return string read
     */
    private String readRestOrAll(boolean skip, boolean fromCurrent) {
        int maxCount = left();
        int start = fromCurrent ? position : 0;
        char[] chars = UtilsEncoder.decodeBytesForUTF8(bytes, start, maxCount);
        String s = UtilsStreams.nativeCharsToString(chars);
        if (skip) { skip(maxCount); }
        return s;
    }

    /**
     * reads a copy of the buffer without moving the position
     * @return string read
     */
    protected String readCopyAllUnsafe(){
        int maxCount = getCopyBytes().length;
        char[] chars = UtilsEncoder.decodeBytesForUTF8(getCopyBytes(), 0, maxCount);
        String s = UtilsStreams.nativeCharsToString(chars);
        return s;
    }


    /**
     * reads next line
     * @return read line
     * @throws IndexOutOfBoundsException if no first break line header
     */
    public final String readLineUnsafe() throws IndexOutOfBoundsException {
        String result;
        // Checked first, so an exhausted reader throws this exception, not the CRLF one.
        if(!hasMore()){throw new IndexOutOfBoundsException(getClass().getName()+"while read line current/all bytes: " + position + "/"+bytes+" but has no more bytes to read!");}
        // The result is taken as the number of bytes from position up to the CRLF; -1 means no
        // CRLF is present.
        int first = UtilsSkanner.countBytesToFirstCRLF(bytes, position);
        if(first == -1){
            throw new IndexOutOfBoundsException(getClass().getName()+ " no first CRLF!!!");
        }
        // 2 = length of CRLF
        if(first==0){
            skip(2);
            result = "";

        } else {
            // The returned line excludes the CRLF. Example: "ab\r\n" at position 0 returns "ab"
            // and leaves position at 4.
            int lineBytesCount = first;
            char[] chars = UtilsEncoder.decodeBytesForUTF8(bytes, position, lineBytesCount);
            result = UtilsStreams.nativeCharsToString(chars);
            skip(first + 2);
        }
        return result;
    }

    /**
     * read chars
     * @param length - length of chars to read
     * @return chars read as native char
     * @throws IOException
     */
    public final char[] readChars(int length)  throws IOException {
        int counter,chars;
        // The requested length is clamped to the bytes left. A result below 1 throws before
        // anything is read.
        chars = length <= left() ? length : left();
        counter = chars / 4;
        if(chars<1) { throw new IndexOutOfBoundsException();}
        CharArrayBuilder elems = new CharArrayBuilder(chars);
        // Reads are done in 4-byte blocks, then single chars for the remainder. Example: a length
        // of 10 gives 2 blocks of 4 and 2 single reads.
        int max4=counter;
        int mod1= chars-(max4*4);
        while (counter-->0){
            char[] c1 = readMaxUpTo4CharSkip(true);
            elems.insert(c1);
        }
        counter = mod1;
        while (counter-->0){
            char c1 = readChar();
            elems.insert(c1);
        }
        char[] rChars = elems.toCharArray();
        // Returns a fresh array, separate from the builder's contents.
        return ArraysManipulation.copyArray(rChars,0,rChars.length);
    }

    public final String readCharsAsStr(int length)  throws IOException{
        return UtilsStreams.nativeCharsToString(readChars(length));
    }


    /**
     * counts chars decoded from the bytes left
     * @return count of chars
     */
    private int leftChars() {
        int maxCount = left();
        char[] chars = UtilsEncoder.decodeBytesForUTF8(bytes, maxCount);
        return chars.length;
    }

    /**
     * reads chars decoded from the bytes left and skips them
     * @param skip unused
     * @return read chars
     */
    private char[] readAllChars(boolean skip) {
        int maxCount = left();
        char[] chars = UtilsEncoder.decodeBytesForUTF8(bytes, maxCount);
        skip(maxCount);
        return chars;
    }

    /**
     * Reads single chars from stream
     * @return read char
     * @throws EOFException if no more bytes in stream
     */
    public final char readChar() throws EOFException {
        char[] chars = readMaxUpTo4CharSkip(false);
        // The advance is the UTF-8 length of the first char, taken from its lead byte.
        int lead = bytes[position] & 0xFF;
        skip(lead < 0x80 ? 1 : lead < 0xE0 ? 2 : lead < 0xF0 ? 3 : 4);
        return chars[0];
    }

    /**
     *  internal method that allows to read up to 4 chars to chars from buffer and skip "x" read bytes from stream
     * @param skip skip read bytes from buffer
     * @return read chars
     * @throws EOFException
     */
    private final char[] readMaxUpTo4CharSkip(boolean skip) throws EOFException  {
        if(!hasMore()) {throw new EOFException("No more bytes to read in stream!");}
        int count = left() < 4 ? left() : 4;
        char[] chars = UtilsEncoder.decodeBytesForUTF8(bytes, position, count);
        // Always advances a full 4 bytes, even when fewer were left. left() can then go negative,
        // which hasMore() treats as exhausted.
        if(skip){skip(4);}
        return chars;
    }

    /**
     * read bytes from buffer and skips them
     * @param count count of bytes to read
     * @return read bytes
     * @throws EOFException if no more bytes in stream
     */
    public final byte[] readBytes(int count) throws EOFException {
        if(!hasMore()) {throw new EOFException("No more bytes to read in stream!");}
        // A count larger than what remains is clamped rather than rejected.
        if(count > left()){ count = left();}
        byte[] b = ArraysManipulation.copyArray(bytes, position, count);
        skip(count);
        return b;
    }

    /**
     * read rest of bytes from buffer and skips them
     * @return read bytes
     * @throws EOFException if no more bytes in stream
     */
    public final byte[] readAllBytes() throws EOFException {
        // An exhausted reader throws instead of returning an empty array.
        if(!hasMore()) {throw new EOFException("No more bytes to read in stream!");}
        int maxCount = left();
        byte[] b = ArraysManipulation.copyArray(bytes, position, maxCount);
        skip(maxCount);
        return b;
    }

    /**
     * reads First Byte from Stream
     * @return bytes read
     * @throws EOFException
     */
    public final byte readByte() throws EOFException{ return readBytes(1)[0];}

    /**
     * skips count of bytes in stream
     * @param count bytes to skip
     */
    public final void skip(int count) { position += count; }

    /**
     * Only one mark is held; a new mark replaces the old one. Both mark and reset always return
     * true.
     */
    public final boolean mark(){
        markPosition = position;
        return true;
    }

    public final boolean reset(){
        position = markPosition;
        return true;
    }

    /**
     * has more bytes to read
     * @return status
     */
    public final boolean hasMore(){ return left() > 0;}

    /**
     * how many bytes left
     * @return status
     */
    public final int left(){ return bytes!=null ? bytes.length - this.position : 0;}


}
