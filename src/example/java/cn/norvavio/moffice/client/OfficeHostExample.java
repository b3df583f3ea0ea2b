/*
 * Runs one end-to-end pass through the office service under Robolectric and prints each result
 * instead of asserting it. First it roots FileSecurity in a work folder and puts a key on its
 * documents folder. Then it binds the service as a host app would and asks for the authorization
 * code. Next it saves a document through the event listener, which pulls the bytes from an
 * input-stream callback, and opens it back into an output-stream callback. It ends by composing a
 * login cache file in the same work folder and parsing it back.
 */
package cn.norvavio.moffice.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.huawei.svn.sdk.FileSecurity;
import com.huawei.svn.sdk.cache.CacheLoginInfo;
import com.huawei.svn.sdk.cache.CacheXMLTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the office app that binds the SDK's office service, and the app that uses the SDK:
 * mvn -B test -Dtest=OfficeHostExample [-Ddoc=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeHostExample {

    @Test
    public void run() throws Exception {
        // The SDK's caller sets up protected storage.
        File work = new File("target/office-example").getAbsoluteFile();
        // mkdirs returns false when the folder already exists, which is harmless on a second run;
        // initEnv then makes this folder the work path that fsGetWorkPath returns below.
        work.mkdirs();
        FileSecurity.initEnv(work.getPath());
        FileSecurity fs = new FileSecurity();
        String documents = fs.fsGetWorkPath() + "/documents";
        fs.fsCreateDir(documents);
        // The key has to be on the folder before the save below, so the saved document is stored
        // scrambled on disk and read back plain, as FileSecurityTest checks for keyed folders.
        FileSecurity.setSteadyKey(documents, "example-steady-key");

        // The office app binds the service.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MOfficeClientService.class);
        MOfficeClientService service = Robolectric.setupService(MOfficeClientService.class);
        // Robolectric does not bind services by itself; registering the binder from onBind for
        // this component is what lets bindService below deliver it to the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so without idling it bound[0]
        // would still be null when asInterface runs.
        shadowOf(Looper.getMainLooper()).idle();
        OfficeServiceClient client = OfficeServiceClient.Stub.asInterface(bound[0]);

        String[] code = new String[1];
        // The code comes back through a one-element array used as an out parameter;
        // OfficeServiceTest expects 0 and a fixed code string.
        int answer = client.getAuthorization().getAuthorization(code);
        System.out.println("authorization: " + answer + " code " + code[0]);

        // It saves a document into protected storage, chunk by chunk ...
        String doc = System.getProperty("doc");
        // With -Ddoc the named file's bytes are saved under its own name; without it a short UTF-8
        // sentence is saved as example.txt.
        byte[] document = doc != null ? Files.readAllBytes(Paths.get(doc))
                : "A short document, saved and opened through the SDK.".getBytes(StandardCharsets.UTF_8);
        String path = documents + "/" + (doc != null ? new File(doc).getName() : "example.txt");
        OfficeEventListener listener = client.getOfficeEventListener();
        int saved = listener.onSaveFile(new OfficeInputStream.Stub() {
            int position = 0;

            public int read(byte[] buffer, int[] length) {
                // Each call hands over at most 4096 bytes, or less if the buffer or what is left
                // is smaller: a 10000-byte document goes out as 4096, 4096 and 1808, then a length
                // of 0, which is reported as -1 for end of data.
                length[0] = Math.min(Math.min(buffer.length, 4096), document.length - position);
                System.arraycopy(document, position, buffer, 0, length[0]);
                position += length[0];
                return length[0] > 0 ? length[0] : -1;
            }

            public void close() {
            }
        }, path);
        System.out.println("saved " + document.length + " bytes to " + path + ": " + saved);

        // ... and opens it back from the path the SDK's caller gives.
        OfficeEventListenerImpl.GlobalPath = path;
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        // The document's path reaches onOpenFile through the static GlobalPath set just above, not
        // through its first argument, which here is the work folder.
        int opened = listener.onOpenFile(work.getPath(), new OfficeOutputStream.Stub() {
            public void write(byte[] buffer, int offset, int count) {
                back.write(buffer, offset, count);
            }

            public void close() {
            }
        });
        // Comparing whole arrays shows the round trip lost or changed no byte; only the built-in
        // sentence is printed, since a file given with -Ddoc need not be text.
        System.out.println("opened: " + opened + ", " + back.size() + " bytes, same as saved: "
                + Arrays.equals(document, back.toByteArray()));
        if (doc == null) {
            System.out.println("read back: " + back.toString(StandardCharsets.UTF_8));
        }
        listener.onCloseFile();

        // The login cache, written and read back through protected storage.
        CacheLoginInfo login = new CacheLoginInfo();
        login.setSvnServer("gateway.example:443");
        login.setUserName("alice");
        login.setTerminalID("terminal-01");
        String cache = fs.fsGetWorkPath() + "/login.xml";
        // The record is written as XML into the work folder and parsed back from that file;
        // CacheXMLToolTest checks every field.
        CacheXMLTool.composeLoginInfoXML(login, cache);
        CacheLoginInfo read = CacheXMLTool.parserLoginInfoXML(cache);
        System.out.println("login record: server " + read.getSvnServer() + ", user " + read.getUserName()
                + ", terminal " + read.getTerminalID());
    }
}
