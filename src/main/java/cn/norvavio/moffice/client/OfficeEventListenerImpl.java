/*
 * Handles an office component's open, save and close callbacks behind a binder stub, moving
 * document bytes through FileSecurity. onOpenFile reads the whole file named by the static
 * GlobalPath into memory and copies it to the given OfficeOutputStream in 64 KiB chunks.
 * onSaveFile pulls chunks from an OfficeInputStream and writes each one to zipPath. Both close the
 * stream they were given before returning a code, and GlobalPath must be set before any open.
 */
package cn.norvavio.moffice.client;

import android.os.RemoteException;
import android.util.Log;

import com.huawei.svn.sdk.FileSecurity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class OfficeEventListenerImpl extends OfficeEventListener.Stub {

    /**
     * S_OK and S_TRUE are both 0; S_FALSE (1) is the open failure code and E_FAIL (-1) the save
     * failure code.
     */
    public static final int S_OK = 0;
    public static final int S_TRUE = 0;
    public static final int S_FALSE = 1;
    public static final int E_FAIL = -1;

    private static final String ZIP_ENTRY_FILE_NAME = "inside_file";
    protected MOfficeClientService service = null;
    /**
     * Source file for onOpenFile; static, so one value is shared by every listener in the process
     * and the last writer wins.
     */
    public static String GlobalPath = null;
    /**
     * Overwritten with the tempPath argument on each onOpenFile call.
     */
    public static String WPSTempPath = null;


    public OfficeEventListenerImpl(MOfficeClientService s) {
        service = s;
    }

    public int onOpenFile(String tempPath, OfficeOutputStream outputStream)
            throws RemoteException {

        Log.d("svnapi", "package:com.huawei.svn.wps.client func:onOpenFile");
        Log.d("svnapi", "package:com.huawei.svn.wps.client func:onOpenFile" + tempPath);
        Log.d("svnapi", "package:com.huawei.svn.wps.client func:onOpenFile" + GlobalPath);

        int FileLen = 0;
        WPSTempPath = tempPath;
        FileSecurity fs= new FileSecurity();
        // fsGetFileLength returns -1 for a null or empty GlobalPath, which lands in the negative
        // branch below.
        FileLen = fs.fsGetFileLength(GlobalPath);
        Log.d("svnapi", "package:com.huawei.svn.wps.client func:onOpenFile FileLen " + FileLen);
        // A zero-length file is treated as success: the output is closed with no bytes written, so
        // the caller gets an empty document.
        if (FileLen == 0) {
            Log.e("svnapi", "iFileLen = 0,K will be null test");
            outputStream.close();
            return S_OK;
        } else  if (FileLen < 0) {
            Log.e("svnapi", "iFileLen < 0,K will be show ");
            outputStream.close();
        } else if (!fs.fsOpenFile(GlobalPath, "r")) {
            Log.e("svnapi", "fs.fsOpenFile error,K will be show");
            outputStream.close();
        } else {
            byte[] fileBuffer = new byte[FileLen];
            if (true == fs.fsReadFile(fileBuffer))
            {
                fs.fsCloseFile();
                ByteArrayInputStream fileInputStream = new ByteArrayInputStream(fileBuffer);
                // Copies in 64 KiB (65536-byte) pieces; a 150000-byte file goes out as writes of
                // 65536, 65536 and 18928 bytes.
                int buf_len = (64<<10);
                byte[] buffer = new byte[buf_len];
                int read = 0;
                try {
                    while ((read = fileInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                }catch (IOException ex) {
                    ex.printStackTrace();
                    outputStream.close();

                    Log.d("svnapi", "open the path file " );
                    return S_FALSE;// 输出错误码，K出"文件打开失败"
                }
                try {
                    fileInputStream.close();
                }catch (IOException ex) {
                    ex.printStackTrace();
                    Log.e("svnapi", "IOException,K will be show");
                    outputStream.close();

                    Log.d("svnapi", "open the path file " );
                    return S_FALSE;// 输出错误码，K出"文件打开失败"
                }
                Log.d("svnapi", "package:com.huawei.svn.wps.client func:onOpenFile fileBuffer.length " + fileBuffer.length);
                Log.d("svnapi", "package:com.huawei.svn.wps.client func:onOpenFile FileLen " + FileLen);

                outputStream.close();
                Log.d("svnapi", "package:com.huawei.svn.wps.client func:onOpenFile return S_TRUE " );

                return S_OK;
            }else{
                Log.e("svnapi", "fs.fsReadFile error,K will be show");
                fs.fsCloseFile();
                outputStream.close();
            }
        }

        // Reached from the negative-length, open-failure and read-failure branches, each of which
        // has already closed the output.
        Log.d("svnapi", "open the path file " );
        return S_FALSE;// 调用SDK文件解密接口传入参数是否正确，K出"文件打开失败"
    }

    private static int closeInputStream(InputStream inputStream) {
        Log.d("svnapi", "package:com.huawei.svn.wps.client closeInputStream");
        try {
            inputStream.close();

        } catch (IOException ex) {
            ex.printStackTrace();

            return E_FAIL;
        }

        return S_OK;
    }

    private static int closeOutputStream(OutputStream outputStream) {
        Log.d("svnapi", "package:com.huawei.svn.wps.client closeOutputStream");
        try {
            outputStream.close();

        } catch (IOException ex) {
            ex.printStackTrace();

            return E_FAIL;
        }

        return S_OK;
    }

    /**
     * Each chunk gets its own open, write and close of zipPath, so the file is not held open
     * between reads. If the stream yields nothing, the file is never opened or created and S_OK is
     * returned.
     */
    public int onSaveFile(OfficeInputStream inputStream, String zipPath) throws RemoteException {
        Log.d("svnapi", "package:com.huawei.svn.wps.client onSaveFile");
        Log.d("svnapi", "onSaveFile---------------------------------path -" + zipPath);

        FileSecurity fs = new FileSecurity();
        int buf_len = (64<<10);//65536;
        byte[] buffer = new byte[buf_len];
        // The code treats len[0] after each read as the number of valid bytes in buffer.
        int[] len = new int[1];
        Log.d("svnapi", "package:com.huawei.svn.wps.client onSaveFile len[0]" + len[0]);
        int index = 0;

        int t=0;
        // The loop stops on a negative return or a zero-length chunk, whichever comes first.
        while ((t = inputStream.read(buffer, len)) >= 0 && 0 < len[0]) {
            index++;
            Log.d("svnapi", "onSaveFile !fs.fsOpenFile(path, \"w+\"----------error-----------------------index: "+ index + "|| t" + t);
            // The first chunk opens with "w" and later ones with "a+", so earlier chunks are kept;
            // for example 65536 then 1000 bytes give a file of 66536 bytes.
            if (1 == index)
            {
                if (!fs.fsOpenFile(zipPath, "w")) {
                    Log.d("svnapi", "onSaveFile !fs.fsOpenFile(path, \"w+\"----------error------------------------");
                    inputStream.close();
                    return E_FAIL;
                }
            }
            else {
                if (!fs.fsOpenFile(zipPath, "a+")) {
                    Log.d("svnapi", "onSaveFile !fs.fsOpenFile(path, \"w+\"----------error------------------------");
                    inputStream.close();
                    return E_FAIL;
                }
            }
            // write only the bytes actually read in this chunk
            if(!fs.fsWriteFile(len[0] < buffer.length ? Arrays.copyOf(buffer, len[0]) : buffer))
            {
                fs.fsCloseFile();
                Log.d("svnapi", "onSaveFile !fs.fsWriteFile(buffer)----------error------------------------");
                inputStream.close();
                return E_FAIL;
            }else{
                Log.d("svnapi", "onSaveFile---------------------------------- end :");
            }
            // Closed after each chunk so the next iteration can reopen in append mode; fsOpenFile
            // would otherwise replace the descriptor held by fs.
            fs.fsCloseFile();
        }

        inputStream.close();
        return S_OK;
    }

    /**
     * Only logs and reports success; nothing is released here.
     */
    public int onCloseFile() throws RemoteException {
        Log.d("svnapi", "package:com.huawei.svn.wps.client onCloseFile");
        Log.d("svnapi", "onCloseFile----------------------------------");
        return S_OK;
    }
}
