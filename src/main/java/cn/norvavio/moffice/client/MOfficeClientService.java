/*
 * An Android bound service that logs each lifecycle callback under the "svnapi" tag and, on
 * binding, hands out one OfficeServiceClientImpl built with this service as its argument.
 */
package cn.norvavio.moffice.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MOfficeClientService extends Service {
	/**
	 * Built once per service instance during construction, so every onBind call returns this same
	 * binder object.
	 */
	protected final OfficeServiceClient.Stub mBinder = new OfficeServiceClientImpl(this);
	protected static final String LOG_TAG = MOfficeClientService.class.getName();

    public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("svnapi", "packager:com.huawei.svn.wps.client func: onStartCommand");
    return super.onStartCommand(intent, flags, startId);
    }

	public void onStart(Intent intent, int startId) {
    Log.d("svnapi", "packager:com.huawei.svn.wps.client func:onStart");
	}

	public void onCreate() {
    Log.d("svnapi", "packager:com.huawei.svn.wps.client func:onCreate");
		super.onCreate();
	}

	public void onDestroy() {
    Log.d("svnapi", "packager:com.huawei.svn.wps.client func:onDestroy");
        super.onDestroy();
    }

	public IBinder onBind(Intent intent) {
    Log.d("svnapi", "packager:com.huawei.svn.wps.client func:onBind");
		return mBinder;
	}

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("svnapi", "packager:com.huawei.svn.wps.client func:onUnbind");
        // Returns the base class result, which for Service is false, so the system will not call
        // onRebind when clients bind again.
        return super.onUnbind(intent);
    }
}
