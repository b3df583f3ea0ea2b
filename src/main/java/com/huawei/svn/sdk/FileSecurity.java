/*
 * Wraps the native "svnapi" library's file and directory calls, checking arguments on the Java
 * side and turning native results into booleans, lengths or null. Each instance keeps one open
 * file descriptor and one open directory descriptor, so calls must go open, then read or write,
 * then close on the same instance. A file descriptor of 0 or -1 counts as not open; a directory
 * descriptor counts as open only when positive.
 */
package com.huawei.svn.sdk;

import android.util.Log;

public class FileSecurity {
    static {
        // Runs once when the class is first initialized; if the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("svnapi");
    }

    public  FileSecurity(){}

    /**
     * -1 marks no open file; set by fsOpenFile and reset by fsCloseFile.
     */
    private int fileDescriptor = -1;
    private int dirDescriptor = -1;

    /**
     * Non-static inner class, so each DirInfo is tied to a FileSecurity instance; fsReadDir
     * creates a fresh one per call and passes it to nativeReadDir.
     */
    public class DirInfo {
        public String DirName = null;
        //0, error; 1,file; 2, dir
        public int type = 0;
    }

    public  String fsGetWorkPath(){
        return  nativeGetWorkPath();
    }

    public  boolean fsOpenFile(String fileName, String mode){
        if (null == fileName || fileName.isEmpty()){
            Log.i("svnapi", "Failure to open file: illegal parameter!");
            return false;
        }

        // The native result is stored even on failure, leaving fileDescriptor at 0 or -1 so later
        // read, write and close calls refuse to run.
        fileDescriptor =  nativeOpenFile(fileName, mode);
        if (0 == fileDescriptor || -1 == fileDescriptor){
            Log.i("svnapi", "Failure to open file!");
            return false;
        }

        return true;
    }

    public int  fsGetFileLength(String fileName){
        if (null == fileName || fileName.isEmpty()){
            Log.i("svnapi", "Failure to get file length: illegal parameter!");
            return -1;
        }

        return nativeGetFileLength(fileName);
    }

    public  boolean fsReadFile(byte[] buffer){
        if ((null == buffer) || (0 == buffer.length)){
            Log.i("svnapi", "Failure to read file: illegal parameter!");
            return false;
        }

        if (0 == fileDescriptor || -1 == fileDescriptor){
            Log.i("svnapi", "Failure to read file: file not open yet!");
            return false;
        }

        // Any positive count from the native read counts as success.
        int readLen = nativeReadFile(buffer, fileDescriptor);
        if (readLen <= 0){
            Log.i("svnapi", "Failure to read file!");
            return false;
        }

        return true;
    }

    public  boolean fsWriteFile(byte[] buffer){
        if ((0 == fileDescriptor) || (-1 == fileDescriptor)){
            Log.i("svnapi", "Failure to write file: illegal parameter!");
            return false;
        }

        int result =  nativeWriteFile(buffer, fileDescriptor);
        if (result <= 0){
            Log.i("svnapi", "Failure to write file!");
            return false;
        }

        return true;
    }

    public  void  fsCloseFile(){
        if ((0 == fileDescriptor) || (-1 == fileDescriptor)){
            Log.i("svnapi", "Failure to close file: file not open yet!");
            return;
        }

        nativeCloseFile(fileDescriptor);
        // Reset so a second close, or a read or write after closing, is rejected by the descriptor
        // checks.
        fileDescriptor = -1;

        return;
    }

    public  boolean fsOpenDir(String dirName){
        if (null == dirName || dirName.isEmpty()){
            Log.i("svnapi", "Failure to open dir: illegal parameter!");
            return false;
        }

        dirDescriptor =  nativeOpenDir(dirName);
        // Any non-positive result is a failure here, not only 0 and -1 as for files.
        if (dirDescriptor <= 0){
            Log.i("svnapi", "Failure to open dir!");
            return false;
        }

        return  true;
    }

    /**
     * Returns null both when no directory is open and when the native read reports false, so
     * callers cannot tell those cases apart from the return value.
     */
    public DirInfo fsReadDir(){
        if (dirDescriptor <= 0){
            Log.i("svnapi", "Failure to read dir: dir not open yet!");
            return  null;
        }

        DirInfo dirInfo = new DirInfo();
        boolean ret = nativeReadDir(dirInfo, dirDescriptor);
        if (false == ret){
            Log.i("svnapi", "Failure to read dir!");
            return  null;
        }

        return dirInfo;
    }

    public  void  fsCloseDir(){
        if (dirDescriptor <= 0){
            Log.i("svnapi", "Failure to close dir: dir not open yet!");
            return;
        }

        nativeCloseDir(dirDescriptor);

        return;
    }

    public  boolean fsCreateDir(String dirName){
        if (null == dirName || dirName.isEmpty()){
            Log.i("svnapi", "Failure to create dir: illegal parameter!");
            return false;
        }

        boolean ret =  nativeCreateDir(dirName);
        if (false == ret){
            Log.i("svnapi", "Failure to create dir!");
            return false;
        }

        return  true;
    }

    public  boolean fsRemove(String path){
        if (null == path || path.isEmpty()){
            Log.i("svnapi", "Failure to remove file/dir!");
            return false;
        }

        boolean ret =  nativeRemove(path);
        if (false == ret){
            Log.i("svnapi", "Failure to remove dir!");
            return  false;
        }
        return true;
    }

    /**
     * Forwarded straight to native code with no null or empty check, unlike the wrappers above.
     */
    public boolean isEncFolder(String filePath){
        return nativeIsEncFolder(filePath);
    }

    public boolean isExist(String filePath){
        return nativeIsExist(filePath);
    }

    private  native  String  nativeGetWorkPath();
    private  native  int nativeOpenFile(String fileName, String mode);
    private  native  int  nativeGetFileLength(String fileName);
    private  native  int   nativeReadFile(byte[] buffer, int fileDescriptor);
    private  native  int   nativeWriteFile(byte[] buffer, int fileDescriptor);
    private  native  void  nativeCloseFile(int fileDescriptor);
    private  native  boolean nativeCreateDir(String dirName);
    private  native  boolean nativeRenameDir(String sOldName, String sNewName);
    private  native  int   nativeOpenDir(String fileName);
    private  native  boolean   nativeReadDir(DirInfo dirInfo, int fileDescriptor);
    private  native  void  nativeCloseDir(int dirDescriptor);
    private  native  boolean  nativeRemove(String name);
    private native boolean nativeIsEncFolder(String path);
    private native boolean nativeIsExist(String path);
    private  native  static  void   nativeInitEnv(String str);
    private  native static void nativeSetSteadyKey(String filePath, String psw);

    /**
     * Static wrappers, callable without an instance, that pass their arguments straight to the
     * static native methods.
     */
    public static void initEnv(String filePath){
        FileSecurity.nativeInitEnv(filePath);
    }

    public static void setSteadyKey(String filePath, String psw){
        FileSecurity.nativeSetSteadyKey(filePath, psw);
    }
}
