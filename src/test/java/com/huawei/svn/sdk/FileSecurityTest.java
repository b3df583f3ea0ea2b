/*
 * Exercises FileSecurity directly: the work path, creating and listing folders, removing, keyed
 * folders, and calls made with nothing open. fsReadFile and fsWriteFile take no file handle, so
 * they act on whatever file the instance last opened. For that reason the write and read helpers
 * always open, use and close the file in that order. read sizes its buffer from fsGetFileLength,
 * because fsReadFile returns only a success flag and no byte count.
 */
package com.huawei.svn.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSecurityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final FileSecurity fs = new FileSecurity();

    /**
     * The mode is passed through as given; the tests use "w" to start a file and "a+" to append to
     * it.
     */
    private void write(String path, String mode, String text) {
        assertTrue(fs.fsOpenFile(path, mode));
        assertTrue(fs.fsWriteFile(text.getBytes(StandardCharsets.UTF_8)));
        fs.fsCloseFile();
    }

    private String read(String path) {
        // fsGetFileLength gives -1 for a missing file, which would make this array throw
        // NegativeArraySizeException, so read is only used on files that were just written.
        byte[] buffer = new byte[fs.fsGetFileLength(path)];
        assertTrue(fs.fsOpenFile(path, "r"));
        assertTrue(fs.fsReadFile(buffer));
        fs.fsCloseFile();
        return new String(buffer, StandardCharsets.UTF_8);
    }

    @Test
    public void workPathIsTheOneSetByInitEnv() {
        FileSecurity.initEnv(tmp.getRoot().getPath());
        assertEquals(tmp.getRoot().getPath(), fs.fsGetWorkPath());
    }

    @Test
    public void folderListsItsFilesAndFoldersWithTheirTypes() {
        String root = new File(tmp.getRoot(), "box").getPath();
        assertTrue(fs.fsCreateDir(root));
        // Creating a folder that already exists returns false instead of succeeding again.
        assertFalse(fs.fsCreateDir(root));
        write(root + "/note.txt", "w", "hello");
        assertTrue(fs.fsCreateDir(root + "/inner"));

        assertTrue(fs.fsOpenDir(root));
        Map<String, Integer> types = new HashMap<>();
        FileSecurity.DirInfo entry;
        while ((entry = fs.fsReadDir()) != null) {
            types.put(entry.DirName, entry.type);
        }
        fs.fsCloseDir();
        Map<String, Integer> expected = new HashMap<>();
        // DirInfo.type 1 marks a file and 2 a folder; the listing holds only the two entries, with
        // no "." or "..".
        expected.put("note.txt", 1);
        expected.put("inner", 2);
        assertEquals(expected, types);
        assertFalse(fs.fsOpenDir(root + "/none"));
    }

    @Test
    public void removeTakesFilesAndEmptyFoldersOnly() {
        String root = tmp.getRoot().getPath() + "/gone";
        assertTrue(fs.fsCreateDir(root));
        write(root + "/a.txt", "w", "a");
        // A folder that still holds a file cannot be removed; once a.txt is gone the same call
        // succeeds, and the removed file has length -1 and cannot be opened.
        assertFalse(fs.fsRemove(root));
        assertTrue(fs.fsRemove(root + "/a.txt"));
        assertFalse(fs.isExist(root + "/a.txt"));
        assertEquals(-1, fs.fsGetFileLength(root + "/a.txt"));
        assertFalse(fs.fsOpenFile(root + "/a.txt", "r"));
        assertTrue(fs.fsRemove(root));
        assertFalse(fs.isExist(root));
    }

    @Test
    public void steadyKeyScramblesOnDiskAndReadsBackPlain() throws Exception {
        File safe = tmp.newFolder("safe");
        File plain = tmp.newFolder("plain");
        FileSecurity.setSteadyKey(safe.getPath(), "k3y!");
        String path = safe.getPath() + "/doc.txt";
        write(path, "w", "first part, ");
        // Appending to a keyed file with "a+" must carry on the scrambling, so that both writes
        // read back as one continuous text.
        write(path, "a+", "appended part");

        byte[] onDisk = Files.readAllBytes(new File(path).toPath());
        String text = "first part, appended part";
        // The bytes on disk are the same length as the ASCII text, so scrambling adds no header or
        // padding, yet they differ from the text.
        assertEquals(text.length(), onDisk.length);
        assertFalse(Arrays.equals(text.getBytes(StandardCharsets.UTF_8), onDisk));
        assertEquals(text, read(path));

        // isEncFolder holds for the keyed folder and for files under it. The sibling path
        // safex/doc.txt does not count, though it starts with the same characters.
        assertTrue(fs.isEncFolder(safe.getPath()));
        assertTrue(fs.isEncFolder(path));
        assertFalse(fs.isEncFolder(plain.getPath()));
        assertFalse(fs.isEncFolder(safe.getPath() + "x/doc.txt"));
        // Outside a keyed folder the bytes land on disk exactly as written.
        write(plain.getPath() + "/doc.txt", "w", "as is");
        assertArrayEquals("as is".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(plain, "doc.txt").toPath()));
    }

    @Test
    public void callsWithoutAnOpenFileOrNameFail() {
        // A fresh instance has nothing open, so reading, writing and listing fail without
        // throwing; an empty name and a null name are refused as well.
        assertFalse(fs.fsReadFile(new byte[4]));
        assertFalse(fs.fsWriteFile(new byte[4]));
        assertFalse(fs.fsOpenFile("", "r"));
        assertEquals(-1, fs.fsGetFileLength(null));
        assertNull(fs.fsReadDir());
    }
}
