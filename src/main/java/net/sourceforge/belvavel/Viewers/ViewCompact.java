/*
 * Shows files as a wrapping list of names with small icons, built on ViewFiles. The constructor
 * builds the list, attaches the popup menu to both the list and its scroll pane, then fills the
 * list model once from myFDB. The model holds the File objects themselves, so getSelectedFiles
 * maps selected indexes straight back to files. processClick clears the selection when a click
 * misses every item.
 */
package net.sourceforge.belvavel.Viewers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.sourceforge.belvavel.Tools;

public class ViewCompact extends ViewFiles {
  private JList fileList;
  private JScrollPane fileScrollPane;


  public ViewCompact(boolean viewOption, String aFilter) {
    initComponents();

    addPopupMenu(fileList);
    addPopupMenu(fileScrollPane);

    loadFiles(viewOption, aFilter);
  }

  /**
   * With viewOption false and an empty filter, only the frequent and recent files counted by the
   * preferences are fetched; a true viewOption or any filter loads all files, so a filter searches
   * the whole database. A null aFilter throws here.
   */
  private void loadFiles(boolean viewOption, String aFilter) {
    DefaultListModel model = (DefaultListModel) fileList.getModel();

    // Filtering ?
    boolean filtering = aFilter.length() > 0;

    // What files
    TreeSet theFiles = null;
    if (viewOption == false && !filtering) {
      int recentFiles = myPrefs.getRecentCount();
      int frequentFiles = myPrefs.getFrequentCount();
      theFiles = myFDB.getFiles(frequentFiles, recentFiles);
    } else {
      theFiles = myFDB.getAllFiles();
    }

    for (Iterator fit = theFiles.iterator(); fit.hasNext();) {
      File f = (File) fit.next();

      // Matching is a case-insensitive substring test on the file name only: the filter "doc"
      // keeps "MyDoc.txt" but not "notes.txt" inside a folder named docs.
      if (filtering) {
        // Filtering!
        if (f.getName().toLowerCase().contains(aFilter.toLowerCase())) {
          model.addElement(f);
        }
      } else {
        // No filtering
        model.addElement(f);
      }
    } // for each file
  }

  /**
   * getSelectedIndices returns indexes in ascending order, so the files come back in list order;
   * no selection gives an empty list.
   */
  protected ArrayList<File> getSelectedFiles() {
    ArrayList<File> selectedFiles = new ArrayList<File>();

    int selectedRows[] = fileList.getSelectedIndices();

    for (int row : selectedRows) {
      selectedFiles.add((File) fileList.getModel().getElementAt(row));
    }
    return selectedFiles;
  }

  protected void processClick(MouseEvent e) {
    // Deselect if we clicked in fileList but not on an item
    int closest = fileList.locationToIndex(e.getPoint());
    // locationToIndex returns the nearest cell even for a point in empty space, so the cell bounds
    // test decides whether an item was really hit; -1 only occurs when the list is empty.
    if (closest != -1) {
      if (!fileList.getCellBounds(closest, closest).contains(e.getPoint())) {
        fileList.clearSelection();
      }
    }
  }

  public class FileListRenderer extends DefaultListCellRenderer {

    public FileListRenderer() {
      this.setVerticalAlignment(CENTER);
      this.setVerticalTextPosition(CENTER);
      this.setHorizontalTextPosition(RIGHT);
      this.setHorizontalAlignment(LEFT);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      /* Create the icon */
      label.setIcon(Tools.getSmallIcon((File) value));

      // Unselected names get trailing spaces, which widen their cells and so space the wrapped
      // columns apart; selected names are shown without padding.
      if (isSelected) {
        label.setText(((File) value).getName());
      } else {
        label.setText(((File) value).getName() + "      ");
      }

      return label;
    }
  }

  private void initComponents() {
    fileScrollPane = new JScrollPane();
    fileList = new JList();

    this.setBackground(Color.WHITE);
    this.setMinimumSize(new Dimension(30, 30));

    fileScrollPane.setBackground(Color.WHITE);
    fileScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

    fileList.setFont(new java.awt.Font("SansSerif", 0, 14));
    fileList.setModel(new DefaultListModel());
    fileList.setCellRenderer(new FileListRenderer());
    // VERTICAL_WRAP with a visible row count of 0 fills each column top to bottom as far as the
    // visible height allows and wraps further items into new columns; with the vertical scrollbar
    // never shown, overflow scrolls sideways.
    fileList.setLayoutOrientation(JList.VERTICAL_WRAP);
    fileList.setVisibleRowCount(0);
    fileScrollPane.setViewportView(fileList);

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);

    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(fileScrollPane, GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE));
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(fileScrollPane, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE));
  }

}
