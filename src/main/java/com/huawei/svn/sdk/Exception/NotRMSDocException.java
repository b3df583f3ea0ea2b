/*
 * Checked exception signalling that a document is not in the format named in its description. Its
 * constructors forward message and cause to Exception, and the fixed serialVersionUID keeps the
 * serialized form's version stable.
 */
package com.huawei.svn.sdk.Exception;

/**
 * 
 * @ClassName: NotRMSDocException
 * @Description: 表示非rms格式文档
 * 
 */
public class NotRMSDocException extends Exception{

    private static final long serialVersionUID = -898966977108193846L;
    
    public NotRMSDocException()
    {
        super();
    }
    
    public NotRMSDocException(String paramString) 
    {
        super(paramString);
    }
    
    public NotRMSDocException(String paramString, Throwable paramThrowable) 
    {
        super(paramString, paramThrowable);
    }
    
    public NotRMSDocException(Throwable paramThrowable) 
    {
        super(paramThrowable);
    }
}
