/*
 * Writes 20000 random bytes into a keyed folder through SvnFileOutputStream and reads them back
 * through SvnFileInputStream, using both the single-byte and the array form of write. It then
 * checks end of file and a missing file.
 */
package com.huawei.svn.sdk.fsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.huawei.svn.sdk.FileSecurity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SvnFileStreamsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void streamsCarryAFileLargerThanOneReadThroughProtectedStorage() throws Exception {
        File folder = tmp.newFolder("keyed");
        FileSecurity.setSteadyKey(folder.getPath(), "stream-key");
        byte[] data = new byte[20000];
        new Random(7).nextBytes(data);
        String path = new File(folder, "data.bin").getPath();

        SvnFileOutputStream out = new SvnFileOutputStream(path);
        // One byte goes through write(int) and the rest through the array write, so both paths
        // reach the same open file.
        out.write(data[0]);
        out.write(data, 1, data.length - 1);
        out.close();

        SvnFileInputStream in = new SvnFileInputStream(path);
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        // With a 4096-byte buffer, 20000 bytes take five reads, four full and one of 3616, and
        // then a sixth read returns -1.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            back.write(buffer, 0, n);
        }
        in.close();
        assertArrayEquals(data, back.toByteArray());
        // The instance initializer skips the whole length, so the next read() is at end of file
        // and must return -1.
        assertEquals(-1, new SvnFileInputStream(path) {{ skip(data.length); }}.read());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileIsNotFound() throws Exception {
        new SvnFileInputStream(new File(tmp.getRoot(), "none").getPath());
    }
}
