/*
 * Checked exception signalling that no suitable application, as its description names it, is
 * available. It adds no state beyond the serialVersionUID, and each constructor forwards its
 * message and/or cause unchanged to Exception.
 */
package com.huawei.svn.sdk.Exception;

/**
 * 
 * @ClassName: NoWPSAppFoundException
 * @Description: 表示没有可用的appceneter1 应用
 * 
 */
public class NoWPSAppFoundException extends Exception 
{
    private static final long serialVersionUID = -8839449179128710047L;
    
    public NoWPSAppFoundException()
    {
        super();
    }
    
    public NoWPSAppFoundException(String paramString) 
    {
        super(paramString);
    }
    
    public NoWPSAppFoundException(String paramString, Throwable paramThrowable) 
    {
        super(paramString, paramThrowable);
    }
    
    public NoWPSAppFoundException(Throwable paramThrowable) 
    {
        super(paramThrowable);
    }
}
