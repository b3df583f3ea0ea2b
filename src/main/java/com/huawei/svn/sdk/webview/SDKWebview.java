package com.huawei.svn.sdk.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

/**
 * SDK friendly webview to capture events.
 */

public class SDKWebview extends WebView implements android.view.View.OnLongClickListener {

    /**
     * SDKWebview constructor.
     * @param context: the context
     */
    public SDKWebview(Context context) {
        super(context);
        mContext = context;
        // setup is called from the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        setup(context);
        Log.d(TAG, "SDKWebview");
    }

    /**
     * SDKWebview constructor.
     * @param context: the context
     * @param attrs: the attrs
     * @param defStyle: the style
     */
    public SDKWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setup(context);

        Log.d(TAG, "SDKWebview");
    }

    /**
     * SDKWebview constructor.
     * @param context: the context
     * @param attrs: the attrs
     */
    public SDKWebview(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        setup(context);
        Log.d(TAG, "SDKWebview");
    }

    /**
     * To register event listener.
     * @param context: the context
     */
    protected void setup(Context context) {
        // Intercept long presses.
        setOnLongClickListener(this);
    }

    /**
     * The default implement is "Disable long press, avoid the web view to launch an
     * internal clipboard".
     * @param view: the web view
     */
    public boolean onLongClick(View view) {
        Log.d(TAG, "onLongClick");
        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        return true;
    }

    protected Context mContext;
    private static final String TAG = "SDKWebview";
}
