/*
 * Mutable holder for cached login details: server addresses, credentials, intermediate parameters,
 * a return code, the originating app's package and home activity, and a terminal ID. Every field
 * is a String that starts as empty. CacheXMLTool.composeLoginInfoXML reads each field through its
 * getter into its own XML element. CacheXMLTool.parserLoginInfoXML creates a fresh instance and
 * fills it through the setters, so a field absent from the file keeps its empty default. The class
 * does no validation, and setters store whatever they are given.
 */
package com.huawei.svn.sdk.cache;

/**
 * 
 * @ClassName: CacheLoginInfo
 * @Description: 缓存登录信息
 * 
 */
public class CacheLoginInfo 
{
    /**
     * xml文件的版本号
     */
    private String version = "";
    
    /**
     * 证书相关信息
     */
    private String encContext = "";
    
    /**
     * SVN服务器地址
     */
    private String svnServer = "";
    
    /**
     * Written and read as the SvnServerBackup element. Because it starts empty, an unset value is
     * saved as an empty element rather than left out.
     */
    private String svnServerBackup = "";
    
    /**
     * Stored under the UrlEncoded element; on write its text is only XML-escaped, and this class
     * does no URL encoding of its own.
     */
    private String urlEncoded = "";
    
    /**
     * Kept in the lower-case auth element, which the parser matches case-sensitively, so a
     * capitalised Auth tag would be ignored.
     */
    private String auth = "";
    
    private String source = "";
    
    /**
     * Stored under user_name, the one tag name with an underscore.
     */
    private String userName = "";
    
    /**
     * 密码
     */
    private String password = "";
    
    /**
     * 中间结果参数
     */
    private String svnParams = "";
    
    /**
     * 返回结果
     */
    private String returnCode = "";
    
    /**
     * originAppp的包名
     */
    private String packageName = "";
    
    /**
     * originAppp的HomeActivity
     */
    private String homeActivity = "";
    
    /**
     * 终端ID
     */
    private String terminalID = "";
    
    /**
     * 
     * @Title: getVersion
     * @Description: 获取版本号
     * @return String 返回类型
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * Setters accept null, after which the getter returns null instead of the empty default until
     * a value is set again.
     */
    public void setVersion(String version) {
        this.version = version;
    }
    
    /**
     * 
     * @Title: getEncContext
     * @Description: 获取证书
     * @return String 返回类型
     */
    public String getEncContext() {
        return encContext;
    }
    
    public void setEncContext(String encContext) {
        this.encContext = encContext;
    }
    
    public String getSvnServer() 
    {
        return svnServer;
    }
    
    public void setSvnServer(String svnServer)
    {
        this.svnServer = svnServer;
    }
    
    public String getSvnServerBackup()
    {
        return svnServerBackup;
    }
    
    public void setSvnServerBackup(String svnServerBackup) 
    {
        this.svnServerBackup = svnServerBackup;
    }
    
    public String getUrlEncoded() 
    {
        return urlEncoded;
    }
    
    public void setUrlEncoded(String urlEncoded) 
    {
        this.urlEncoded = urlEncoded;
    }
    
    public String getAuth() 
    {
        return auth;
    }
    
    public void setAuth(String auth) 
    {
        this.auth = auth;
    }
    
    public String getSource() 
    {
        return source;
    }
    
    public void setSource(String source)
    {
        this.source = source;
    }
    
    public String getUserName() 
    {
        return userName;
    } 
    
    public void setUserName(String userName) 
    {
        this.userName = userName;
    }
    
    public String getPassword() 
    {
        return password;
    }
    
    /**
     * A null here is written by composeLoginInfoXML as empty text, so it reads back empty.
     */
    public void setPassword(String password) 
    {
        this.password = password;
    }
    
    public String getSvnParams() 
    {
        return svnParams;
    }
    
    public void setSvnParams(String svnParams) 
    {
        this.svnParams = svnParams;
    }
    
    public String getReturnCode() 
    {
        return returnCode;
    }
    
    public void setReturnCode(String returnCode) 
    {
        this.returnCode = returnCode;
    }
    
    public String getPackageName() 
    {
        return packageName;
    }
    
    public void setPackageName(String packageName) 
    {
        this.packageName = packageName;
    }

    public String getHomeActivity() 
    {
        return homeActivity;
    }
    
    public void setHomeActivity(String homeActivity) 
    {
        this.homeActivity = homeActivity;
    }

    public String getTerminalID() 
    {
        return terminalID;
    }
    
    public void setTerminalID(String terminalID) 
    {
        this.terminalID = terminalID;
    }
}
