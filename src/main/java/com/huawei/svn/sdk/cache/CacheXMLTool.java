/*
 * Stores one CacheLoginInfo as a small XML file and reads it back. composeLoginInfoXML builds the
 * whole document as a string: a CacheloginInfos root, one CacheloginInfo child and one escaped
 * text element per field. It then writes the string as UTF-8 through SvnFileOutputStream.
 * parserLoginInfoXML pulls events from SvnFileInputStream, creates a CacheLoginInfo at the
 * CacheloginInfo start tag and fills fields by matching element names against the same constants.
 * Those constants are therefore the shared file format, and renaming one leaves that field unread
 * in files written earlier. Neither method throws: failures are printed, and the parser then
 * returns null while the writer just returns.
 */
package com.huawei.svn.sdk.cache;

import android.util.Log;

import com.huawei.svn.sdk.fsm.SvnFileInputStream;
import com.huawei.svn.sdk.fsm.SvnFileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * @ClassName: CacheXMLTool
 * @Description: 缓存xml文件操作
 * 
 */
public class CacheXMLTool 
{
    //头
    private static final String HEAD = "CacheloginInfos";
    
    /**
     * The start of this element is where the parser creates a fresh CacheLoginInfo. Field elements
     * before it are skipped, and a second such element discards what the first one filled in.
     */
    public static final String LOGININFO = "CacheloginInfo";
    
    public static final String VERSION = "Version";
    
    /**
     * 证书相关
     */
    public static final String ENCCONTEXT = "EncContext";
    
    /**
     * svn服务器地址
     */
    public static final String SVNSERVER = "SvnServer";
    
    public static final String SVNSERVERBACKUP = "SvnServerBackup";
    
    public static final String URLENCODED = "UrlEncoded";
    
    /**
     * Tag names are compared with equals, so case matters. Writer and parser both use these
     * constants, which keeps them in step.
     */
    public static final String AUTH = "auth";
    
    public static final String SOURCE = "source";
        
    /**
     * 用户名
     */
    public static final String USERNAME = "user_name";
    
    /**
     * 密码
     */
    public static final String PASSWORD = "password";
    
    /**
     * 系统参数
     */
    public static final String SVNPARAMS = "SvnParams";
    
    /**
     * 返回结果
     */
    public static final String RETURNCODE = "ReturnCode";
    
    /**
     * 用于登录的原有应用的包名
     */
    public static final String PACKAGENAME = "PackageName";
    
    /**
     * 用于登录的原有应用的HomeActivity
     */
    public static final String HOMEACTIVITY = "HomeActivity";
    
    /**
     * 终端ID
     */
    public static final String TERMINALID = "TerminalID";
    
    /**
     * 
     * @Title: parserLoginInfoXML
     * @Description: 解析本地缓存文件
     * @param filePath
     * @return CacheLoginInfo 返回类型
     */
    public static CacheLoginInfo parserLoginInfoXML(String filePath)
    {
        // Empty or null path yields null, the same result as a missing file, a file without a
        // CacheloginInfo element or one that fails to read or parse.
        if ((null == filePath) || "".equals(filePath))
        {
            return null;
        }
        // Declared outside the try so the finally block can close the stream whichever step fails.
        SvnFileInputStream inputStream = null;
        CacheLoginInfo result = null;
        try 
        {
                inputStream = new SvnFileInputStream(filePath);
            //获得pull解析器对象 
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();  
            //指定解析的文件和编码格式  
                parser.setInput(inputStream, "UTF-8"); 
            
                // Only START_TAG events are handled. Text, end tags and other events just advance
                // through next at the bottom of the loop until END_DOCUMENT.
                int eventType = parser.getEventType(); 
                while (eventType != XmlPullParser.END_DOCUMENT) 
                {  
                    switch (eventType) 
                    {   
                        case XmlPullParser.START_TAG: // 开始元素事件  
                        {  
                            if (LOGININFO.equals(parser.getName())) 
                                {  
                                    result = new CacheLoginInfo(); 
                                }  
                                
                                // Once created, the result stays non-null after its element
                                // closes, so field tags after it still set values. A field tag
                                // that appears twice keeps its last value.
                                if (null != result)
                                {
                                // nextText consumes up to the matching end tag, so each field must
                                // hold text only; a nested element makes it throw and the
                                // result is null.
                                if (VERSION.equals(parser.getName())) 
                                {
                                    result.setVersion(parser.nextText()); 
                                } 
                                else if (ENCCONTEXT.equals(parser.getName())) 
                                {  
                                    result.setEncContext(parser.nextText()); 
                                }
                                else if (SVNSERVER.equals(parser.getName())) 
                                {  
                                    result.setSvnServer(parser.nextText()); 
                                }
                                else if (SVNSERVERBACKUP.equals(parser.getName())) 
                                {  
                                    result.setSvnServerBackup(parser.nextText()); 
                                }
                                else if (URLENCODED.equals(parser.getName())) 
                                {
                                    result.setUrlEncoded(parser.nextText()); 
                                }
                                else if (AUTH.equals(parser.getName())) 
                                {
                                    result.setAuth(parser.nextText()); 
                                }
                                else if (SOURCE.equals(parser.getName())) 
                                {
                                    result.setSource(parser.nextText()); 
                                }
                                else if (USERNAME.equals(parser.getName())) 
                                {  
                                    result.setUserName(parser.nextText()); 
                                } 
                                else if (PASSWORD.equals(parser.getName())) 
                                {
                                    result.setPassword(parser.nextText()); 
                                }
                                else if (SVNPARAMS.equals(parser.getName())) 
                                {
                                    result.setSvnParams(parser.nextText()); 
                                }
                                else if (RETURNCODE.equals(parser.getName())) 
                                {
                                    result.setReturnCode(parser.nextText()); 
                                }
                                else if (PACKAGENAME.equals(parser.getName())) 
                                {
                                    result.setPackageName(parser.nextText()); 
                                }
                                else if (HOMEACTIVITY.equals(parser.getName())) 
                                {
                                    result.setHomeActivity(parser.nextText()); 
                                }
                                else if (TERMINALID.equals(parser.getName())) 
                                {
                                    result.setTerminalID(parser.nextText()); 
                                }
                                else
                                {
                                    // Unmatched names are only logged. This includes
                                    // CacheloginInfo itself, since result is non-null by the time
                                    // its name is checked here. The root CacheloginInfos comes
                                    // before any result exists, so it is not logged.
                                    Log.i("SDK CacheXMLTool", parser.getName());
                                }
                            }
                            break;  
                        }  
                    }// 进入下一个元素并触发相应事件  
                    // After nextText the parser sits on the field's END_TAG, and this call moves
                    // past it.
                    eventType = parser.next();  
                }  
        } 
        catch (XmlPullParserException parserE) 
        {
            parserE.printStackTrace();
            // A partly filled object is dropped, so a parse error returns null rather than a
            // half-read record.
            result = null;
        }
        catch (FileNotFoundException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            result = null;
        } 
        finally
        {
            if (null != inputStream)
            {
                try 
                {
                    // Errors on close are only printed and do not change the returned value.
                    inputStream.close();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }  

        return result;
    }
    
    /**
     * 
     * @Title: composeLoginInfoXML
     * @Description: 生成本地缓存文件
     * @param info
     * @param filePath
     * @return void 返回类型
     */
    public static void composeLoginInfoXML(CacheLoginInfo info, String filePath)
    {
        // Null info or a null or empty path writes nothing and gives the caller no signal.
        if ((null == info) || (null == filePath) || "".equals(filePath))
        {
            return;
        }
        // The whole document is built in memory before anything is written. It has no XML
        // declaration and no whitespace, so the parser relies on the UTF-8 encoding it is told to
        // use.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<" + HEAD + ">");
        buffer.append("<" + LOGININFO + ">");
        // Null fields are written as empty text (see escapeXml), so they read back empty.
        buffer.append("<" + VERSION + ">" + escapeXml(info.getVersion()) + "</" + VERSION + ">");
        buffer.append("<" + ENCCONTEXT + ">" + escapeXml(info.getEncContext()) + "</" + ENCCONTEXT + ">");
        buffer.append("<" + SVNSERVER + ">" + escapeXml(info.getSvnServer()) + "</" + SVNSERVER + ">");
        buffer.append("<" + SVNSERVERBACKUP + ">" + escapeXml(info.getSvnServerBackup()) + "</" + SVNSERVERBACKUP + ">");
        buffer.append("<" + URLENCODED + ">" + escapeXml(info.getUrlEncoded()) + "</" + URLENCODED + ">");
        buffer.append("<" + AUTH + ">" + escapeXml(info.getAuth()) + "</" + AUTH + ">");
        buffer.append("<" + SOURCE + ">" + escapeXml(info.getSource()) + "</" + SOURCE + ">");
        buffer.append("<" + USERNAME + ">" + escapeXml(info.getUserName()) + "</" + USERNAME + ">");
        buffer.append("<" + PASSWORD + ">" + escapeXml(info.getPassword()) + "</" + PASSWORD + ">");
        buffer.append("<" + SVNPARAMS + ">" + escapeXml(info.getSvnParams()) + "</" + SVNPARAMS + ">");
        buffer.append("<" + RETURNCODE + ">" + escapeXml(info.getReturnCode()) + "</" + RETURNCODE + ">");
        buffer.append("<" + PACKAGENAME + ">" + escapeXml(info.getPackageName()) + "</" + PACKAGENAME + ">");
        buffer.append("<" + HOMEACTIVITY + ">" + escapeXml(info.getHomeActivity()) + "</" + HOMEACTIVITY + ">");
        buffer.append("<" + TERMINALID + ">" + escapeXml(info.getTerminalID()) + "</" + TERMINALID + ">");
        buffer.append("</" + LOGININFO + ">");
        buffer.append("</" + HEAD + ">");
        
        SvnFileOutputStream outputStream = null;
        try
        {
            outputStream = new SvnFileOutputStream(filePath);
            // UTF-8 here matches the encoding parserLoginInfoXML passes to setInput. Any failure,
            // including opening the file or encoding the text, is caught by the broad Exception
            // handler and only printed.
            outputStream.write(buffer.toString().getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != outputStream)
            {
                try 
                {
                    outputStream.close();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 转义元素文本中的xml特殊字符, null返回空字符串
     */
    private static String escapeXml(String value)
    {
        if (null == value)
        {
            return "";
        }
        // The & is replaced first so the entities added by the later replaces are not escaped
        // again: "a&b<c" becomes "a&amp;b&lt;c", and nextText in the parser turns it back into
        // "a&b<c". Quotes are left as they are, which is enough inside element text.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
