package com.huawei.anyoffice.sdk.app;

import android.content.Context;

/**
 * The app type constants are plain ints. registerApp ignores all its arguments, so the type passed
 * has no effect on its result. installPackage likewise ignores context and filename.
 */
public class AppManager {

    /* SDK和App交互的预设枚举值 */

    /*文档管理应用*/
    public static final int SDK_APP_TYPE_DOC_MANAGER = 0;
    /*即时通信应用*/
    public static final int SDK_APP_TYPE_IM = 1;
    /*文档阅读应用*/
    public static final int SDK_APP_TYPE_DOC_READER = 0;
    /*图片阅读应用*/
    public static final int SDK_APP_TYPE_IMAGE_READER = 0;
    /*视频播放应用*/
    public static final int SDK_APP_TYPE_VIDEO_PLAYER = 0;
    /*音频播放应用*/
    public static final int SDK_APP_TYPE_AUDIO_PLAYER = 0;
    /*压缩文件阅读应用*/
    public static final int SDK_APP_TYPE_COMPRESS_READER = 0;

    /**
     * 注册应用（当前实现始终返回true）
     * 
     * @param app_type
     *            应用类型
     * @param app_package
     *            所注册应用的包名
     * @param app_signing
     *            所注册应用的签名
     * @return true
     */
    public boolean registerApp(int app_type, String app_package, String app_signing) {
        return true;
    };

    /**
     * 注销应用（当前实现为空）
     */
    public void unregisterApp() {
    };

    /**
     * 安装应用包（当前实现始终返回true）
     * 
     * @param context
     *            上下文
     * @param filename
     *            文件名
     * @return true
     */
    public boolean installPackage(Context context, String filename) {
        return true;
    }

}
