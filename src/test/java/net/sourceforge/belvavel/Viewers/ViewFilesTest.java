/*
 * Drives the running program's file views through menus, dialogs and drag-and-drop, then checks
 * the effects on disk, in the preferences and in the file database's use counts. Each test starts
 * the program with one view, registers files under the temporary folder and acts through the
 * helpers from TestApp. Reads and changes of Swing components go through edt. Menu actions that
 * open a modal dialog are queued with later, so the test can find and answer the dialog before it
 * checks the result. Each application the program runs is a recorder pair, and the path it was
 * started with is expected in the pair's second file.
 */
package net.sourceforge.belvavel.Viewers;

import static net.sourceforge.belvavel.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Files.FileDatabase;
import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Tools;

class ViewFilesTest {
    @TempDir
    File dir;

    /**
     * The application runs apart from the test, so this waits for output before reading it;
     * trimming drops any surrounding whitespace such as a trailing line end.
     */
    private static String read(File out) throws Exception {
        waitUntil(() -> out.length() > 0);
        return Files.readString(out.toPath()).trim();
    }

    /**
     * Count stored under the file's Tools.getPath form; the tests expect 0 once a record is
     * removed and for a path that was never recorded.
     */
    private static int uses(File f) {
        return Main.getFiledatabase().getUseCount(Tools.getPath(f));
    }

    @Test
    void eachViewIsChosenFromTheMenuAndKeptInPrefs() throws Exception {
        Main m = start(Const.MENU_ICONS);
        used(dir, "a.txt", 1);
        for (Class<?> view : new Class<?>[] {ViewCompact.class, ViewFileDetails.class, ViewIcons.class}) {
            // The same label names the menu item and is the view value the preferences are
            // expected to hold afterwards.
            String label = view == ViewCompact.class ? "View compact" : view == ViewIcons.class ? "View icons" : "View details";
            click(menu(m, label));
            assertEquals(label, Main.getPrefs().getView());
            assertInstanceOf(view, edt(() -> view(m)));
            assertEquals(List.of("a.txt"), shown(m));
        }
    }

    @Test
    void detailsShowSizeDateUsesAndPathAndSortSizesAndUsesByValue() throws Exception {
        Main m = start(Const.MENU_DETAILS);
        File small = used(dir, "small.bin", 500);
        File kb = used(dir, "kb.bin", 1536);
        File mb = used(dir, "mb.bin", 3 * 1024 * 1024);
        FileDatabase db = Main.getFiledatabase();
        db.setUseCount(Tools.getPath(small), 10);
        db.setUseCount(Tools.getPath(kb), 2);
        edt(() -> {
            Main.refresh();
            JTable table = find(view(m), JTable.class, t -> true);
            List<String> heads = List.of("Name", "Size", "Modified", "Uses", "Path");
            for (int c = 0; c < 5; c++) {
                assertEquals(heads.get(c), table.getColumnName(c));
            }
            // Rows start in name order (kb.bin, mb.bin, small.bin); 1536 bytes shows as 1536 /
            // 1024 = "1.5 KB".
            assertEquals(kb, table.getValueAt(0, 0));
            assertEquals("1.5 KB", table.getValueAt(0, 1));
            assertEquals(new Date(kb.lastModified()), table.getValueAt(0, 2));
            assertEquals(2, table.getValueAt(0, 3));
            assertEquals(Tools.getPath(kb), table.getValueAt(0, 4));
            assertEquals("3.0 MB", table.getValueAt(1, 1));
            assertEquals("500 b", table.getValueAt(2, 1));

            // Sorting by size must follow byte counts (500 < 1536 < 3145728), not the text, which
            // would order "1.5 KB", "3.0 MB", "500 b" as kb, mb, small.
            table.getRowSorter().toggleSortOrder(1);
            assertEquals(List.of(small, kb, mb), List.of(table.getValueAt(0, 0), table.getValueAt(1, 0), table.getValueAt(2, 0)));
            // The first toggle on Uses sorts ascending: mb keeps the 1 use it was registered with,
            // kb has 2 and small has 10.
            table.getRowSorter().toggleSortOrder(3);
            assertEquals(List.of(mb, kb, small), List.of(table.getValueAt(0, 0), table.getValueAt(1, 0), table.getValueAt(2, 0)));
            return null;
        });

        // With the Path column dragged to the front, the menu still acts on the selected file.
        JMenuItem hide = edt(() -> {
            Main.refresh();
            JTable table = find(view(m), JTable.class, t -> true);
            // After this move the File value sits in view column 1, which is why mb's row is
            // looked up there.
            table.moveColumn(4, 0);
            int row = mb.equals(table.getValueAt(0, 1)) ? 0 : mb.equals(table.getValueAt(1, 1)) ? 1 : 2;
            table.setRowSelectionInterval(row, row);
            // x = 5 falls in the moved Path column, so the popup must map the clicked row back to
            // mb rather than act on the column under the cursor.
            return popupItem(table, new Point(5, 5 + row * table.getRowHeight()), "Hide");
        });
        click(hide);
        // Only the selected mb loses its record; kb keeps its count of 2.
        assertEquals(0, uses(mb));
        assertEquals(2, uses(kb));
    }

    @Test
    void viewListsTheNewestAndMostUsedFilesAndDropsFilesGoneFromDisk() throws Exception {
        Main m = start(Const.MENU_ICONS);
        File often = used(dir, "often.txt", 1);
        Main.getFiledatabase().setUseCount(Tools.getPath(often), 5);
        used(dir, "older.txt", 1);
        File newest = used(dir, "newest.txt", 1);
        // With one recent and one frequent slot, newest.txt fills the recent slot and often.txt,
        // at 5 uses, the frequent one.
        Main.getPrefs().setRecentCount(1);
        Main.getPrefs().setFrequentCount(1);
        edt(() -> {
            Main.refresh();
            return null;
        });
        assertEquals(List.of("newest.txt", "often.txt"), shown(m));

        // Once the file is gone from disk, refresh must drop it and its record, and the recent
        // slot falls to older.txt.
        newest.delete();
        edt(() -> {
            Main.refresh();
            return null;
        });
        assertEquals(List.of("often.txt", "older.txt"), shown(m));
        assertEquals(0, uses(newest));
    }

    @Test
    void openUsesTheStoredDefaultApplicationForTheExtension() throws Exception {
        Main m = start(Const.MENU_COMPACT);
        File f = used(dir, "doc.txt", 1);
        File[] app = recorder(dir, "viewer");
        // Default applications are keyed by the extension with its leading dot.
        Main.getPrefs().setDefaultApp(".txt", app[0].getPath());
        click(menu(m, "Open", f));
        assertEquals(Tools.getPath(f), read(app[1]));
    }

    @Test
    void openWithRunsTheChosenApplicationAndOffersItNextTime() throws Exception {
        Main m = start(Const.MENU_ICONS);
        File f = used(dir, "pic.jpg", 1);
        File[] app = recorder(dir, "editor");
        later(menu(m, "Open with...", f)::doClick);
        choose(dialog("Select application"), app[0]);
        assertEquals(Tools.getPath(f), read(app[1]));
        // The program stores the application after it has started it.
        waitUntil(() -> Main.getPrefs().getApps().equals(List.of(List.of("editor", Tools.getPath(app[0])))));

        // Removing the first output makes the next read wait for output from the second run.
        app[1].delete();
        JMenuItem stored = menu(m, "editor", f);
        // A stored application is offered inside the "Open with..." submenu, found here through
        // the invoker of the item's popup.
        assertEquals("Open with...", edt(() -> ((JMenu) ((JPopupMenu) stored.getParent()).getInvoker()).getText()));
        click(stored);
        assertEquals(Tools.getPath(f), read(app[1]));
    }

    @Test
    void openFolderOpensEachFilesFolder() throws Exception {
        Main m = start(Const.MENU_ICONS);
        File sub = new File(dir, "sub");
        sub.mkdir();
        File f = used(sub, "in.txt", 1);
        File[] app = recorder(dir, "files");
        // The key "folder" holds the application used to open folders, which is given the parent
        // folder's path.
        Main.getPrefs().setDefaultApp("folder", app[0].getPath());
        click(menu(m, "Open folder", f));
        assertEquals(Tools.getPath(sub), read(app[1]));
    }

    @Test
    void setDefaultApplicationAsksOncePerExtensionAndForFolders() throws Exception {
        Main m = start(Const.MENU_DETAILS);
        File a = used(dir, "a.md", 1);
        File b = used(dir, "b.md", 1);
        File c = used(dir, "c.csv", 1);
        File[] app = recorder(dir, "tool");
        later(menu(m, "Set default application...", a, b, c)::doClick);
        // Two .md files and one .csv file must bring one dialog per distinct extension plus one
        // for folders, in this order.
        for (String type : new String[] {".csv", ".md", "folder"}) {
            choose(dialog("Select default application for files of type: ' " + type + " '"), app[0]);
            waitUntil(() -> Tools.getPath(app[0]).equals(Main.getPrefs().getDefaultApp(type)));
        }
    }

    @Test
    void setUseCountWritesTheEnteredCountToEachSelectedFile() throws Exception {
        Main m = start(Const.MENU_DETAILS);
        File a = used(dir, "a.txt", 1);
        File b = used(dir, "b.txt", 1);
        later(menu(m, "Set use count...", a)::doClick);
        JDialog one = dialog("Set Use Count for a.txt");
        JTextField field = find(one, JTextField.class, t -> true);
        // The field starts with the file's current count of 1.
        assertEquals("1", field.getText());
        edt(() -> {
            field.setText("7");
            return null;
        });
        press(one, "OK");
        waitUntil(() -> uses(a) == 7);
        assertEquals(1, uses(b));

        later(menu(m, "Set use count...", a, b)::doClick);
        // With several files selected, the title gives their count instead of a name.
        JDialog two = dialog("Set Use Count for 2 files.");
        edt(() -> {
            find(two, JTextField.class, t -> true).setText("3");
            return null;
        });
        press(two, "OK");
        waitUntil(() -> uses(a) == 3 && uses(b) == 3);
        // Both rows of the details table must show the new count once it is stored.
        assertEquals(List.of(3, 3), edt(() -> {
            JTable table = find(view(m), JTable.class, t -> true);
            return List.of(table.getValueAt(0, 3), table.getValueAt(1, 3));
        }));
    }

    @Test
    void setUseCountCancelledOrWithoutANumberChangesNothing() throws Exception {
        Main m = start(Const.MENU_ICONS);
        File a = used(dir, "a.txt", 1);
        // Null stands for pressing Cancel; an empty entry and a non-number are both confirmed with
        // OK, and none of them may change the count.
        for (String text : new String[] {null, "", "abc"}) {
            later(menu(m, "Set use count...", a)::doClick);
            JDialog d = dialog("Set Use Count for a.txt");
            if (text == null) {
                press(d, "Cancel");
            } else {
                edt(() -> {
                    find(d, JTextField.class, t -> true).setText(text);
                    return null;
                });
                press(d, "OK");
            }
            assertEquals(1, uses(a));
        }
    }

    @Test
    void hideForgetsTheSelectedFilesRecords() throws Exception {
        Main m = start(Const.MENU_COMPACT);
        File a = used(dir, "a.txt", 1);
        used(dir, "b.txt", 1);
        click(menu(m, "Hide", a));
        assertEquals(List.of("b.txt"), shown(m));
        assertEquals(0, uses(a));
        // Hiding only forgets the record; the file stays on disk.
        assertTrue(a.exists());
    }

    @Test
    void deleteRemovesTheFilesFromDiskOnlyAfterYes() throws Exception {
        Main m = start(Const.MENU_ICONS);
        File a = used(dir, "a.txt", 1);
        File b = used(dir, "b.txt", 1);
        later(menu(m, "Delete", a, b)::doClick);
        press(dialog("Confirm file deletion"), "No");
        assertTrue(a.exists() && b.exists());

        later(menu(m, "Delete", a)::doClick);
        JDialog confirm = dialog("Confirm file deletion");
        // A single-file confirmation names the file in its message.
        assertTrue(find(confirm, JLabel.class, l -> l.getText().contains("delete a.txt?")) != null);
        press(confirm, "Yes");
        waitUntil(() -> !a.exists());
        assertTrue(b.exists());
        // The view may still be rebuilding after the deletion, so a failed read of the list counts
        // as not yet updated.
        waitUntil(() -> {
            try {
                return shown(m).equals(List.of("b.txt"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    void filesDroppedOnAnyViewGainAUseAndShow() throws Exception {
        for (String view : new String[] {Const.MENU_ICONS, Const.MENU_COMPACT, Const.MENU_DETAILS}) {
            Main m = start(view);
            File a = new File(dir, "a" + view.length() + ".txt");
            File b = new File(dir, "b" + view.length() + ".txt");
            Files.writeString(a.toPath(), "a");
            Files.writeString(b.toPath(), "b");
            Main.getFiledatabase().setUseCount(Tools.getPath(b), 4);
            // The icon and compact views are searched for a JList and the details view for a
            // JTable, since find gives null when nothing matches.
            Component inner = edt(() -> {
                JList list = find(view(m), JList.class, l -> true);
                return list != null ? list : find(view(m), JTable.class, t -> true);
            });
            // Dropping raises each file's count by one: a goes from no record to 1, b from 4 to 5,
            // while the dropped folder gets no count.
            drop(inner, a, b, dir);
            assertEquals(1, uses(a));
            assertEquals(5, uses(b));
            assertEquals(0, uses(dir));
            assertEquals(List.of(a.getName(), b.getName()), shown(m));
        }
    }
}
