package com.huawei.svn.sdk.fsm;

import com.huawei.svn.sdk.FileSecurity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file through FileSecurity, so a file under a protected folder comes back plain.
 */
public class SvnFileInputStream extends InputStream {

    private FileSecurity fs = new FileSecurity();
    private long length;
    private long position = 0;

    /**
     * A negative length means there is no such file. The length is fixed here, so read stops at
     * the size the file had when it was opened.
     */
    public SvnFileInputStream(String fileName) throws FileNotFoundException {
        length = fs.fsGetFileLength(fileName);
        if (length < 0 || !fs.fsOpenFile(fileName, "r")) {
            throw new FileNotFoundException(fileName);
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Mask to 0..255 so that a 0xFF byte is not mistaken for the -1 end marker.
        return (read(one, 0, 1) == -1) ? -1 : (one[0] & 0xff);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // As InputStream requires, a zero-length read returns 0, even at the end of the file.
        if (count == 0) {
            return 0;
        }
        if (position >= length) {
            return -1;
        }
        // FileSecurity gives no count, so ask for no more than what is left of the file.
        byte[] chunk = new byte[(int) Math.min(count, length - position)];
        if (!fs.fsReadFile(chunk)) {
            throw new IOException("Failure to read file");
        }
        System.arraycopy(chunk, 0, buffer, offset, chunk.length);
        position += chunk.length;
        return chunk.length;
    }

    @Override
    public void close() throws IOException {
        fs.fsCloseFile();
    }
}
