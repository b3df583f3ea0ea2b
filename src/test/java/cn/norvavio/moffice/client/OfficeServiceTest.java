/*
 * Tests the office service through the binder that onBind returns. One test checks the
 * authorization answer. Another saves a document of 150 KiB plus 7 bytes into a keyed folder
 * through a chunking input callback and opens it back through a collecting output callback. A
 * third opens a path that does not exist. Both callback classes record whether the listener closed
 * them, so the tests can check closing on success and on failure.
 */
package cn.norvavio.moffice.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;

import com.huawei.svn.sdk.FileSecurity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfficeServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Calls onBind directly instead of bindService, so no ServiceConnection or looper idling is
     * needed before the client can be used.
     */
    private static OfficeServiceClient bind() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOfficeClientService.class);
        return OfficeServiceClient.Stub.asInterface(
                Robolectric.setupService(MOfficeClientService.class).onBind(intent));
    }

    /** Hands its bytes over in chunks smaller than the buffer it is given. */
    static class ChunkedInput extends OfficeInputStream.Stub {
        final byte[] data;
        int position = 0;
        boolean closed = false;

        ChunkedInput(byte[] data) {
            this.data = data;
        }

        public int read(byte[] buffer, int[] length) {
            // Chunks are capped at 30000 bytes, so the 150*1024+7 = 153607-byte document takes six
            // reads, five of 30000 and one of 3607, even when the listener's buffer is larger; the
            // listener must therefore handle several reads.
            length[0] = Math.min(Math.min(buffer.length, 30000), data.length - position);
            // End of data is reported as -1, with a length of 0 left in the out parameter.
            if (length[0] == 0) {
                return -1;
            }
            System.arraycopy(data, position, buffer, 0, length[0]);
            position += length[0];
            return length[0];
        }

        public void close() {
            closed = true;
        }
    }

    static class CollectingOutput extends OfficeOutputStream.Stub {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean closed = false;

        public void write(byte[] buffer, int offset, int count) {
            bytes.write(buffer, offset, count);
        }

        public void close() {
            closed = true;
        }
    }

    @Test
    public void authorizationAnswersZeroWithItsCode() throws RemoteException {
        OfficeServiceClient client = bind();
        String[] code = new String[1];
        assertEquals(0, client.getAuthorization().getAuthorization(code));
        assertEquals("YOUR_AUTH_CODE", code[0]);
        assertEquals(0, client.getOfficeEventListener().onCloseFile());
    }

    @Test
    public void savedDocumentOpensBackInProtectedStorage() throws Exception {
        File folder = tmp.newFolder("protected");
        FileSecurity.setSteadyKey(folder.getPath(), "office-key");
        // The extra 7 bytes keep the size off a round multiple of any chunk or buffer size.
        byte[] document = new byte[150 * 1024 + 7];
        new Random(1).nextBytes(document);
        OfficeEventListener listener = bind().getOfficeEventListener();

        ChunkedInput input = new ChunkedInput(document);
        String path = new File(folder, "doc.docx").getPath();
        assertEquals(0, listener.onSaveFile(input, path));
        assertTrue(input.closed);

        // The document to open is named through this static field, not through onOpenFile's first
        // argument, which here is an unrelated name.
        OfficeEventListenerImpl.GlobalPath = path;
        CollectingOutput output = new CollectingOutput();
        // S_OK, a closed output stream and identical bytes together show the keyed file read back
        // in full and in order.
        assertEquals(OfficeEventListenerImpl.S_OK, listener.onOpenFile("wps-temp", output));
        assertTrue(output.closed);
        assertArrayEquals(document, output.bytes.toByteArray());
    }

    @Test
    public void missingDocumentGivesFalseAndClosesTheStream() throws RemoteException {
        // This file is never created, so the listener must answer S_FALSE, write nothing and still
        // close the output stream.
        OfficeEventListenerImpl.GlobalPath = new File(tmp.getRoot(), "missing.doc").getPath();
        CollectingOutput output = new CollectingOutput();
        assertEquals(OfficeEventListenerImpl.S_FALSE, bind().getOfficeEventListener().onOpenFile("t", output));
        assertTrue(output.closed);
        assertEquals(0, output.bytes.size());
    }
}
