/*
 * Checks the SDK's on-device protections under Robolectric: clipboard blanking when the app goes
 * to the back, FLAG_SECURE against screenshots, and long-press handling in the web view. The
 * clipboard tests read the application's shared ClipboardManager directly, so each one starts by
 * putting its own text there.
 */
package com.huawei.svn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.huawei.svn.sdk.clipboard.SDKClipboard;
import com.huawei.svn.sdk.screenshort.SDKScreenShort;
import com.huawei.svn.sdk.webview.SDKWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard =
            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

    @Test
    public void clipboardIsBlankedInTheBackAndRestoredInFront() {
        clipboard.setText("secret");
        SDKClipboard.SVN_API_Clipboard_FrontToBack(context);
        // FrontToBack empties the clipboard, and BackToFront puts the earlier text back.
        assertEquals("", clipboard.getText().toString());
        SDKClipboard.SVN_API_Clipboard_BackToFront(context);
        assertEquals("secret", clipboard.getText().toString());
    }

    @Test
    public void textCopiedInTheMeantimeIsNotOverwritten() {
        clipboard.setText("secret");
        SDKClipboard.SVN_API_Clipboard_FrontToBack(context);
        clipboard.setText("copied later");
        SDKClipboard.SVN_API_Clipboard_BackToFront(context);
        // Text put on the clipboard after FrontToBack is not replaced by BackToFront.
        assertEquals("copied later", clipboard.getText().toString());
    }

    @Test
    public void screenshotsAreDisabledThroughFlagSecure() {
        // setup() takes the activity through create, start and resume, so it has a window whose
        // attributes can be read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKScreenShort.SVN_API_ScreenShot_Disable(activity);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void webviewConsumesLongPresses() {
        // Robolectric's WebView hands listeners to a provider that keeps none: catch the one the
        // view registers and give it the long press as the platform would.
        View.OnLongClickListener[] registered = new View.OnLongClickListener[1];
        // The override already applies while SDKWebview's constructor runs, so the listener the
        // constructor registers is captured in registered[0].
        SDKWebview webview = new SDKWebview(context) {
            @Override
            public void setOnLongClickListener(View.OnLongClickListener l) {
                registered[0] = l;
                super.setOnLongClickListener(l);
            }
        };
        // A true return means the listener consumed the long press.
        assertTrue(registered[0].onLongClick(webview));
    }
}
