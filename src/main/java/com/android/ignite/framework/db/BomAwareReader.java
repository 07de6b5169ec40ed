/*
 * Wraps a byte stream as a Reader whose charset comes from a leading Unicode byte-order mark, or
 * from the charset given at construction when no mark is present. Detection is lazy. The first
 * read or close peeks at up to four bytes through a pushback buffer and pushes back any that are
 * not part of the mark. It then builds the InputStreamReader that every later call delegates to.
 */
package com.android.ignite.framework.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomAwareReader extends Reader {
    
    /**
     * Sized to 4 so that every byte peeked for the longest mark can be pushed back.
     */
    PushbackInputStream pushback;
    /**
     * Stays null until detectEncoding runs; a non-null value means detection is done and is not
     * repeated.
     */
    InputStreamReader reader = null;
    String charsetName;
    
    BomAwareReader(InputStream in, String charsetName) {
        pushback = new PushbackInputStream(in, 4);
        this.charsetName = charsetName;
    }
    
    protected void detectEncoding() throws IOException {
        if (reader == null) {
            byte bom[] = new byte[4];
            int n, unread;
            n = pushback.read(bom, 0, bom.length);
            String encoding = null;
            // The 4-byte UTF-32 marks are tested before the 2-byte UTF-16 ones because the
            // UTF-32LE mark begins with the same two bytes as the UTF-16LE mark.
            if ((bom[0] == (byte) 0x00) && (bom[1] == (byte) 0x00) && (bom[2] == (byte) 0xFE) && (bom[3] == (byte) 0xFF)) {
                encoding = "UTF-32BE";
                unread = n - 4;
            } else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE) && (bom[2] == (byte) 0x00) && (bom[3] == (byte) 0x00)) {
                encoding = "UTF-32LE";
                unread = n - 4;
            } else if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) {
                encoding = "UTF-8";
                unread = n - 3;
            } else if ((bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF)) {
                encoding = "UTF-16BE";
                unread = n - 2;
            } else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) {
                encoding = "UTF-16LE";
                unread = n - 2;
            } else {
                // Unicode BOM mark not found, unread all bytes
                encoding = charsetName;
                unread = n;
            }
            // Only the bytes after the mark go back; e.g. a UTF-8 mark with n = 4 gives unread =
            // 1, so just bom[3] is pushed back, while no mark with n = 4 pushes back all four.
            if (unread > 0)
                pushback.unread(bom, (n - unread), unread);
            // encoding is null only when no mark was found and charsetName was null;
            // InputStreamReader then uses the platform default charset.
            if (encoding == null) {
                reader = new InputStreamReader(pushback);
            } else {
                reader = new InputStreamReader(pushback, encoding);
            }
        }
    }
    
    public void close() throws IOException {
        detectEncoding();
        reader.close();
    }
    
    public int read(char[] cbuf, int off, int len) throws IOException {
        detectEncoding();
        return reader.read(cbuf, off, len);
    }
}
