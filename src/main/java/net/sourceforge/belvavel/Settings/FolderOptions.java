/*
 * Edits the list of monitored folders as a two-column table of folder name and path, backed by the
 * folder list held in Prefs. Folders come in through a popup menu with a directory chooser or by
 * dropping directories on the panel, and leave through the popup's delete item; each add and
 * remove is also passed to Main. The panel listens to its own table model, and once construction
 * is done every model change rewrites the whole stored list. A column sort reorders the model rows
 * to match the screen, so the sorted order is what gets saved.
 */
package net.sourceforge.belvavel.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Files.FileDrop;
import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Tools;

public class FolderOptions extends javax.swing.JPanel implements TableModelListener {
   /**
    * Shared Prefs instance; the list is read once through getFolders and written through
    * setFolders on each change.
    */
   private Prefs prefs = Main.getPrefs();
   /**
    * Stays false while loadFolders fills the model, so tableChanged does not write the just-loaded
    * list back; set true only at the end of the constructor.
    */
   private boolean initialized = false;
   private JPopupMenu myPopupMenu = new JPopupMenu();
   private static String FOLDER_HEAD = "Folder";
   private static String PATH_HEAD = "Path";
   /**
    * These texts label the popup items and are also what MyMenuHandler matches on, so both stay in
    * step through these constants.
    */
   private static String INSERT_CMD = "Add Folder";
   private static String DELETE_CMD = "Delete Folders";

    /** Creates new form FolderOptions */
    public FolderOptions() {
        initComponents();
        addPopupMenu();
        loadFolders();
        // MyFileDropListener is a field initialized before the constructor body runs, so it is
        // already set here.
        new FileDrop(this, MyFileDropListener);
        initialized = true;
    }

    /**
     * The insert item is added first and the delete item second; MyPopupListener finds the delete
     * item by index 1, so this order must hold.
     */
    private void addPopupMenu() {
       JMenuItem menuItem = new JMenuItem(INSERT_CMD);
       menuItem.addActionListener(new MyMenuHandler());
       myPopupMenu.add(menuItem);
       menuItem = new JMenuItem(DELETE_CMD);
       menuItem.addActionListener(new MyMenuHandler());
       myPopupMenu.add(menuItem);
       folderTable.addMouseListener(new MyPopupListener());
    }

    private void loadFolders() {
        MyTableModel model = (MyTableModel) folderTable.getModel();
        Vector theHeadings = new Vector(Arrays.asList(new String[] {FOLDER_HEAD, PATH_HEAD}));
        Vector theFolders = prefs.getFolders();
        // The stored rows become the table data; each row is a two-element Vector of name, then
        // path.
        model.setDataVector(theFolders, theHeadings);
    // Set table cell render to modify cell color
    folderTable.getColumnModel().getColumn(0).setCellRenderer(new MyCellRenderer());
    // setDataVector rebuilds the table's columns, so renderers for both columns are set only after
    // it; set earlier, they would be dropped.
    folderTable.getColumnModel().getColumn(1).setCellRenderer(new MyCellRenderer());
    }

    // Rewrite the model rows in the order they are shown on screen
    private void reorderRows() {
       MyTableModel model = (MyTableModel) folderTable.getModel();
       Vector modelRows = model.getDataVector();
       Vector screenRows = new Vector();
       // For each screen position i, convertRowIndexToModel gives the model row shown there.
       // Example: model rows [B, A] sorted ascending show A then B, so i=0 maps to model row 1 and
       // i=1 to model row 0, giving [A, B].
       for (int i = 0; i < modelRows.size(); ++i) {
          screenRows.add(modelRows.get(folderTable.convertRowIndexToModel(i)));
       }
       Vector headings = new Vector(Arrays.asList(new String[] {FOLDER_HEAD, PATH_HEAD}));
       // Replacing the data vector fires a model change, so tableChanged saves the list in screen
       // order.
       model.setDataVector(screenRows, headings);
    }

    /**  TableModelListener for data model changes */
    public void tableChanged(TableModelEvent e) {
       // Every insert, remove and data replacement lands here and overwrites the full stored
       // folder list with the model's row Vector.
       if (initialized) {
          MyTableModel model = (MyTableModel) folderTable.getModel();
          Vector theFolders = model.getDataVector();
          prefs.setFolders(theFolders);
       }
    }

    /** MySortListener class
     *  The RowSorterListener to sort the view and the model
     */
    class MySortListener implements RowSorterListener{

      public void sorterChanged(RowSorterEvent e){
         // Only a finished sort rewrites the model; other sorter events, such as a sort order
         // change, are ignored.
         if (e.getType() == RowSorterEvent.Type.SORTED){
            reorderRows();
         }
      }
   }

    /**
     * MyTableModel class
     * Custom table model to make cells noneditable.
     */
   class MyTableModel extends DefaultTableModel {
       /**
        * Every cell is read-only, so names and paths cannot be typed over in the table.
        */
       public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
       }
    }


    /**
     * MyPopupListener class
     * MouseAdapter that shows the add/delete folder popup on a popup trigger.
     * The delete item is enabled only when rows are selected.
     */
    class MyPopupListener extends MouseAdapter {

        /**
         * Both press and release are checked because the popup trigger comes on press on some
         * platforms and on release on others.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
               // Index 1 is the delete item; it is greyed out when no row is selected.
               myPopupMenu.getComponent(1).setEnabled(folderTable.getSelectedRowCount() > 0);
               myPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    // ActionListener for the popup menu
    class MyMenuHandler implements ActionListener {
       /**
        * The clicked item is found by its text, which must equal one of the two command constants.
        */
       public void actionPerformed(ActionEvent e) {
          JMenuItem item = (JMenuItem) e.getSource();
          if (item.getText().equals(INSERT_CMD)) {
             insertRow(e);
          }
          else if (item.getText().equals(DELETE_CMD)) {
             deleteRows(e);
          }
       }

       private void insertRow(ActionEvent e) {
          MyTableModel model = (MyTableModel) folderTable.getModel();
          int theRow = folderTable.getSelectedRow();
          // With no selection the new row goes after the last one; for an empty table theRow
          // becomes -1 and the insert below goes to row 0.
          if (theRow == -1) {
             theRow = model.getRowCount() - 1;
          }
          // Rewriting the model in screen order first lets the selected screen index name the same
          // row in the model, so theRow + 1 is just below the selection as shown.
          reorderRows();
          JFileChooser fc = new JFileChooser();
          fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          fc.setDialogTitle("Select a folder to monitor");
          fc.setLocation(folderScroller.getLocation());
          if (fc.showOpenDialog(folderScroller) == JFileChooser.APPROVE_OPTION) {
             File f = fc.getSelectedFile();
             // A row is added only when Main accepts the folder; a cancelled chooser or a refused
             // folder leaves the table unchanged.
             if (Main.addMonitoredFolder(f)) {
                model.insertRow(theRow + 1, new Object[] {f.getName(), Tools.getPath(f)});
             }
          }
       }

       private void deleteRows(ActionEvent e){
          MyTableModel model = (MyTableModel) folderTable.getModel();
          int theRow = folderTable.getSelectedRow();
          int rowCount = folderTable.getSelectedRowCount();
          reorderRows();
          // The selection is one interval, so removing at theRow again and again takes out each
          // selected row as the later ones shift up; rows 2 to 4 selected give theRow 2 and
          // rowCount 3, removing row 2 three times.
          for (int i = 0; i < rowCount; ++i) {
             // The path is read from column 1 of the row before it is removed, so Main stops
             // monitoring that same folder.
             File f = new File((String) folderTable.getValueAt(theRow, 1));
             Main.removeMonitoredFolder(f);
             model.removeRow(theRow);
          }
       }
    }

    // Listener for file drops
    FileDrop.Listener MyFileDropListener = new FileDrop.Listener(){
       public void filesDropped(java.io.File[] files) {
          MyTableModel model = (MyTableModel) folderTable.getModel();
          for (File aFile : files) {
             // Only visible directories are offered to Main; plain files and hidden folders are
             // skipped, and accepted folders are appended at the end.
             if (aFile.isDirectory() && !aFile.isHidden()) {
                if (Main.addMonitoredFolder(aFile)) {
                   model.insertRow(model.getRowCount(), new Object[] {aFile.getName(), Tools.getPath(aFile)});
                }
             }
          }
       }   // end filesDropped
    };

    /**
     * MyCellRenderer class
     * Set cell color.
     */
    public class MyCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent( JTable table,
                Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // The superclass gives a white or grey (selected) background color
            Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            cell.setBackground(Color.white);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
     
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        folderScroller = new javax.swing.JScrollPane();
        folderTable = new javax.swing.JTable();

        // Read-only model, installed below after automatic row sorting is switched on.
        TableModel myTableModel = new MyTableModel();
        
        //Set the header font
       folderTable.getTableHeader().setFont(Const.stdFont);
       
       folderScroller.getViewport().setBackground(Color.white);
       
       setBackground(java.awt.Color.white);
       setMinimumSize(new java.awt.Dimension(30, 30));


       folderScroller.setBackground(java.awt.Color.white);

       folderTable.setAutoCreateRowSorter(true);
       folderTable.setFont(new java.awt.Font("SansSerif", 0, 14));
       folderTable.setModel(myTableModel);
       folderTable.setDragEnabled(true);
       folderTable.setDropMode(javax.swing.DropMode.INSERT_ROWS);
       folderTable.setFillsViewportHeight(true);
       folderTable.setMaximumSize(new java.awt.Dimension(1000, 1000));
       folderTable.setMinimumSize(new java.awt.Dimension(10, 10));
       folderTable.setOpaque(false);
       folderTable.setPreferredSize(null);
       // Rows can be selected only as one contiguous block, which deleteRows relies on.
       folderTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);

       folderScroller.setViewportView(folderTable);
       folderTable.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
       // tableChanged hears every change to this model, including those from setDataVector, which
       // keeps the same model object.
       folderTable.getModel().addTableModelListener(this);

    // An explicit sorter on the installed model replaces the automatic one so MySortListener can
    // be attached to it.
    RowSorter<TableModel> sorter = new TableRowSorter<TableModel>(folderTable.getModel());
    folderTable.setRowSorter(sorter);
    RowSorterListener mySortListener = new MySortListener();
       sorter.addRowSorterListener(mySortListener);

        // The scroll pane prefers 30 by 60 pixels and may grow without limit in both directions.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(folderScroller, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(folderScroller, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
        );
    }//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane folderScroller;
    private javax.swing.JTable folderTable;
    // End of variables declaration//GEN-END:variables

}
