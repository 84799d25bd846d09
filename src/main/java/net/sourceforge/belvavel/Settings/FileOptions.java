/*
 * Shows two spinners for how many recently used and how many frequently used files to keep, loads
 * them from the shared Prefs instance and writes every change straight back. Changes arrive by two
 * paths: each spinner's change listener saves the new model value, and one key listener on both
 * spinners' text fields parses the text as it is typed, pushes it into the spinner and saves it,
 * so a count is stored without the user committing the edit.
 */
package net.sourceforge.belvavel.Settings;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.sourceforge.belvavel.Main;

public class FileOptions extends javax.swing.JPanel {
   /**
    * Same Prefs object that Main hands out, so writes here reach every other user of it; each set
    * call in Prefs flushes to the backing store.
    */
   Prefs myPrefs = Main.getPrefs();

    /** Creates new form FileOptions */
    public FileOptions() {
        initComponents();
        // Unless a stored count equals the initial 0, setting it fires the change listeners added
        // in initComponents, which write the same value back to the preferences.
        recentFiles.setValue(myPrefs.getRecentCount());
        frequentFiles.setValue(myPrefs.getFrequentCount());
    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time
     * initComponents attaches it; one instance serves both spinners and tells them apart in
     * keyReleased.
     */
    KeyListener MyKeyListener = new KeyListener() {
        public void keyTyped(KeyEvent e) {
           char c = e.getKeyChar();
           // Consuming a typed non-digit keeps it out of the text, so keystrokes leave the field
           // holding digits or nothing.
           if ((c < '0') || (c > '9')) {
              e.consume();
           }
        }

        public void keyReleased(KeyEvent e) {
           JFormattedTextField theTextField =
              (JFormattedTextField) e.getComponent();
           // The editor text field sits inside the spinner's editor panel, whose parent is the
           // spinner itself, hence two getParent calls.
           JSpinner theSpinner = (JSpinner) theTextField.getParent().getParent();
           int newVal;
           try {
              newVal = Integer.parseInt(theTextField.getText());
           }
           catch (Exception nfe) {
              // Any text that does not parse counts as 0, such as an empty field after Backspace
              // removes the only digit, or more digits than an int can hold.
              newVal = 0;
           }
           try {
              // setValue can reformat the text, for example "007" becomes "7". The saved caret can
              // then lie past the end, and the throw from setCaretPosition is swallowed. An unchanged
              // value leaves the text, caret and selection alone, such as after Ctrl+A.
              boolean empty = theTextField.getText().isEmpty();
              // newVal is boxed to an Integer here; the number models built in initComponents hold
              // Integers, so equal counts compare equal.
              boolean changed = !theSpinner.getValue().equals(newVal);
              int caretPos = theTextField.getCaretPosition();
              theSpinner.setValue(newVal);
              if (empty) {
                 // The 0 that stands for the deleted digits is selected, so the next digit typed
                 // replaces it instead of going in front of it.
                 theTextField.selectAll();
              }
              else if (changed) {
                 theTextField.setCaretPosition(caretPos);
              }
           }
           catch (Exception ex) {}
           // Only the two spinners carry this listener, so anything other than recentFiles is
           // frequentFiles. The count is saved here even when setValue above threw, whereas the
           // change listener saves only what the model took.
           if (theSpinner == recentFiles) {
              myPrefs.setRecentCount(newVal);
           }
           else {
              myPrefs.setFrequentCount(newVal);
           }
        }

        public void keyPressed(KeyEvent e) {}
    };

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        recentFiles = new javax.swing.JSpinner();
        frequentFiles = new javax.swing.JSpinner();

        setBackground(java.awt.Color.white);
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setMaximumSize(new java.awt.Dimension(300, 150));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setFont(new java.awt.Font("SansSerif", 0, 14));
        jLabel1.setText("Number of recently used files:");
        jLabel1.setMaximumSize(new java.awt.Dimension(300, 30));
        jLabel1.setMinimumSize(new java.awt.Dimension(300, 30));
        add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 6, 248, 30));

        jLabel2.setFont(new java.awt.Font("SansSerif", 0, 14));
        jLabel2.setText("Number of frequently used files:");
        jLabel2.setMaximumSize(new java.awt.Dimension(300, 30));
        jLabel2.setMinimumSize(new java.awt.Dimension(300, 30));
        add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 50, 248, 30));

        recentFiles.setFont(new java.awt.Font("SansSerif", 0, 14));
        // Counts run from 0 to 100 in steps of 1 from an initial 0; the constructor then replaces
        // the 0 with the stored count.
        recentFiles.setModel(new javax.swing.SpinnerNumberModel(0, 0, 100, 1));
        recentFiles.setMinimumSize(new java.awt.Dimension(100, 28));
        recentFiles.setPreferredSize(new java.awt.Dimension(100, 28));
        ((JSpinner.DefaultEditor) recentFiles.getEditor()).getTextField().addKeyListener(MyKeyListener);
        // Fires on arrow clicks, committed edits and the setValue from the key listener, so a
        // typed value can be saved twice with the same count.
        recentFiles.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                recentFilesStateChanged(evt);
            }
        });

        add(recentFiles, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 7, 70, -1));

        frequentFiles.setFont(new java.awt.Font("SansSerif", 0, 14));
        frequentFiles.setModel(new javax.swing.SpinnerNumberModel(0, 0, 100, 1));
        frequentFiles.setMinimumSize(new java.awt.Dimension(100, 28));
        frequentFiles.setPreferredSize(new java.awt.Dimension(100, 28));
        ((JSpinner.DefaultEditor) frequentFiles.getEditor()).getTextField().addKeyListener(MyKeyListener);
        frequentFiles.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                frequentFilesStateChanged(evt);
            }
        });

        add(frequentFiles, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 50, 70, -1));

    }//GEN-END:initComponents

    /**
     * Saves the frequent-files count whenever the spinner model's value changes, whatever caused
     * the change.
     */
    private void frequentFilesStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_frequentFilesStateChanged
       int count = ((SpinnerNumberModel)frequentFiles.getModel()).getNumber().intValue();
       myPrefs.setFrequentCount(count);
    }//GEN-LAST:event_frequentFilesStateChanged

    /**
     * Same as for the frequent count, writing the recent-files count instead.
     */
    private void recentFilesStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_recentFilesStateChanged
       int count = ((SpinnerNumberModel)recentFiles.getModel()).getNumber().intValue();
       myPrefs.setRecentCount(count);
    }//GEN-LAST:event_recentFilesStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSpinner frequentFiles;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JSpinner recentFiles;
    // End of variables declaration//GEN-END:variables

}
