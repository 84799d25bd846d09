package net.sourceforge.belvavel.Viewers;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Files.FileDatabase;
import net.sourceforge.belvavel.Files.FileDrop;
import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Settings.Prefs;
import net.sourceforge.belvavel.Tools;

/**
 * Base for the file views. Subclasses supply the selection and the click handling. This class
 * builds the context menu, runs the open, delete and use-count actions, accepts dropped files and
 * holds the sort comparators.
 */
public abstract class ViewFiles extends JPanel {

    protected Prefs myPrefs = Main.getPrefs();
    protected FileDatabase myFDB = Main.getFiledatabase();
    // popup menu variables
    protected JPopupMenu myPopupMenu = new JPopupMenu();
    /**
     * One submenu instance is reused for every popup, so addOpenWithMenuItems clears it before
     * refilling it.
     */
    protected JMenu myAppSubmenu = new JMenu(Const.MENU_OPEN_WITH);

    /**
     * Base constructor, does nothing except set up file drop.
     */
    public ViewFiles() {
        //FileDrop
        new FileDrop(this, MyFileDropListener);
    }

    /**
     * showPopup calls isEmpty on the result, so it must not be null. An empty list means nothing
     * is selected, and the file entries are left out of the menu.
     */
    abstract ArrayList<File> getSelectedFiles();

    /**
     * Runs on every press and release, before any popup is built. This lets a subclass change the
     * selection that getSelectedFiles will report.
     */
    abstract void processClick(MouseEvent e);

    /**
     * Utility method to add the popup menu handling to the given component
     *
     * @param c
     */
    protected void addPopupMenu(Component c) {
        c.addMouseListener(new MyPopupListener());
    }

    /**
     * This class handles the mouse clicks and displays the appropriate popup
     * menu if it's the right click.
     */
    class MyPopupListener extends MouseAdapter {

        /**
         * Some platforms raise the popup trigger on press and others on release, so both events go
         * through showPopup.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
            // if not right button, then open
            if (!e.isPopupTrigger()) {
                // A release with a click count above one opens the current selection.
                if (e.getClickCount() > 1) {
                    openFiles();
                }
            }
        }

        private void showPopup(MouseEvent e) {
            // process click before showing popup
            processClick(e);

            if (e.isPopupTrigger()) { //sensitive to popup on this OS
                // remove previous items
                myPopupMenu.removeAll();

                // add stuff
                ArrayList<File> selectedFiles = getSelectedFiles();
                // only add these things if something is selected
                if (!selectedFiles.isEmpty()) {
                    // Each menu label is also the command key, which MyMenuHandler compares with
                    // the same Const names.
                    for (String aMenuString : Const.FILE_MENU_LIST) {
                        // This entry becomes a submenu of the stored applications instead of a
                        // plain item.
                        if (aMenuString.equals(Const.MENU_OPEN_WITH)) {
                            // check apps
                            addOpenWithMenuItems();
                        } else {
                            JMenuItem menuItem = new JMenuItem(aMenuString);
                            menuItem.addActionListener(new MyMenuHandler());
                            myPopupMenu.add(menuItem);
                        }
                    }
                    myPopupMenu.addSeparator();
                }
                // always show these
                for (String aMenuString : Const.GENERAL_MENU_LIST) {
                    JMenuItem menuItem = new JMenuItem(aMenuString);
                    menuItem.addActionListener(new MyMenuHandler());
                    myPopupMenu.add(menuItem);
                }
                // The menu is rebuilt on every trigger, so it always reflects the current
                // selection and the stored applications.
                myPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * The class that processes the context menu selections made by the user.
     */
    class MyMenuHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Dispatch is by label text, the Const names that the menus are built from.
            JMenuItem item = (JMenuItem) e.getSource();
            if (item.getText().equals(Const.MENU_OPEN)) {
                openFiles();
            } else if (item.getText().equals(Const.MENU_OPEN_WITH) || item.getText().equals(Const.MENU_OPEN_WITH_OTHER)) {
                openWith();
            } else if (item.getText().equals(Const.MENU_FOLDER)) {
                openFolders();
            } else if (item.getText().equals(Const.MENU_SET_DEFAULT)) {
                setDefaultApplication();
            } else if (item.getText().equals(Const.MENU_SET_USE)) {
                UseCountDialog uc = new UseCountDialog(Main.getFrames()[0], true);
                ArrayList<File> theFiles = getSelectedFiles();
                String titleString = "Set Use Count for ";
                // Only a single file preloads its current count. For several files the dialog
                // keeps its own starting value.
                if (theFiles.size() == 1) {
                    titleString += theFiles.get(0).getName();
                    uc.setValue(myFDB.getUseCount(Tools.getPath(theFiles.get(0))));
                } else {
                    titleString += theFiles.size() + " files.";
                }
                uc.setTitle(titleString);
                uc.setVisible(true);
                // Only values of zero or more are written, and the same value goes to every
                // selected file.
                if (uc.getValue() >= 0) {
                    // apply to all selected files
                    for (File f : theFiles) {
                        myFDB.setUseCount(Tools.getPath(f), uc.getValue());
                    }
                }
                uc.dispose();
                Main.refresh();
            } else if (item.getText().equals(Const.MENU_HIDE)) {
                // Hiding removes only the usage records. The file on disk is untouched.
                ArrayList<File> theFiles = getSelectedFiles();
                for (File f : theFiles) {
                    // remove from recently/frequently used
                    myFDB.deleteRecentUseRecord(Tools.getPath(f));
                    myFDB.deleteUseCountRecord(Tools.getPath(f));
                }
                Main.refresh();
            } else if (item.getText().equals(Const.MENU_DELETE)) {
                // deleteFiles asks for confirmation itself. The refresh runs even when the user
                // declines.
                deleteFiles();
                Main.refresh();
            } else if (item.getText().equals(Const.MENU_SHOWALL)) {
                Main.showAllFiles();
            } else if (item.getText().equals(Const.MENU_SHOWFILTER)) {
                myPrefs.setFilter(true);
                Main.refresh();
            } else if (item.getText().equals(Const.MENU_COMPACT) || item.getText().equals(Const.MENU_ICONS) || item.getText().equals(Const.MENU_DETAILS)) {
                myPrefs.setView(item.getText());
                Main.refresh();
            }
        }
    }

    /**
     * The class that processes the submenu item selected by the user in the Open
     * With... menu.
     */
    class MyOpenWithMenuHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            JMenuItem item = (JMenuItem) e.getSource();
            // The tooltip carries the application path set in addOpenWithMenuItems. The label
            // shows only the name.
            String path = item.getToolTipText();
            openFilesWithApp(new File(path));
        }
    }

    /**
     * For each file: a stored default application for its extension wins, then Desktop. Without
     * Desktop support, the user is asked to choose one. A failure is reported for that file and
     * the loop goes on.
     */
    private void openFiles() {
        ArrayList<File> theFiles = getSelectedFiles();
        for (File f : theFiles) {
            try {
                // check if a default application is assigned for this file --------
                String theExtension = Tools.getExtension(f.getName());
                String app = myPrefs.getDefaultApp(theExtension);
                if (app.isEmpty()) {
                    // if no default application defined yet - use runtime settings
                    if (!Desktop.isDesktopSupported()) {
                        // If the user cancels, this file is skipped, and the next file of the same
                        // type asks again.
                        askDefaultApplicationForExtension(theExtension);
                        // refresh setting
                        app = myPrefs.getDefaultApp(theExtension);
                        if (!app.isEmpty()) {
                            openOneFileWithApp(app, Tools.getPath(f));
                        }
                    } else {
                        Desktop desktop = Desktop.getDesktop();
                        desktop.open(f);
                    }
                } else {
                    // if default application is defined for this type of file - use this setting
                    openOneFileWithApp(app, Tools.getPath(f));
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(myPopupMenu,
                        f.getName() + " could not be opened."
                        + ".\n(" + e.getMessage() + ")", "Open error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Opens the parent folder of each selected file, not the file itself. Files in the same folder
     * open it once each.
     */
    private void openFolders() {
        Desktop desktop = null;
        ArrayList<File> theFiles = getSelectedFiles();

        // check if a default application is assigned for folders
        String app = myPrefs.getDefaultApp("folder");

        // only need to do next check once, outside loop
        if (app.isEmpty()) {
            // if no default application defined yet - use runtime settings
            if (!Desktop.isDesktopSupported()) {
                askDefaultApplicationForExtension("folder");
                // refresh setting
                app = myPrefs.getDefaultApp("folder");
                // Cancelling leaves no way to open folders, so the whole action stops.
                if (app.isEmpty()) {
                    return;
                }
            }
        }

        // run for all selected files
        for (File f : theFiles) {
            try {
                // An empty app here can only mean Desktop is supported.
                if (!app.isEmpty()) {
                    openOneFileWithApp(app, Tools.getPath(f.getParentFile()));
                } else {
                    desktop = Desktop.getDesktop();
                    desktop.open(f.getParentFile());
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(myPopupMenu,
                        f.getParent() + " could not be opened."
                        + ".\n(" + e.getMessage() + ")", "Open error", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Each stored app is a vector with the display name at index 0 and the path at index 1.
     */
    private void addOpenWithMenuItems() {
        // FIRST CHECK IF ANY APPS EXIST
        Vector theApps = myPrefs.getApps();
        if (theApps.size() > 0) {
            // first sort the list 
            Collections.sort(theApps, new Comparator<Vector<String>>() {
                @Override
                public int compare(Vector<String> v1, Vector<String> v2) {
                    return v1.get(0).compareToIgnoreCase(v2.get(0));
                }
            });

            myAppSubmenu.removeAll();
            for (int i = 0; i < theApps.size(); i++) {
                Vector appEntry = (Vector) theApps.get(i);

                String aPath = (String) appEntry.get(1);
                String aName = (String) appEntry.get(0);
                JMenuItem menuItem = new JMenuItem(aName);
                menuItem.addActionListener(new MyOpenWithMenuHandler());
                menuItem.setToolTipText(aPath);
                myAppSubmenu.add(menuItem);
            }
            // add separator
            myAppSubmenu.addSeparator();
            // add "Other..."
            JMenuItem menuItem = new JMenuItem(Const.MENU_OPEN_WITH_OTHER);
            menuItem.addActionListener(new MyMenuHandler());
            myAppSubmenu.add(menuItem);

            // add to popup menu
            myPopupMenu.add(myAppSubmenu);
        } else {
            // With no stored applications, a plain item leads straight to the chooser through
            // openWith.
            JMenuItem menuItem = new JMenuItem(Const.MENU_OPEN_WITH);
            menuItem.addActionListener(new MyMenuHandler());
            myPopupMenu.add(menuItem);
        }

    }

    /**
     * Asks user to choose executable to open the selected files with.
     */
    private void openWith() {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExecutableFilter());
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle("Select application");

        // display the dialog in the middle of the app
        Rectangle frame = Main.getFrames()[0].getBounds();
        fc.setLocation((int) (frame.getX() + frame.getWidth()) / 2, (int) (frame.getY() + frame.getHeight()) / 2);

        int returnVal = fc.showOpenDialog(Main.getFrames()[0]);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File app = fc.getSelectedFile();
            openFilesWithApp(app);
        }
    }

    /**
     * Actually opens files with the specified application.
     *
     * @param app
     */
    private void openFilesWithApp(File app) {
        ArrayList<File> theFiles = getSelectedFiles();
        for (File aFile : theFiles) {
            try {
                openOneFileWithApp(Tools.getPath(app), Tools.getPath(aFile));
                // The application is recorded after each successful launch, once per file, so it
                // appears under Open with next time.
                Vector appEntry = new Vector<>(Arrays.asList(new String[]{app.getName(), Tools.getPath(app)}));
                myPrefs.addApp(appEntry);
            } catch (Exception ee) {
                JOptionPane.showMessageDialog(myPopupMenu, aFile.getName()
                        + " could not be opened with " + app.getName() + ".\n(" + ee.getMessage() + ")",
                        "Open error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Executes local commands to open a file with the specified application.
     *
     * @param theApp - App to open the file with, in local String representation.
     * @param theFile - File to open, in local String representation.
     * @throws Exception
     */
    private void openOneFileWithApp(String theApp, String theFile) throws Exception {
        // The array form of exec keeps each path as one argument even when it contains spaces. The
        // started process is not waited for.
        String[] cmd = {theApp, theFile};
        Runtime.getRuntime().exec(cmd);
    }

    /**
     * A sorted set asks once per type, in alphabetical order. Folders are always asked as well.
     */
    private void setDefaultApplication() {
        // build list of all file types for files selected by user
        SortedSet<String> allExtensions = new TreeSet<>();
        ArrayList<File> theFiles = getSelectedFiles();
        for (File aFile : theFiles) {
            String anExtension = Tools.getExtension(aFile.getName());
            allExtensions.add(anExtension);
        }

        // always add folder
        allExtensions.add("folder");

        //for each file type, ask user to set default application
        Iterator<String> it = allExtensions.iterator();
        while (it.hasNext()) {
            String anExtension = it.next();
            askDefaultApplicationForExtension(anExtension);
        }

    }

    private void askDefaultApplicationForExtension(String theExtension) {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new ExecutableFilter());
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle("Select default application for files of type: ' " + theExtension + " '");

        // display the dialog in the middle of the app
        Rectangle frame = Main.getFrames()[0].getBounds();
        fc.setLocation((int) (frame.getX() + frame.getWidth()) / 2, (int) (frame.getY() + frame.getHeight()) / 2);

        int returnVal = fc.showOpenDialog(Main.getFrames()[0]);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // A cancelled chooser leaves any existing default unchanged.
            myPrefs.setDefaultApp(theExtension, Tools.getPath(fc.getSelectedFile()));
        }

    }

    private void deleteFiles() {
        ArrayList<File> theFiles = getSelectedFiles();
        // For example, "3 files". A single file is named instead.
        String fileList = theFiles.size() + " files";
        if (theFiles.size() == 1) {
            fileList = theFiles.get(0).getName();
        }
        //display confirmation dialog
        if (JOptionPane.showConfirmDialog(
                null,
                "Are you sure you want to permanently delete " + fileList + "?",
                "Confirm file deletion",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION) {
            // quit function
            return;
        }

        // run for all selected files
        for (File f : theFiles) {
            try {
                // delete reports most failures by returning false rather than throwing. Both paths
                // show the same message. Files are removed directly, not moved to a trash.
                if (!f.delete()) {
                    JOptionPane.showMessageDialog(myPopupMenu,
                            f.getName() + " could not be deleted.",
                            "Delete error", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(myPopupMenu,
                        f.getName() + " could not be deleted."
                        + ".\n(" + e.getMessage() + ")", "Delete error", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Directories are always accepted so the user can navigate. Windows matches by extension,
     * other systems by execute permission.
     */
    public class ExecutableFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            if (Tools.osIsWindows()) {
                String fname = f.getName().toLowerCase();
                return f.isDirectory()
                        || fname.endsWith(".exe")
                        || fname.endsWith(".bat")
                        || fname.endsWith(".jar")
                        || fname.endsWith(".com");
            } else {
                return f.isDirectory() || f.canExecute();
            }
        }

        @Override
        public String getDescription() {
            return "Executable files";
        }
    }

    /**
     * Each dropped regular, non-hidden file counts as one use. The view refreshes even when
     * nothing was counted.
     */
    FileDrop.Listener MyFileDropListener = new FileDrop.Listener() {

        @Override
        public void filesDropped(File[] files) {
            for (File aFile : files) {
                if (!aFile.isDirectory() && !aFile.isHidden()) {
                    // increment use count
                    myFDB.incrementUseCount(Tools.getPath(aFile));
                }
            }
            // refresh 
            Main.refresh();
        }

    };

    // file sorting comparators

    Comparator<Integer> intComparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer n1, Integer n2) {
            return Integer.signum(n1 - n2);
        }
    };

    Comparator<Date> dateComparator = new Comparator<Date>() {
        @Override
        public int compare(Date n1, Date n2) {
            return n1.compareTo(n2);
        }
    };

    /**
     * Name first, ignoring case, then path to break ties. Different files with the same name
     * therefore never compare equal, which matters where a 0 would merge them, as in a TreeSet.
     */
    Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File n1, File n2) {
            int nameCompare = n1.getName().compareToIgnoreCase(n2.getName());
            if (nameCompare == 0) {
                // then by path
                return Tools.getPath(n1).compareToIgnoreCase(Tools.getPath(n2));
            } else {
                return nameCompare;
            }
        }
    };

    /**
     * Only KB and MB are scaled. Any other unit is taken as bytes. Example: "1.1 MB" is 1153433.6
     * and "321 KB" is 328704, so the MB value sorts after. Each string needs a number, a space and
     * a unit, or parsing throws.
     */
    Comparator<String> sizeComparator = new Comparator<String>() {
        // assume input is in the form "<number> <unit>", like "4.2 KB" or "321 KB" or "1.1 MB"
        @Override
        public int compare(String s1, String s2) {
            String[] ss1 = s1.split(" ");
            double n1 = Double.parseDouble(ss1[0]);
            if (ss1[1].equals("KB")) {
                n1 *= 1024;
            } else if (ss1[1].equals("MB")) {
                n1 = n1 * 1024.0 * 1024.0;
            }

            String[] ss2 = s2.split(" ");
            double n2 = Double.parseDouble(ss2[0]);
            if (ss2[1].equals("KB")) {
                n2 *= 1024;
            } else if (ss2[1].equals("MB")) {
                n2 = n2 * 1024.0 * 1024.0;
            }
            return Double.compare(n1, n2);
        }
    };

}
