/*
 * Shows files as a list of large icons that wraps across rows, filled once when the view is built.
 * The constructor builds the components, then attaches the inherited popup listener and sets
 * scroll steps, and only then loads files; the scroll setup reads fileList, so it must run after
 * initComponents. The base class's popup and double-click handling call back into getSelectedFiles
 * and processClick here, so the list selection decides which files every menu action acts on. The
 * renderer shows selection with a colored border instead of a filled background.
 */
package net.sourceforge.belvavel.Viewers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.sourceforge.belvavel.Tools;

public class ViewIcons extends ViewFiles {

    /**
     * Shows the files as a wrapped list of large icons.
     * @param viewOption - true to show all files
     * @param aFilter - only files whose name contains this text are shown
     */
    public ViewIcons(boolean viewOption, String aFilter) {
        initComponents();

        addPopupMenu(fileList);
        // The scroll pane also gets the listener, so presses that land on it instead of on the
        // list still reach the popup handler.
        addPopupMenu(fileScrollPane);
        setScrollerLimits();

        // display files for group
        loadFiles(viewOption, aFilter);
    }

    private void loadFiles(boolean viewOption, String aFilter) {
        DefaultListModel model = (DefaultListModel) fileList.getModel();
        // An empty filter means no filtering; a null filter would throw here.
        boolean filtering = aFilter.length() > 0;

        // all files when filtering, otherwise the recent/frequent files list
        TreeSet theFiles = null;
        // Filtering searches the whole database, not just the recent/frequent subset, so a
        // matching file outside that subset still shows.
        if (viewOption || filtering) { // view all files option
            theFiles = myFDB.getAllFiles();
        } else {
            int recentFiles = myPrefs.getRecentCount();
            int frequentFiles = myPrefs.getFrequentCount();

            theFiles = myFDB.getFiles(frequentFiles, recentFiles);
        }

        Iterator<File> fit = theFiles.iterator();
        while (fit.hasNext()) {
            File f = fit.next();
            if (filtering) {
                // filter out only matching items
                if (f.getName().toLowerCase().contains(aFilter.toLowerCase())) {
                    model.addElement(f);
                }
            } else {
                model.addElement(f);
            }
        }

    }

    @Override
    protected ArrayList<File> getSelectedFiles() {
        ArrayList<File> selectedFiles = new ArrayList<>();
        //First, get the selected rows
        int[] selectedRows = fileList.getSelectedIndices();

        //Next, put all selected rows into an array list for future reference
        for (int row : selectedRows) {
            // getSelectedIndices returns indices in ascending order, so files come back in list
            // order. No selection gives an empty list, and the popup then leaves out the file
            // items.
            selectedFiles.add((File) fileList.getModel().getElementAt(row));
        }

        return selectedFiles;
    }

    @Override
    protected void processClick(MouseEvent e) {
        // deselect if we're clicking on an empty section
        int closest = fileList.locationToIndex(e.getPoint());
        // locationToIndex returns the nearest cell even for a point in blank space, and -1 only
        // when the list is empty. The bounds check tells a real hit from a miss, so a click past
        // the last icon clears the selection before the popup reads it.
        if (closest != -1
                && !fileList.getCellBounds(closest, closest).contains(e.getPoint())) {
            fileList.clearSelection();
        }
    }

    /**
     * Nested class that customizes the behaviour of the cell icons.
     */
    public class IconListRenderer extends DefaultListCellRenderer {

        public IconListRenderer() {
            setVerticalAlignment(SwingConstants.TOP);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Passing false for isSelected stops the default selection background from being
            // painted; the border and text color below mark selection instead.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, false, cellHasFocus);
            label.setIcon(Tools.getLargeIcon((File) value));
            // The HTML lets long names wrap and stay centered under the icon within the cell
            // width.
            label.setText("<html><center>" + ((File) value).getName() + "</center></html>");

            if (isSelected) {
                label.setForeground(list.getSelectionBackground());
                label.setBorder(BorderFactory.createLineBorder(list.getSelectionBackground(), 2));

            } else {
                // This white border has the same 2-pixel width as the selection border, so
                // selecting a cell doesn't shift its contents.
                label.setBorder(plainBorder);
            }
            return label;
        }
    }

    private static final Border plainBorder = BorderFactory.createLineBorder(Color.WHITE, 2);

    /**
     * Prepares the scrollers.
     */
    private void setScrollerLimits() {
        //set unit increment
        int fch = fileList.getFixedCellHeight();
        // With the fixed height of 100, an arrow step scrolls 20 pixels and a block step scrolls
        // one row of 100.
        fileScrollPane.getVerticalScrollBar().setUnitIncrement(fch / 5);
        fileScrollPane.getVerticalScrollBar().setBlockIncrement(fch);
    }

    private void initComponents() {

        fileScrollPane = new JScrollPane();
        fileList = new JList<>();

        setBackground(Color.white);
        setMinimumSize(new Dimension(30, 30));

        fileScrollPane.setBackground(Color.white);
        // With no horizontal scrollbar, the list wraps to the viewport width instead of growing
        // sideways.
        fileScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        fileList.setFont(new Font("SansSerif", 0, 14));
        fileList.setModel(new DefaultListModel<File>());
        fileList.setCellRenderer(new IconListRenderer());
        fileList.setFixedCellHeight(100);
        fileList.setLayoutOrientation(javax.swing.JList.HORIZONTAL_WRAP);
        // A row count of zero with HORIZONTAL_WRAP makes the list fit as many cells per row as the
        // width allows.
        fileList.setVisibleRowCount(0);
        fileScrollPane.setViewportView(fileList);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fileScrollPane, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fileScrollPane, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
        );
    }

    // custom components
    private JList fileList;
    private JScrollPane fileScrollPane;
}
