/*
 * Binder object that the office service hands out: the constructor builds one authorization
 * handler and one event listener around the given service. Each getter returns the same instance
 * on every call, so all callers of one client share them.
 */
package cn.norvavio.moffice.client;

import android.os.RemoteException;
import android.util.Log;

public class OfficeServiceClientImpl extends OfficeServiceClient.Stub {
	protected MOfficeClientService service = null;
	protected OfficeAuthorizationImpl authorization = null;
	protected OfficeEventListenerImpl eventListener = null;

    public OfficeServiceClientImpl(MOfficeClientService s) {
        Log.d("svnapi", "package:com.huawei.svn.wps.client func:OfficeServiceClientImpl");
    	service = s;
    	authorization = new OfficeAuthorizationImpl(s);
    	eventListener = new OfficeEventListenerImpl(s);
    }

    public OfficeAuthorization getAuthorization() throws RemoteException {
        return authorization;
    }

    public OfficeEventListener getOfficeEventListener() throws RemoteException {
        return eventListener;
    }
}
