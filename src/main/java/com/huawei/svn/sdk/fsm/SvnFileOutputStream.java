/*
 * Output stream that sends writes through one FileSecurity instance, opened in "w" mode by the
 * constructor and closed by close.
 */
package com.huawei.svn.sdk.fsm;

import com.huawei.svn.sdk.FileSecurity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes a file through FileSecurity, so a file under a protected folder is stored scrambled.
 */
public class SvnFileOutputStream extends OutputStream {

    private FileSecurity fs = new FileSecurity();

    public SvnFileOutputStream(String fileName) throws FileNotFoundException {
        // An open failure is reported as FileNotFoundException, like FileOutputStream.
        if (!fs.fsOpenFile(fileName, "w")) {
            throw new FileNotFoundException(fileName);
        }
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Only the requested slice is copied, since fsWriteFile takes a whole array. Zero-length
        // writes skip the call, and a false result becomes an IOException.
        if (count > 0 && !fs.fsWriteFile(Arrays.copyOfRange(buffer, offset, offset + count))) {
            throw new IOException("Failure to write file");
        }
    }

    @Override
    public void close() throws IOException {
        fs.fsCloseFile();
    }
}
