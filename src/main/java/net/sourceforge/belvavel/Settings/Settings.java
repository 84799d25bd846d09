/*
 * Builds the settings window: a frame holding a tabbed pane with a Files tab and a Folders tab,
 * laid out with GroupLayout. The constructor builds the components first and then applies the
 * location and size stored in Main.getPrefs(). A component listener writes the frame's location
 * and size back to those preferences each time the window is moved or resized, so the stored
 * bounds follow the window.
 */
package net.sourceforge.belvavel.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Main;

public class Settings extends JFrame {
  private JTabbedPane theTabbedPane;


  public Settings() {
    initComponents();
    positionWindow();
  }

  /**
   * Runs after initComponents, so these bounds replace the size chosen by pack; the listener is
   * already installed, so a change here can itself fire the moved and resized handlers.
   */
  private void positionWindow() {
    Point wloc = Main.getPrefs().getSettingsLocation();
    Dimension wsiz = Main.getPrefs().getSettingsSize();
    this.setBounds(wloc.x, wloc.y, wsiz.width, wsiz.height);
  }

  private void initComponents() {
    theTabbedPane = new JTabbedPane();

    theTabbedPane.addTab("Files", new FileOptions());
    theTabbedPane.addTab("Folders", new FolderOptions());

    // Frame
    this.setTitle("Settings");
    this.setBackground(Color.WHITE);
    // The icon must exist on the class path under Const.PROJECT_ICONS, or no image can be loaded.
    this.setIconImage(new ImageIcon(getClass().getClassLoader().getResource(Const.PROJECT_ICONS + "rallysm.jpg")).getImage());
    this.addComponentListener(new java.awt.event.ComponentAdapter() {
      public void componentResized(java.awt.event.ComponentEvent evt) {
        formComponentResized(evt);
      }

      public void componentMoved(java.awt.event.ComponentEvent evt) {
        formComponentMoved(evt);
      }
    });

    theTabbedPane.setBackground(new java.awt.Color(255, 255, 255));
    theTabbedPane.setFont(new java.awt.Font("SansSerif", 0, 14));
    theTabbedPane.setPreferredSize(new Dimension(100, 200));

    GroupLayout layout = new GroupLayout(this.getContentPane());
    this.getContentPane().setLayout(layout);

    // In both directions the tabbed pane sits between default container gaps and may grow to
    // Short.MAX_VALUE, so it fills the frame as the frame is resized.
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                    .addContainerGap().addComponent(theTabbedPane, GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE).addContainerGap()));
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                    .addContainerGap().addComponent(theTabbedPane, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE).addContainerGap()));

    pack();
  }

  /**
   * The stored location is what positionWindow reads back when a Settings frame is constructed.
   */
  private void formComponentMoved(java.awt.event.ComponentEvent evt) {
    Main.getPrefs().setSettingsLocation(this.getLocation());
  }

  private void formComponentResized(java.awt.event.ComponentEvent evt) {
    Main.getPrefs().setSettingsSize(this.getSize());
  }

}
