/*
 * Shows files in a read-only, sortable table with columns for name and icon, size, modification
 * date, use count and path. The constructor builds the table and attaches the popup menu, then
 * loadFiles sets the headings, chooses the files, installs one renderer per column, adds a row per
 * file, sizes the columns to their contents and installs a row sorter with comparators for four
 * columns. The path column is the link back to files: getSelectedFiles converts each selected view
 * row to a model row and builds a File from the stored path. processClick clears the selection for
 * clicks that miss the cells.
 */
package net.sourceforge.belvavel.Viewers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Tools;

public class ViewFileDetails extends ViewFiles {
    // Headings and column numbers
    private static final String NAME_HEAD = "Name";
    private static final String SIZE_HEAD = "Size";
    private static final String MOD_HEAD = "Modified";
    private static final String USE_HEAD = "Uses";
    private static final String PATH_HEAD = "Path";
    /**
     * These are model column indexes and must match the order of the headings list built in
     * loadFiles; the renderers, the sorter and the path lookup all depend on them.
     */
    private static final int    NAME_COL = 0;
    private static final int    SIZE_COL = 1;
    private static final int    MOD_COL  = 2;
    private static final int    USE_COL  = 3;
    private static final int    PATH_COL = 4;

    private JScrollPane fileScrollPane;
    private JTable      fileTable;

    public ViewFileDetails(boolean viewOption, String aFilter) {
        initComponents();

        addPopupMenu(fileTable);
        addPopupMenu(fileScrollPane);

        loadFiles(viewOption, aFilter);
    }

    /**
     * Requires initComponents to have installed MyTableModel, since the model is cast to it. The
     * headings must be set before the renderers are attached, because setColumnIdentifiers makes
     * the table rebuild its columns and would discard renderers set earlier.
     */
    private void loadFiles(boolean viewOption, String aFilter) {
        MyTableModel model = (MyTableModel) fileTable.getModel();

        // Filtering ?
        boolean filtering = aFilter.length() > 0;

        // Set the table headings
        Vector theHeadings =
                new Vector(Arrays.asList(new String[] { NAME_HEAD, SIZE_HEAD, MOD_HEAD, USE_HEAD, PATH_HEAD }));
        model.setColumnIdentifiers(theHeadings);

        // What files
        TreeSet theFiles = null;

        // Same choice as the compact view: only frequent and recent files when viewOption is false
        // and there is no filter, otherwise all files.
        if (viewOption == false && !filtering) {
            int recentFiles = myPrefs.getRecentCount();
            int frequentFiles = myPrefs.getFrequentCount();
            theFiles = myFDB.getFiles(frequentFiles, recentFiles);
        } else {
            theFiles = myFDB.getAllFiles();
        }

        // Set the renderers
        fileTable.getColumnModel().getColumn(NAME_COL).setCellRenderer(new MyCellRenderer());
        fileTable.getColumnModel().getColumn(SIZE_COL).setCellRenderer(new MyCellRenderer());
        fileTable.getColumnModel().getColumn(USE_COL).setCellRenderer(new MyCellRenderer());
        fileTable.getColumnModel().getColumn(MOD_COL).setCellRenderer(new MyCellRenderer());
        fileTable.getColumnModel().getColumn(PATH_COL).setCellRenderer(new MyCellRenderer());

        // Populate the table
        int row = 0;

        for (Iterator fit = theFiles.iterator(); fit.hasNext();) {
            File f = (File) fit.next();

            if (filtering) {
                // Filtering!
                if (!f.getName().toLowerCase().contains(aFilter.toLowerCase())) {
                    continue;
                }
            } // end if filtering

            // All files
            model.setRowCount(row + 1);
            // The File itself is stored so the name renderer can draw its icon and name.
            model.setValueAt(f, row, NAME_COL);             // File for name and icon
            model.setValueAt(Tools.getPath(f), row, PATH_COL);      // Path

            // The use count is looked up by the same path string stored in the path column.
            model.setValueAt(myFDB.getUseCount(Tools.getPath(f)), row, USE_COL);    // Use count

            Date lastModifiedDate = new Date(f.lastModified());

            model.setValueAt(lastModifiedDate, row, MOD_COL);

            long fSize = f.length();

            // Sizes below 1024 stay in bytes, from 1024 they are shown as KB and from 1048576 as
            // MB, each with one decimal: 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.5 KB",
            // while 1023 stays "1023 b".
            String fSizeString = Long.toString(fSize) + " b";

            if (fSize >= 1024 * 1024) {
                fSizeString = new DecimalFormat("####.0 MB").format(fSize / (1024.0F * 1024.0F));
            } else if (fSize >= 1024) {
                fSizeString = new DecimalFormat("####.0 KB").format(fSize / 1024.0F);
            }

            model.setValueAt(fSizeString, row, SIZE_COL);

            row++;
        }

        // Pack columns
        resizeColumns();

        // Set sorter
        TableRowSorter trs = new TableRowSorter(fileTable.getModel());

        trs.setComparator(USE_COL, intComparator);
        trs.setComparator(MOD_COL, dateComparator);
        trs.setComparator(NAME_COL, fileComparator);
        trs.setComparator(SIZE_COL, sizeComparator);
        fileTable.setRowSorter(trs);
    }

    /**
     * getSelectedFiles -
     *
     * @return selected entries
     */
    protected ArrayList<File> getSelectedFiles() {
        // Each File is built from the path string in the path column, not taken from the File
        // stored in the name column; no selection gives an empty list.
        ArrayList<File> selectedFiles = new ArrayList<File>();

        int[] selectedRows = fileTable.getSelectedRows();

        for (int row : selectedRows) {
            // getSelectedRows gives view rows and PATH_COL is a model column, so the model is read
            // at the converted row. This stays correct after sorting and after columns are moved.
            selectedFiles.add(new File((String) fileTable.getModel().getValueAt(fileTable.convertRowIndexToModel(row), PATH_COL)));
        }

        return selectedFiles;
    }

    /**
     * Clicks on any other component, such as the scroll pane, always clear the selection; on the
     * table itself only points where rowAtPoint or columnAtPoint gives -1 do.
     */
    protected void processClick(java.awt.event.MouseEvent e) {
        // Deselect if we clicked in files area but not on an item,
        // or outside the table (e.g. on the table headings)

        if ((e.getComponent() != fileTable)
                || ((e.getComponent() == fileTable)
                        && ((fileTable.rowAtPoint(e.getPoint()) == -1) || (fileTable.columnAtPoint(e.getPoint()) == -1)))) {
            fileTable.clearSelection();
        }
    }

    class MyTableModel extends DefaultTableModel {
        /**
         * Returning false for every cell stops double clicks from opening an editor, so the stored
         * File, Date and size values are never replaced with edited text.
         */
        public boolean isCellEditable(int rowIndex, int mColIndex) {
            // Uneditable
            return false;
        }
    }

    public class MyCellRenderer extends DefaultTableCellRenderer {
        public MyCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The first call only matters for the background: setBackground on this renderer also
            // records white as its unselected colour, so the later super calls paint unselected
            // cells white while selected cells still take the table's selection colour.
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            cell.setBackground(Color.WHITE);

            // Comparing the model column keeps these checks right after columns are dragged; dates
            // and paths are shown as the toString text that the default renderer sets.
            int modelColumn = table.convertColumnIndexToModel(column);
            if ((modelColumn == MOD_COL) || (modelColumn == PATH_COL)) {
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }

            else if (value instanceof File) {
                // Keeps the icon to the left of the name, both centred vertically.
                this.setVerticalAlignment(CENTER);
                this.setVerticalTextPosition(CENTER);
                this.setHorizontalTextPosition(RIGHT);
                this.setHorizontalAlignment(LEFT);

                JLabel label =
                        (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                /* Create the icon */
                label.setIcon(Tools.getSmallIcon((File) value));

                // Replaces the full path, which the super call set from the File's toString, with
                // the bare name.
                label.setText(((File) value).getName());

                return label;
            }

            else {
                // Size and use values are right-aligned; the setting stays on this renderer
                // instance, which loadFiles gives to a single column.
                this.setHorizontalAlignment(RIGHT);

                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        }
    }

    /**
     * Sets each column's preferred width to the widest of its header and all its rendered cells
     * plus a 20 pixel margin: a header 40 wide with cells up to 95 gives 115. With AUTO_RESIZE_OFF
     * these widths are kept, and a table wider than the view scrolls sideways.
     */
    private void resizeColumns() {

        int margin = 20;

        for (int clm = 0; clm < fileTable.getColumnCount(); clm++) {
            TableColumn col = fileTable.getColumnModel().getColumn(clm);
            int width = 0;

            // Get width of column header
            TableCellRenderer renderer = col.getHeaderRenderer();

            if (renderer == null) {
                renderer = fileTable.getTableHeader().getDefaultRenderer();
            }

            // The header renderer is asked for a component holding the heading text, so its
            // preferred size reflects the header font set in initComponents.
            Component comp = renderer.getTableCellRendererComponent(fileTable, col.getHeaderValue(), false, false, 0,
                    0);

            width = comp.getPreferredSize().width;

            // Get maximum width of column data
            for (int r = 0; r < fileTable.getRowCount(); r++) {
                // Asking the table for each cell's renderer measures cells with the column
                // renderers installed in loadFiles, including the icon in the name column.
                renderer = fileTable.getCellRenderer(r, clm);
                comp = renderer.getTableCellRendererComponent(fileTable, fileTable.getValueAt(r, clm), false, false, r,
                        clm);
                width = Math.max(width, comp.getPreferredSize().width);
            }

            // Add margin
            width += margin;

            // Set the width
            col.setPreferredWidth(width);
        }
    }

    private void initComponents() {
        fileScrollPane = new JScrollPane();
        fileTable = new JTable();

        fileTable.getTableHeader().setFont(Const.stdFont);
        fileScrollPane.getViewport().setBackground(Color.WHITE);
        this.setBackground(Color.WHITE);
        this.setMinimumSize(new Dimension(30, 30));
        fileScrollPane.setBackground(Color.WHITE);
        // The sorter created here when the model is set is later replaced by the one loadFiles
        // installs with its own comparators.
        fileTable.setAutoCreateRowSorter(true);
        fileTable.setFont(new java.awt.Font("SansSerif", 0, 14));
        fileTable.setModel(new MyTableModel());
        fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Stretching the table to the viewport's height makes clicks below the last row land on
        // the table, where processClick sees no row and clears the selection.
        fileTable.setFillsViewportHeight(true);
        // Ten pixels of horizontal intercell spacing come on top of the 20 pixel margin that
        // resizeColumns adds to each column.
        fileTable.setIntercellSpacing(new Dimension(10, 1));
        fileTable.setMaximumSize(new Dimension(1000, 1000));
        fileTable.setMinimumSize(new Dimension(10, 10));
        fileTable.setOpaque(false);
        fileTable.setPreferredSize(null);
        fileTable.setRowHeight(20);
        fileTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileTable.setShowHorizontalLines(false);
        fileTable.setShowVerticalLines(false);
        fileScrollPane.setViewportView(fileTable);
        fileTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        GroupLayout layout = new GroupLayout(this);

        this.setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(fileScrollPane,
                GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(fileScrollPane,
                GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE));
    }
}
