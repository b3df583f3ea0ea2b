/*
 * Moves clipboard text out of the system clipboard into a private static field and later puts it
 * back. FrontToBack saves the current text and blanks the clipboard. BackToFront restores the
 * saved text only when the clipboard is still empty, so anything copied in between is kept.
 */
package com.huawei.svn.sdk.clipboard;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.Log;

public class SDKClipboard {

	private static String TAG = "SDKClipboard";
	/**
	 * Shared by both methods; only FrontToBack assigns it, so the last saved text stays here after
	 * a restore.
	 */
	private static String text = null;
	public static void SVN_API_Clipboard_FrontToBack(Context context) {
		if (context == null) {
			Log.e(TAG, " SVN_API_Clipboard_FrontToBack para is null ");
			return;
		}

		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clip != null && clip.getText() != null) {
			text = clip.getText().toString();
			clip.setText("");
			Log.d(TAG," SVN_API_Clipboard_FrontToBack ");	
		}
	}
	
	public static void SVN_API_Clipboard_BackToFront(Context context) {
		if (context == null) {
			Log.e(TAG, " SVN_API_Clipboard_BackToFront para is null ");
			return;
		}
		
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	    if (clip == null) {
			return;
		} else if (clip.getText() == null || "".equals(clip.getText())){
			if (text != null) {
				if (!text.equals("")) {
					clip.setText(text);
				}
			}
			Log.d(TAG," SVN_API_Clipboard_BackToFront ");
		} else {
			return;
		}
	}
}
