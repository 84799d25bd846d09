package net.sourceforge.belvavel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import net.sourceforge.belvavel.Settings.Prefs;
import net.sourceforge.belvavel.Viewers.ViewFiles;

/**
 * Drives the program as a user does: starts it as Main.main does, picks files in the view, clicks
 * its menus and answers its dialogs. The build sets user.home to a folder of the tests' own.
 */
public class TestApp {
    public static final File HOME = new File(System.getProperty("user.home"));

    /** Starts the program with an empty database, no applications, this view and these folders. */
    public static Main start(String view, File... folders) throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
        deleteDatabaseFiles();
        Prefs prefs = Main.getPrefs();
        Vector rows = new Vector();
        for (File f : folders) {
            rows.add(new Vector(Arrays.asList(f.getName(), Tools.getPath(f))));
        }
        prefs.setFolders(rows);
        prefs.setApps(new Vector());
        prefs.setView(view);
        prefs.setFilter(false);
        prefs.setRecentCount(10);
        prefs.setFrequentCount(10);
        return edt(Main::new);
    }

    public static void deleteDatabaseFiles() {
        new File(HOME, ".BelvaVel_uc").delete();
        new File(HOME, ".BelvaVel_fm").delete();
    }

    /** Runs the task on the event thread, where Swing is used, and passes on what it throws. */
    public static <T> T edt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        Throwable[] thrown = new Throwable[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        } else if (thrown[0] != null) {
            throw (Exception) thrown[0];
        }
        return (T) result[0];
    }

    public static void click(AbstractButton b) throws Exception {
        edt(() -> {
            b.doClick();
            return null;
        });
    }

    /** Runs a click that may open a modal dialog, without waiting for it. */
    public static void later(Runnable click) {
        EventQueue.invokeLater(click);
    }

    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Writes a file with this many bytes and a use in the program's database. */
    public static File used(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        Main.getFiledatabase().incrementUseCount(Tools.getPath(f));
        return f;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ViewFiles view(Main m) {
        return find(m, ViewFiles.class, v -> true);
    }

    /** The names the current view lists, in its order. */
    public static List<String> shown(Main m) throws Exception {
        return edt(() -> {
            Vector<String> names = new Vector<>();
            JList list = find(view(m), JList.class, l -> true);
            JTable table = find(view(m), JTable.class, t -> true);
            int n = list != null ? list.getModel().getSize() : table.getRowCount();
            for (int i = 0; i < n; i++) {
                Object f = list != null ? list.getModel().getElementAt(i) : table.getValueAt(i, 0);
                names.add(((File) f).getName());
            }
            return names;
        });
    }

    /**
     * Refreshes the view as activating the window does, selects these files, right-clicks the first
     * (or empty space when there are none) and returns the popup menu item with this label.
     */
    public static JMenuItem menu(Main m, String label, File... files) throws Exception {
        return edt(() -> {
            Main.refresh();
            m.validate();
            ViewFiles v = view(m);
            JList list = find(v, JList.class, l -> true);
            JTable table = find(v, JTable.class, t -> true);
            JComponent target = find(v, JScrollPane.class, s -> true);
            Point p = new Point(5, target.getHeight() - 5);
            List<String> paths = Arrays.stream(files).map(Tools::getPath).toList();
            int n = list != null ? list.getModel().getSize() : table.getRowCount();
            for (int i = n - 1; i >= 0; i--) {
                String path = list != null ? Tools.getPath((File) list.getModel().getElementAt(i))
                        : (String) table.getValueAt(i, 4);
                if (paths.contains(path)) {
                    Rectangle r = list != null ? list.getCellBounds(i, i) : table.getCellRect(i, 0, true);
                    if (list != null) {
                        list.addSelectionInterval(i, i);
                    } else {
                        table.addRowSelectionInterval(i, i);
                    }
                    target = list != null ? list : table;
                    p = new Point((int) r.getCenterX(), (int) r.getCenterY());
                }
            }
            return popupItem(target, p, label);
        });
    }

    /** Right-clicks the component at p, on the event thread, and returns the popup's item with this label. */
    public static JMenuItem popupItem(Component target, Point p, String label) {
        target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        return find(popup, JMenuItem.class, i -> i.getText().equals(label));
    }

    /** Waits for the dialog with this title to show and returns it. */
    public static JDialog dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses the button with this text in the dialog. */
    public static void press(JDialog d, String text) throws Exception {
        AbstractButton b = find(d, AbstractButton.class, x -> text.equals(x.getText()));
        later(b::doClick);
        waitUntil(() -> !d.isShowing());
    }

    /** Chooses this file in the file chooser of the dialog. */
    public static void choose(JDialog d, File f) throws Exception {
        JFileChooser fc = find(d, JFileChooser.class, x -> true);
        later(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
        waitUntil(() -> !d.isShowing());
    }

    /** Drops these files on the component, as a file manager does. */
    public static void drop(Component c, File... files) throws Exception {
        edt(() -> {
            Transferable t = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return flavor.equals(DataFlavor.javaFileListFlavor);
                }

                public Object getTransferData(DataFlavor flavor) {
                    return Arrays.asList(files);
                }
            };
            c.getDropTarget().drop(new DropTargetDropEvent(c.getDropTarget().getDropTargetContext(), new Point(1, 1),
                    DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return t.isDataFlavorSupported(flavor);
                }

                public Transferable getTransferable() {
                    return t;
                }
            });
            return null;
        });
    }

    /** An executable that writes its arguments to the returned file. */
    public static File[] recorder(File dir, String name) throws Exception {
        File out = new File(dir, name + ".out");
        File app = new File(dir, name);
        Files.writeString(app.toPath(), "#!/bin/sh\necho \"$@\" >> '" + out + "'\n");
        app.setExecutable(true);
        return new File[] {app, out};
    }
}
