package cn.norvavio.moffice.client;

import cn.norvavio.moffice.client.OfficeInputStream;
import cn.norvavio.moffice.client.OfficeOutputStream;

interface OfficeEventListener {
    int onOpenFile(String path, OfficeOutputStream output);
    int onSaveFile(OfficeInputStream input, String savePath);
    int onCloseFile();
}
