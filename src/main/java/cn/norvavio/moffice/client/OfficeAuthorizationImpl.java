/*
 * Answers authorization requests over a binder stub: writes a fixed code string into the caller's
 * array and returns zero.
 */
package cn.norvavio.moffice.client;

import android.os.RemoteException;
import android.util.Log;

public class OfficeAuthorizationImpl extends OfficeAuthorization.Stub {
	protected MOfficeClientService service = null;

    public OfficeAuthorizationImpl(MOfficeClientService s) {
        Log.d("svnapi", "package:com.huawei.svn.wps.client func:OfficeAuthorizationImpl");
    	service = s;
    }

    public int getAuthorization(String[] authcode) throws RemoteException {
        Log.d("svnapi", "package:com.huawei.svn.wps.client getAuthorization");
        // Writes only index 0, so the caller's array needs at least one slot; an empty or null
        // array throws here.
        authcode[0]="YOUR_AUTH_CODE";
    	return 0x00000000;
    }


}
