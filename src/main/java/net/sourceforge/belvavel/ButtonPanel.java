/*
 * Builds a 50-pixel-wide column of four fixed 40x40 icon buttons for help, settings, refresh and
 * exit, and sends each click to a private handler. The help and settings handlers each create
 * their window lazily and keep it in a static field, so every ButtonPanel shares that one window.
 * The refresh and exit handlers just call Main's static methods. The icons are loaded from the
 * classpath under Const.TANGO_LARGE.
 */
package net.sourceforge.belvavel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.sourceforge.belvavel.Settings.Settings;

/**
 * Makes a small vertical panel of icon buttons for help, settings, refresh, and
 * exit.
 */
public class ButtonPanel extends JPanel {
	/**
	 * Static and null until the first help click, so all panels show the same AboutWindow and
	 * reopening it keeps its selected tab and scroll position.
	 */
	private static AboutWindow aboutWindow = null;
	private static Settings settingsWindow = null;
	private JButton exitButton;
	private JButton helpButton;
	private JButton refreshButton;
	private JButton settingsButton;

	/** Creates a new instance of ButtonPanel() */
	public ButtonPanel() {
		initComponents();
	}

	private void initComponents() {

		helpButton = new JButton();
		settingsButton = new JButton();
		refreshButton = new JButton();
		exitButton = new JButton();

		setBackground(new Color(200, 227, 255));
		setAlignmentY(100.0F);
		// The minimum and maximum widths are both 50, so a layout can stretch the panel vertically
		// up to 32767 but cannot widen or narrow it.
		setMaximumSize(new Dimension(50, 32767));
		setMinimumSize(new Dimension(50, 50));
		setPreferredSize(new Dimension(50, 356));
		// The leading slash makes Class.getResource resolve the path from the classpath root
		// instead of from this class's package directory.
		helpButton.setIcon(new ImageIcon(getClass().getResource("/"+Const.TANGO_LARGE+"apps/help-browser.png"))); 
		helpButton.setToolTipText("Help"); 
		helpButton.setAlignmentX(0.5F);
		helpButton.setFocusPainted(false);
		helpButton.setHorizontalTextPosition(SwingConstants.LEFT);
		helpButton.setIconTextGap(0);
		helpButton.setMaximumSize(new Dimension(40, 40));
		helpButton.setMinimumSize(new Dimension(40, 40));
		helpButton.setPreferredSize(new Dimension(40, 40));
		helpButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});

		add(helpButton);

		settingsButton.setIcon(new ImageIcon(getClass().getResource("/"+Const.TANGO_LARGE+"actions/document-properties.png"))); 
		settingsButton.setToolTipText("Program Settings"); 
		settingsButton.setFocusPainted(false);
		settingsButton.setMaximumSize(new Dimension(40, 40));
		settingsButton.setMinimumSize(new Dimension(40, 40));
		settingsButton.setPreferredSize(new Dimension(40, 40));
		settingsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				settingsButtonActionPerformed(evt);
			}
		});

		add(settingsButton);

		refreshButton.setIcon(new ImageIcon(getClass().getResource("/"+Const.TANGO_LARGE+"actions/view-refresh.png"))); 
		refreshButton.setToolTipText("Refresh Files"); 
		refreshButton.setFocusPainted(false);
		refreshButton.setMaximumSize(new Dimension(40, 40));
		refreshButton.setMinimumSize(new Dimension(40, 40));
		refreshButton.setPreferredSize(new Dimension(40, 40));
		refreshButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				refreshButtonActionPerformed(evt);
			}
		});

		add(refreshButton);

		exitButton.setIcon(new ImageIcon(getClass().getResource("/"+Const.TANGO_LARGE+"actions/process-stop.png"))); 
		exitButton.setToolTipText("Exit the Program"); 
		exitButton.setFocusPainted(false);
		exitButton.setMaximumSize(new Dimension(40, 40));
		exitButton.setMinimumSize(new Dimension(40, 40));
		exitButton.setPreferredSize(new Dimension(40, 40));
		exitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});

		add(exitButton);

	}

	private void helpButtonActionPerformed(ActionEvent evt) {
		try {
			//open window on mouse click.
			if(aboutWindow == null){
				// The window is created only on the first click, and later clicks re-show this
				// same instance instead of building a new one.
				aboutWindow = new AboutWindow();
			}
			aboutWindow.setVisible(true);
			aboutWindow.setState(JFrame.NORMAL);	//deiconify if necessary
			aboutWindow.requestFocusInWindow();
		} catch (Exception woe) {
			Main.log(woe.getMessage()+" About Window error.");
		}
	}
	
	private void settingsButtonActionPerformed(ActionEvent evt) {
		try {
			//open window on mouse click.
			if(settingsWindow == null){
				// This follows the same create-once, then re-show pattern as the help button, with
				// the Settings window kept in a shared static field.
				settingsWindow = new Settings();
			}
			settingsWindow.setVisible(true);
			settingsWindow.setState(JFrame.NORMAL);	//deiconify if necessary
			settingsWindow.requestFocusInWindow();
		} catch (Exception woe) {
			Main.log(woe.getMessage()+" Settings Window error.");
		}
	}						

	private void exitButtonActionPerformed(ActionEvent evt) {
		// Main.quitProgram first asks for confirmation, so the program keeps running unless the
		// user answers Yes.
		Main.quitProgram();
	}

	private void refreshButtonActionPerformed(ActionEvent evt) {
		// This rebuilds the file view from the current preferences and filter and updates the file
		// database from disk.
		Main.refresh();
	}

}
