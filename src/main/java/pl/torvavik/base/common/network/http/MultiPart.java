package pl.torvavik.base.common.network.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * One part of a multipart/form-data request body: a text value or a file.
 */
public class MultiPart implements Serializable {

    private static final String CT_APPLICATION_OCTET_STREAM = "application/octet-stream";
    private static final String CHARSET_UTF_8 = "UTF-8";
    private static final String CRLF = "\r\n";

    private final String _name;
    private final String _value;
    private final File _file;
    private final String _contentType;
    private final String _charset;
    private final boolean _asFile;
    private final boolean _encode;

    /**
     * A file sent as an upload with its file name.
     */
    public MultiPart(String name, File file) {
        this(name, file, true, false);
    }

    /**
     * A file part. Its content type is guessed from the file name.
     *
     * @param asFile true sends the bytes as an upload with the file name; false sends the file's
     *               content as a plain field value
     * @param encode URL-encodes the content of a plain field value (asFile false) in UTF-8
     */
    public MultiPart(String name, File file, boolean asFile, boolean encode) {
        _name = name;
        _file = file;
        _value = null;
        String guessed = file != null ? URLConnection.guessContentTypeFromName(file.getName()) : null;
        _contentType = guessed != null ? guessed : CT_APPLICATION_OCTET_STREAM;
        _charset = null;
        _asFile = asFile;
        _encode = encode;
    }

    /**
     * A text value part.
     *
     * @param contentType sent as the part's Content-Type, with the charset
     * @param charset     the charset the value is written in; null means UTF-8 without naming it
     * @param encode      URL-encodes the value in that charset before it is written
     */
    public MultiPart(String name, String value, String contentType, String charset, boolean encode) {
        _name = name;
        _value = value;
        _file = null;
        _contentType = contentType;
        _charset = charset;
        _asFile = false;
        _encode = encode;
    }

    private boolean isFile() {
        return _file != null && _asFile;
    }

    /**
     * Writes the part's headers, the empty line and the content. The boundary lines around it are
     * the caller's.
     */
    public void writeTo(OutputStream out) throws IOException {
        StringBuilder headers = new StringBuilder();
        headers.append("Content-Disposition: form-data; name=\"").append(_name).append('"');
        if (isFile()) {
            headers.append("; filename=\"").append(_file.getName()).append('"');
        }
        headers.append(CRLF);
        if (_contentType != null) {
            headers.append("Content-Type: ").append(_contentType);
            if (_charset != null) {
                headers.append("; charset=").append(_charset);
            }
            headers.append(CRLF);
        }
        headers.append(CRLF);
        out.write(headers.toString().getBytes(CHARSET_UTF_8));
        out.write(getContent());
    }

    private byte[] getContent() throws IOException {
        String charset = _charset != null ? _charset : CHARSET_UTF_8;
        if (isFile()) {
            return readFile(_file);
        }
        String text = _file != null ? new String(readFile(_file), charset) : _value;
        if (text == null) {
            return new byte[0];
        }
        if (_encode) {
            text = URLEncoder.encode(text, charset);
        }
        return text.getBytes(charset);
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bos.toByteArray();
    }
}
