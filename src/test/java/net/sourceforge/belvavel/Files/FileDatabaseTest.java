/*
 * Tests the database's recent and most-used quotas, its trimming of both lists and its deletion of
 * a folder's records, using files written in a temporary folder. Each test starts with the home
 * database files deleted and a new FileDatabase, so counts do not carry over between tests.
 */
package net.sourceforge.belvavel.Files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.belvavel.TestApp;
import net.sourceforge.belvavel.Tools;

class FileDatabaseTest {
    @TempDir
    File dir;
    FileDatabase db;

    @BeforeEach
    void emptyDatabase() {
        TestApp.deleteDatabaseFiles();
        db = new FileDatabase();
    }

    private String file(String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // The content is the name itself. Parent folders are created for names such as "a/x", and
        // the path is returned in the Tools.getPath form that the database is keyed by.
        Files.writeString(f.toPath(), name);
        return Tools.getPath(f);
    }

    private List<String> names(int mostUsed, int mostRecent) {
        return db.getFiles(mostUsed, mostRecent).stream().map(f -> ((File) f).getName()).toList();
    }

    @Test
    void quotasTakeTheNewestAndTheMostUsedAndAFileInBothFillsBoth() throws Exception {
        String a = file("a");
        String b = file("b");
        String c = file("c");
        String d = file("d");
        // Each file is first recorded by a use, then given its count. The counts are a 9, b 5, c
        // 1, d 7, and c and d are the newest.
        db.incrementUseCount(a);
        db.setUseCount(a, 9);
        db.incrementUseCount(b);
        db.setUseCount(b, 5);
        db.incrementUseCount(c);
        db.incrementUseCount(d);
        db.setUseCount(d, 7);

        assertEquals(List.of("a", "d"), names(2, 0));
        assertEquals(List.of("c", "d"), names(0, 2));
        // One most-used (a) plus one newest (d) gives a and d. With (2, 1), d is both second most
        // used and newest, so it fills both quotas and no third name appears. With -1 for both,
        // all four are expected.
        assertEquals(List.of("a", "d"), names(1, 1));
        assertEquals(List.of("a", "d"), names(2, 1));
        assertEquals(List.of(), names(0, 0));
        assertEquals(List.of("a", "b", "c", "d"), names(-1, -1));

        // The new use makes b the newest and raises its count from 5 to 6.
        db.incrementUseCount(b);
        assertEquals(List.of("b"), names(0, 1));
        assertEquals(6, db.getUseCount(b));
    }

    @Test
    void recentListKeepsThe300NewestAndCountsAreCutToThe300MostUsed() throws Exception {
        // Names run f1000 to f1500, so name order matches creation order.
        String[] paths = new String[501];
        for (int i = 0; i < 501; i++) {
            paths[i] = file("f" + (1000 + i));
        }
        for (int i = 0; i < 500; i++) {
            db.incrementUseCount(paths[i]);
            // paths[0..299] get count 2 and paths[300..499] get count 1.
            db.setUseCount(paths[i], i < 300 ? 2 : 1);
        }
        // Only the 300 newest, paths[200..499], are expected in the recent list, so 499 is in and
        // 199 is out.
        assertEquals(300, db.getFiles(0, -1).size());
        assertTrue(db.getFiles(0, -1).contains(new File(paths[499])));
        assertFalse(db.getFiles(0, -1).contains(new File(paths[199])));

        // After this use, counts are expected to keep only the 300 highest, all count 2. Every
        // count-1 file is expected back at 0, including the one just used.
        db.incrementUseCount(paths[500]);
        assertEquals(2, db.getUseCount(paths[0]));
        assertEquals(2, db.getUseCount(paths[299]));
        assertEquals(0, db.getUseCount(paths[300]));
        assertEquals(0, db.getUseCount(paths[500]));
    }

    @Test
    void deletingAFoldersRecordsSparesFoldersThatOnlyShareItsPrefix() throws Exception {
        String inA = file("a/x");
        // The folder "ab" starts with the string "a" but is not inside folder "a", so its record
        // must survive. The file in a/sub must go.
        String inAb = file("ab/y");
        String deep = file("a/sub/z");
        for (String p : new String[] {inA, inAb, deep}) {
            db.incrementUseCount(p);
        }
        db.deleteRecordsInFolder(Tools.getPath(new File(dir, "a")));
        assertEquals(0, db.getUseCount(inA));
        assertEquals(0, db.getUseCount(deep));
        assertEquals(1, db.getUseCount(inAb));
        assertEquals(List.of("y"), names(10, 10));
    }
}
