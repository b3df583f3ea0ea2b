/*
 * Checked exception signalling, per its class description, that no application is available to
 * handle files of the given format. Each constructor passes its message and/or cause unchanged to
 * Exception, so callers must catch or declare it.
 */
package com.huawei.svn.sdk.Exception;

/**
 * 
 * @ClassName: NoRMSAppFoundException
 * @Description: 表示没有可处理格式文件相应的应用
 * 
 */
public class NoRMSAppFoundException extends Exception {
    private static final long serialVersionUID = 2328748907031129428L;
    
    public NoRMSAppFoundException()
    {
        super();
    }
    
    public NoRMSAppFoundException(String paramString) 
    {
        super(paramString);
    }
    
    public NoRMSAppFoundException(String paramString, Throwable paramThrowable) 
    {
        super(paramString, paramThrowable);
    }
    
    public NoRMSAppFoundException(Throwable paramThrowable) 
    {
        super(paramThrowable);
    }
}
