/*
 * Round-trips a login record through CacheXMLTool's compose and parse, then checks which inputs
 * make parsing return null. Some values contain <, > and &, so the test shows they are escaped
 * when written and restored when read. A null password shows how an absent value comes back.
 */
package com.huawei.svn.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.svn.sdk.fsm.SvnFileOutputStream;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheXMLToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void composedRecordParsesBackWithEveryField() {
        CacheLoginInfo info = new CacheLoginInfo();
        info.setVersion("2");
        info.setEncContext("cert <A&B>");
        info.setSvnServer("gw.example:443");
        info.setSvnServerBackup("gw2.example:443");
        info.setUrlEncoded("a%20b");
        info.setAuth("token");
        info.setSource("app");
        info.setUserName("alice");
        // A null password is read back as an empty string, not as null.
        info.setPassword(null);
        info.setSvnParams("x=1&y=2");
        info.setReturnCode("0");
        info.setPackageName("com.example.app");
        info.setHomeActivity(".Home");
        info.setTerminalID("T-1");
        String path = new File(tmp.getRoot(), "login.xml").getPath();

        CacheXMLTool.composeLoginInfoXML(info, path);
        CacheLoginInfo back = CacheXMLTool.parserLoginInfoXML(path);

        assertEquals("2", back.getVersion());
        // The angle brackets and the ampersand come back intact, so composing escapes them and
        // parsing restores them.
        assertEquals("cert <A&B>", back.getEncContext());
        assertEquals("gw.example:443", back.getSvnServer());
        assertEquals("gw2.example:443", back.getSvnServerBackup());
        assertEquals("a%20b", back.getUrlEncoded());
        assertEquals("token", back.getAuth());
        assertEquals("app", back.getSource());
        assertEquals("alice", back.getUserName());
        assertEquals("", back.getPassword());
        assertEquals("x=1&y=2", back.getSvnParams());
        assertEquals("0", back.getReturnCode());
        assertEquals("com.example.app", back.getPackageName());
        assertEquals(".Home", back.getHomeActivity());
        assertEquals("T-1", back.getTerminalID());
    }

    @Test
    public void missingFileOrPathOrARecordCutShortGivesNull() throws Exception {
        assertNull(CacheXMLTool.parserLoginInfoXML(new File(tmp.getRoot(), "none.xml").getPath()));
        // An empty path gives null rather than an exception.
        assertNull(CacheXMLTool.parserLoginInfoXML(""));
        String cut = new File(tmp.getRoot(), "cut.xml").getPath();
        // The record stops inside a tag, so the XML is not well formed and the parser must answer
        // null instead of throwing.
        try (SvnFileOutputStream out = new SvnFileOutputStream(cut)) {
            out.write("<CacheloginInfos><CacheloginInfo><UserName>alice</UserName><Pass"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertNull(CacheXMLTool.parserLoginInfoXML(cut));
    }
}
