/*
 * Runs the whole program through TestApp and checks saved window bounds, folder monitoring, the
 * all-files and filter menus, saving the database on refresh, the exit question, logging, and path
 * resolution on reload. Each test starts the program anew with a chosen view. Swing state is read
 * through edt, and changes the program makes later are polled with waitUntil.
 */
package net.sourceforge.belvavel;

import static net.sourceforge.belvavel.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.belvavel.Files.FileDatabase;
import net.sourceforge.belvavel.Viewers.ViewFileDetails;

class MainTest {
    @TempDir
    File dir;

    @Test
    void startShowsTheSavedViewAtTheSavedBoundsAndSavesMoves() throws Exception {
        // The bounds are saved before start, so the new window is expected to open with them.
        Main.getPrefs().setWindowSize(new Dimension(700, 500));
        Main.getPrefs().setWindowLocation(new Point(30, 40));
        Main m = start(Const.MENU_DETAILS);

        assertEquals("BelvaVel v1.2", m.getTitle());
        for (String tip : new String[] {"Help", "Program Settings", "Refresh Files", "Exit the Program"}) {
            assertNotNull(find(m, JButton.class, b -> tip.equals(b.getToolTipText())), tip);
        }
        // The view is looked up on the event thread because Swing components are used there.
        assertInstanceOf(ViewFileDetails.class, edt(() -> view(m)));
        // The toolkit applies the window's X events later: wait until it has handled them all.
        new Robot().waitForIdle();
        assertEquals(new Dimension(700, 500), m.getSize());
        assertEquals(new Point(30, 40), m.getLocation());

        // The move runs on the event thread. The saved location may change only afterwards, so it
        // is polled for up to about 10 seconds.
        edt(() -> {
            m.setLocation(60, 70);
            return null;
        });
        waitUntil(() -> Main.getPrefs().getWindowLocation().equals(new Point(60, 70)));
    }

    @Test
    void monitoringCountsModifiedAndRenamedFilesInFoldersAndSubfolders() throws Exception {
        // On other architectures the test is skipped rather than failed.
        assumeTrue(System.getProperty("os.arch").equals("amd64"), "JNotify has a native library for x86-64 only");
        File sub = new File(dir, "sub");
        sub.mkdir();
        File a = new File(dir, "a.txt");
        File b = new File(sub, "b.txt");
        // dir is the only monitored folder, and sub is inside it.
        start(Const.MENU_ICONS, dir);
        FileDatabase db = Main.getFiledatabase();

        editedUntilCounted(a);
        editedUntilCounted(b);
        // Folders created and renamed while the program runs are expected to be watched too.
        File added = new File(dir, "added");
        added.mkdir();
        editedUntilCounted(new File(added, "c.txt"));
        File moved = new File(dir, "moved");
        assertTrue(added.renameTo(moved));
        editedUntilCounted(new File(moved, "d.txt"));
        File renamed = new File(dir, "renamed.txt");
        // The rename is expected to count the new path once and make it the newest file.
        assertTrue(b.renameTo(renamed));
        waitUntil(() -> db.getUseCount(Tools.getPath(renamed)) == 1);
        assertEquals(List.of(new File(dir, "renamed.txt")), List.copyOf(db.getFiles(0, 1)));
    }

    // The watches start in the background, so the file is edited until a watch counts it; further
    // edits of the last counted file are not counted again.
    private static void editedUntilCounted(File f) throws Exception {
        waitUntil(() -> {
            try {
                // Appends one "x", creating the file if needed, then pauses before checking.
                // Checked exceptions are wrapped because a BooleanSupplier cannot throw them.
                Files.writeString(f.toPath(), "x", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                Thread.sleep(100);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // waitUntil also sleeps 100 ms after each failed check, so each file gets roughly 20
            // seconds.
            return Main.getFiledatabase().getUseCount(Tools.getPath(f)) == 1;
        });
    }

    @Test
    void showAllFilesListsMoreThanTheRecentAndFrequentCounts() throws Exception {
        Main m = start(Const.MENU_ICONS);
        // Each file gets one byte and one use, and two.txt is used last, so it is the newest.
        used(dir, "one.txt", 1);
        used(dir, "two.txt", 1);
        // One recent and no frequent files leave only the newest one shown after the refresh.
        Main.getPrefs().setRecentCount(1);
        Main.getPrefs().setFrequentCount(0);
        edt(() -> {
            Main.refresh();
            return null;
        });
        assertEquals(List.of("two.txt"), shown(m));

        // menu refreshes the view, right-clicks empty space and returns the item, which is then
        // clicked.
        click(menu(m, "Show all files"));
        assertEquals(List.of("one.txt", "two.txt"), shown(m));
    }

    @Test
    void filterNarrowsAllFilesByNameIgnoringCaseAndItsCloseButtonHidesIt() throws Exception {
        Main m = start(Const.MENU_COMPACT);
        used(dir, "Report.txt", 1);
        used(dir, "notes.txt", 1);
        click(menu(m, "Show file filter"));
        // The filter's text field is expected to be the only one in the window.
        JTextField filter = find(m, JTextField.class, f -> true);
        assertTrue(Main.getPrefs().getFilter());
        assertTrue(filter.isShowing());

        edt(() -> {
            filter.setText("REP");
            // After the text is set, a key release is dispatched as typing would send it.
            filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_P, 'P'));
            return null;
        });
        // "REP" matches Report.txt regardless of case.
        assertEquals(List.of("Report.txt"), shown(m));

        click(find(m, JButton.class, b -> "Hide the file filter".equals(b.getToolTipText())));
        assertFalse(Main.getPrefs().getFilter());
        assertFalse(filter.isShowing());
        // With the filter hidden, both files show again, with notes.txt listed before Report.txt.
        assertEquals(List.of("notes.txt", "Report.txt"), shown(m));
    }

    @Test
    void refreshButtonWritesTheDatabaseThatTheNextStartReadsBack() throws Exception {
        Main m = start(Const.MENU_ICONS);
        File f = used(dir, "kept.txt", 1);
        // The count is raised to 4 after the single use, so the reload must return 4, not 1.
        Main.getFiledatabase().setUseCount(Tools.getPath(f), 4);
        click(find(m, JButton.class, b -> "Refresh Files".equals(b.getToolTipText())));
        assertTrue(new File(HOME, ".BelvaVel_uc").exists());
        assertTrue(new File(HOME, ".BelvaVel_fm").exists());

        // A new FileDatabase reads the two files written in HOME by the refresh.
        FileDatabase next = new FileDatabase();
        assertEquals(4, next.getUseCount(Tools.getPath(f)));
        assertEquals(List.of(f), List.copyOf(next.getFiles(0, 5)));
    }

    @Test
    void exitAnsweredNoKeepsTheProgramRunning() throws Exception {
        Main m = start(Const.MENU_ICONS);
        // The exit question is a modal dialog, so the click is queued without waiting, and the
        // test goes on to find the dialog and answer it.
        later(find(m, JButton.class, b -> "Exit the Program".equals(b.getToolTipText()))::doClick);
        press(dialog("Stop monitoring?"), "No");
        assertTrue(m.isShowing());
    }

    @Test
    void logWritesTheHomeLogFileAndShowsErrorsInADialog() throws Exception {
        // A warning is expected only in the log file. Main.log with a message alone opens a modal
        // error dialog, so it is queued with later.
        Main.log(Level.WARNING, "quiet warning");
        later(() -> Main.log("loud error"));
        press(dialog("An Error Occurred"), "OK");
        String log = Files.readString(new File(HOME, "belvavel_log.txt").toPath());
        assertTrue(log.contains("quiet warning"));
        assertTrue(log.contains("loud error"));
    }

    @Test
    void databaseResolvesLinkedPathsWhenReadBack() throws Exception {
        start(Const.MENU_ICONS);
        File real = new File(dir, "real");
        real.mkdir();
        File link = new File(dir, "link");
        Files.createSymbolicLink(link.toPath(), real.toPath());
        File f = new File(link, "doc.txt");
        Files.writeString(f.toPath(), "x");
        // The use is recorded under the path through the link, and closeDiskDatabase writes it to
        // disk.
        Main.getFiledatabase().incrementUseCount(f.getAbsolutePath());
        Main.getFiledatabase().closeDiskDatabase();

        FileDatabase next = new FileDatabase();
        // On reload the record is expected under the real folder's path, and the link path is
        // expected to have no count.
        assertEquals(1, next.getUseCount(new File(real, "doc.txt").getPath()));
        assertEquals(0, next.getUseCount(f.getAbsolutePath()));
        assertEquals(Arrays.asList(new File(real, "doc.txt")), List.copyOf(next.getFiles(1, 1)));
    }
}
