/*
 * Drives the Settings window. Its spinners save the file counts as they change or are typed, and
 * its location is saved when it moves. Its Folders tab accepts dropped folders, keeps the stored
 * order in step with the table sort, and deletes a folder together with its files' records. Saved
 * values are read back through Main.getPrefs, and Swing is used only inside edt.
 */
package net.sourceforge.belvavel.Settings;

import static net.sourceforge.belvavel.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Tools;

class SettingsTest {
    @TempDir
    File dir;

    private static List<String> storedPaths() {
        // Column 1 of each stored folder row is its path.
        return ((Vector<Vector<String>>) Main.getPrefs().getFolders()).stream().map(r -> r.get(1)).toList();
    }

    private static void key(JFormattedTextField field, int id, int code, char c) {
        // Each event carries no modifiers and goes straight to the field's listeners through
        // dispatchEvent.
        field.dispatchEvent(new KeyEvent(field, id, System.currentTimeMillis(), 0, code, c));
    }

    @Test
    void settingsButtonOpensTheWindowThatSavesFileCountsAndItsBounds() throws Exception {
        // Each run starts from the default location, so the move below is a real move.
        Main.getPrefs().setSettingsLocation(new Point(0, 0));
        Main m = start(Const.MENU_ICONS);
        click(find(m, JButton.class, b -> "Program Settings".equals(b.getToolTipText())));
        // The window opened by the button is found among all showing windows.
        Settings s = (Settings) Arrays.stream(Window.getWindows()).filter(w -> w instanceof Settings && w.isShowing())
                .findFirst().get();
        // Moved before the toolkit has handled the window's X events, it can be put back.
        new Robot().waitForIdle();
        edt(() -> {
            // The first spinner found holds the recent count, and the new value is expected in
            // Prefs at once.
            find(s, JSpinner.class, x -> true).setValue(3);
            s.setLocation(25, 35);
            return null;
        });
        assertEquals(3, Main.getPrefs().getRecentCount());
        JFormattedTextField field = edt(() -> ((JSpinner.DefaultEditor) find(s, JSpinner.class, x -> true).getEditor()).getTextField());
        // Typed: every digit deleted, then 5.
        edt(() -> {
            field.selectAll();
            // With the whole text selected, pressing backspace clears it. The typed 5 then fills
            // the empty field, and after the release the count is expected to be 5.
            key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
            key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
            key(field, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '5');
            key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_5, KeyEvent.CHAR_UNDEFINED);
            return null;
        });
        assertEquals(5, Main.getPrefs().getRecentCount());
        // Typed: Ctrl+A, then 8 in place of the selected text.
        edt(() -> {
            field.selectAll();
            // The release of A follows selectAll, as Ctrl+A would. The typed 8 then replaces the
            // selected text.
            key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED);
            key(field, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '8');
            key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_8, KeyEvent.CHAR_UNDEFINED);
            return null;
        });
        assertEquals(8, Main.getPrefs().getRecentCount());
        // The location is saved later than the move, so it is polled.
        waitUntil(() -> Main.getPrefs().getSettingsLocation().equals(new Point(25, 35)));
        edt(() -> {
            // TestApp.start set both counts to 10 and the recent spinner now shows 8, so the only
            // spinner still at 10 holds the frequent count.
            JSpinner frequent = find(s, JSpinner.class, x -> x.getValue().equals(10));
            frequent.setValue(4);
            return null;
        });
        assertEquals(4, Main.getPrefs().getFrequentCount());
        // Changing the frequent count must leave the recent count at 8.
        assertEquals(8, Main.getPrefs().getRecentCount());
    }

    @Test
    void foldersTabAddsDroppedFoldersReordersBySortAndDeletesWithTheirFiles() throws Exception {
        Main m = start(Const.MENU_ICONS);
        File alpha = new File(dir, "alpha");
        File beta = new File(dir, "beta");
        alpha.mkdir();
        beta.mkdir();
        File plain = used(dir, "plain.txt", 1);
        File inAlpha = used(alpha, "in.txt", 1);
        File inBeta = used(beta, "in.txt", 1);
        // The window is opened directly, and tab index 1 is the Folders tab.
        Settings s = edt(() -> {
            Settings w = new Settings();
            w.setVisible(true);
            find(w, JTabbedPane.class, t -> true).setSelectedIndex(1);
            return w;
        });
        JTable table = find(s, JTable.class, t -> true);

        // plain.txt is a file, not a folder. Only the two folders are expected as rows, in drop
        // order: beta, then alpha.
        drop(table, beta, plain, alpha);
        assertEquals(2, table.getRowCount());
        assertEquals(List.of(Tools.getPath(beta), Tools.getPath(alpha)), storedPaths());

        edt(() -> {
            // Sorting column 0 ascending puts alpha first, and the stored order is expected to
            // follow the view.
            table.getRowSorter().toggleSortOrder(0);
            return null;
        });
        assertEquals(List.of(Tools.getPath(alpha), Tools.getPath(beta)), storedPaths());

        JMenuItem delete = edt(() -> {
            // After the sort, view row 0 is alpha. The right-click at (5, 5) lands inside that
            // row.
            table.setRowSelectionInterval(0, 0);
            return popupItem(table, new Point(5, 5), "Delete Folders");
        });
        click(delete);
        assertEquals(List.of(Tools.getPath(beta)), storedPaths());
        assertEquals("beta", table.getValueAt(0, 0));
        // Deleting alpha is expected to remove its file's record and keep beta's.
        assertEquals(0, Main.getFiledatabase().getUseCount(Tools.getPath(inAlpha)));
        assertEquals(1, Main.getFiledatabase().getUseCount(Tools.getPath(inBeta)));
        // The main view is expected to list only beta's in.txt and plain.txt.
        assertEquals(List.of("in.txt", "plain.txt"), shown(m));
    }
}
