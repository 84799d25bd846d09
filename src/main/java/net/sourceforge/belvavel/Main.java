package net.sourceforge.belvavel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.sourceforge.belvavel.Files.FileDatabase;
import net.sourceforge.belvavel.Files.FileWatcher;
import net.sourceforge.belvavel.Settings.Prefs;
import net.sourceforge.belvavel.Viewers.ViewCompact;
import net.sourceforge.belvavel.Viewers.ViewFileDetails;
import net.sourceforge.belvavel.Viewers.ViewIcons;

/**
 * BelvaVel main frame.
 * Displays a list of files in the chosen viewer (compact, details, or icons),
 * with an optional filter, and monitors the user folders for file changes.
 */
public class Main extends JFrame {
    
    /**
     * All state is static and set by the constructor. A second Main would replace instance, myDB
     * and myFW.
     */
    private static Main instance = null;
    private static Prefs prefs = null;							//user prefs
	/**
	 * Stays null until a Main is constructed, so getFiledatabase returns null before then.
	 */
	private static FileDatabase myDB = null;					//database of user data
	private static FileWatcher myFW = null;						//watcher for file changes
	private static final Logger logger = Logger.getLogger(Const.PROJECT_LOG );	//logging
	private static FileHandler logFileHandler = null;
    
    private ButtonPanel buttonPanel;
    private JPanel filePanel;
    private JButton filterClose;
    private JPanel filterPanel;
    private JTextField filterText;
	private JLabel jLabel1;

    /** Creates a new Main frame. */
    public Main() {
    	try { // to set the default look and feel to the native OS
    		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    	} catch (Exception e) {
    		Main.log(e.getMessage()+" Error setting look and feel.");
    	}
        
        // Order matters here. instance must be set before refresh, which reaches the components
        // through getInstance. myDB and myFW must exist before addWatches and refresh use them.
        setInstance();			//save a reference to this frame
        initComponents();
        // Replaces the size pack chose in initComponents. The component listener is already
        // attached, so the resulting move and resize events write the bounds back to prefs.
        setSize(getPrefs().getWindowSize());		//setup main display from user prefs
        setLocation(getPrefs().getWindowLocation());
        myDB = new FileDatabase();				//create db of user files
        myFW = new FileWatcher();				//create file watcher to monitor changes
        addWatches();							//Start watching for file changes
        refresh();								//do an initial refresh, then displays the frame

    }
    
    /** Save a reference to an instance of this. */
    private void setInstance() {
    	instance = this;
    }
    
    /** Returns a reference to an instance of this. */
    private static Main getInstance() {
    	return instance;
    }
    
    /** Start watching for file changes in all user folders that contain 
     * files of interest to the user. */
    private static void addWatches() {
    	// Each folder entry is itself a Vector whose element 1 is the path string. Any other shape
    	// fails with a cast or index exception. An empty folder list starts no watches.
    	Vector theFolders = getPrefs().getFolders();
    	for (int i = 0; i < theFolders.size(); i++) {
    		Vector a = (Vector) theFolders.get(i);
    		String aPath = (String) a.get(1);
    		myFW.addWatch(aPath);
    	}
    }
    
    /**
     * Adds a folder to the set of monitored folders for file changes. 
     * @param f the folder to monitor.
     * @return true if a watch was successfully added else returns false.
     * */
    public static boolean addMonitoredFolder(File f) {
    	// Only starts the watch. Prefs, the database and the display are left unchanged.
    	return myFW.addWatch(Tools.getPath(f));
    }
    
    /**
     * Removes a folder from the set of monitored folders for file changes
     * and removes from the database all files in that folder.
     * @param f the folder to stop monitoring.
     */
    public static void removeMonitoredFolder(File f) {
    	// The watch is dropped before the folder's records are deleted, then the view is rebuilt.
    	myFW.removeWatch(Tools.getPath(f));
    	myDB.deleteRecordsInFolder(Tools.getPath(f));
    	refresh();
    }
    
    /** Calls the appropriate viewer to show files using the current user
     * preferences, updates the database from disk.
     * This should be called whenever a visible change is made. */
    public static void refresh() {
 		Main.showFiles(false);
    }
    
    /** Calls the appropriate viewer to show all files in the database
     * (ignoring the hidden setting), using the current user
     * preferences, updates the database from disk. */
     public static void showAllFiles() {
  		Main.showFiles(true);
     }
    
    ///Main worker for above two methods
    private static void showFiles(boolean theOption) {
 		String view = getPrefs().getView();
 		//ensure display is empty until initialized to current view
 		Main m = getInstance();	//use a reference to this to get at the components
       	m.filePanel.removeAll();
    	String filterString = "";
    	// The filter bar is shown, and its text used, only while the filter pref is on. Otherwise
    	// any text left in the box is ignored.
    	if (getPrefs().getFilter()) {
    		m.filePanel.add(m.filterPanel, BorderLayout.SOUTH);
    		m.filterPanel.repaint();
    		filterString = m.filterText.getText();
    		m.filterText.requestFocusInWindow();
    	}
		if (view.equals(Const.MENU_COMPACT)) {
	  		m.filePanel.add(new ViewCompact(theOption, filterString), BorderLayout.CENTER);
		} else if (view.equals(Const.MENU_ICONS)) {
	       	m.filePanel.add(new ViewIcons(theOption, filterString), BorderLayout.CENTER);
		}
		// A view value that matches none of the three names leaves the file area with no viewer.
		if (view.equals(Const.MENU_DETAILS)) {
	   		m.filePanel.add(new ViewFileDetails(theOption, filterString), BorderLayout.CENTER);
		}
    	myDB.updateDiskDatabase();
       	m.setVisible(true);		//and show what we created
    }
    
	/** A reference to the Prefs object that holds all settable user preferences. */
	public static Prefs getPrefs() {
		// Created on first call, so prefs are available before the constructor reads the window
		// bounds from them.
		if (prefs==null) prefs = new Prefs();
		return prefs;
	}
	
	/** A reference to the FileDatabase object that holds all user files. */
	public static FileDatabase getFiledatabase() {
		return myDB;
	}
	
	//utility method: return log, attaching the log file on first use
	private static Logger getLogger() {
       // If the log file can't be opened, the exception is dropped and the handler stays null, so
       // the next call tries again. The file in the user's home is opened in append mode, so it
       // grows across runs.
       if (logFileHandler == null) {
            try{
            logFileHandler = new FileHandler(
            		System.getProperty("user.home") + 
            		File.separator + "belvavel_log.txt", true);
            logFileHandler.setFormatter(new SimpleFormatter());
            logger.addHandler(logFileHandler);
            } catch (Exception e) {}
        }
        return logger;
    }

	/** Call here to add this message to the program log. */
	public static void log(Level l, String message) {
		// The blank lines separate entries in the log file.
		getLogger().log(l,message+"\n\n");
	}
	
	/** Call here to add this message to the program log.
	 * Error message is displayed in an alert dialog.
	 */
	public static void log(String message) {
		// Always logged as SEVERE, and it opens a modal dialog. Use log(Level, String) for
		// messages that shouldn't interrupt the user.
		getLogger().log(Level.SEVERE,message+"\n\n");
		JOptionPane.showMessageDialog(null, message+
				"\nThis error was written to the program log file.",
				"An Error Occurred", JOptionPane.ERROR_MESSAGE);
	}
	
	//utility method to save window locations when changed
	private void saveWindowBounds() {
		getPrefs().setWindowLocation(this.getLocation());
		getPrefs().setWindowSize(this.getSize());
	}

	/** Exit program. Monitoring on any monitored folders stops. */
	public static void quitProgram() {
       // The database is closed before System.exit. Answering No or closing the dialog leaves
       // everything running, including folder monitoring.
       if (JOptionPane.showConfirmDialog(null, "Exiting the program stops " +
        		"all folder monitoring.\n\nAre you sure you want to exit?", 
        		"Stop monitoring?",	JOptionPane.YES_NO_OPTION, 
        		JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
       	   myDB.closeDiskDatabase();
    	   System.exit(0);
       }
	}

	private void initComponents() {
        buttonPanel = new ButtonPanel();
        filePanel = new JPanel();
        filterPanel = new JPanel();
        filterClose = new JButton();
        jLabel1 = new JLabel();
        filterText = new JTextField();

        // Closing goes through windowClosing and quitProgram's confirmation, so the frame stays
        // open if the user declines.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(Const.PROGRAM_NAME + " " + Const.PROGRAM_VERSION);
        setIconImage((new ImageIcon(this.getClass().getClassLoader()
					.getResource(Const.PROJECT_ICONS+"rallysm.jpg" ))).getImage());
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
            // Each time the window is activated, the file view is rebuilt.
            public void windowActivated(WindowEvent evt) {
                formWindowActivated(evt);
            }
        });
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
            public void componentMoved(ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        getContentPane().add(buttonPanel, BorderLayout.WEST);

        filePanel.setBackground(Color.white);
        filePanel.setLayout(new BorderLayout());

        filterPanel.setBackground(new Color(200, 227, 255));
        filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.LINE_AXIS));

        filterClose.setIcon(new ImageIcon(getClass().getResource("/"+Const.TANGO_SMALL+"actions/process-stop.png"))); // NOI18N
        filterClose.setToolTipText("Hide the file filter"); 
        filterClose.setMaximumSize(new Dimension(16, 16));
        filterClose.setMinimumSize(new Dimension(16, 16));
        filterClose.setPreferredSize(new Dimension(16, 16));
        filterClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                filterCloseActionPerformed(evt);
            }
        });
        filterPanel.add(filterClose);

        jLabel1.setFont(new Font("SansSerif", 1, 14)); // NOI18N
        jLabel1.setText(" filter: "); 
        filterPanel.add(jLabel1);

        filterText.setFont(new Font("SansSerif", 0, 14)); // NOI18N
        filterText.setMinimumSize(new Dimension(20, 19));
        filterText.setPreferredSize(new Dimension(100, 19));
        filterText.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                filterTextKeyReleased(evt);
            }
        });
        filterPanel.add(filterText);

        // This placement is discarded by the first showFiles, which re-adds the bar only when the
        // filter pref is on.
        filePanel.add(filterPanel, BorderLayout.SOUTH);

        getContentPane().add(filePanel, BorderLayout.CENTER);

        // Gives the frame a starting size, which the constructor then replaces with the saved
        // size.
        pack();
    }
	
	//window is closing, do it safely!
	private void formWindowClosing(WindowEvent evt) {
		quitProgram();
    }

	//window resize, save new bounds
	private void formComponentResized(ComponentEvent evt) {
         saveWindowBounds();
    }

	//window moved, save new bounds
	private void formComponentMoved(ComponentEvent evt) {
        saveWindowBounds();
    }

	//window got focus so refresh the file view
	private void formWindowActivated(WindowEvent evt) {
		refresh();
    }

	//clicked on the filter close button, so hide filter and show normal view
	private void filterCloseActionPerformed(ActionEvent evt) {
		// With the pref off, the rebuild leaves the filter bar out.
		getPrefs().setFilter(false);
		refresh();
    }

 	//text in filter was changed, so change the view
	private void filterTextKeyReleased(KeyEvent evt) {
		// Every key release, including arrows and Shift, rebuilds the whole view. Focus is
		// requested again because the rebuild removes and re-adds the filter bar.
		refresh();
		filterText.requestFocusInWindow();
    }
    
    // --------------------------------------------------------------------------------
    // Start the entire show
    // --------------------------------------------------------------------------------
    public static void main(String[] args) {
    	// The frame is built on the event dispatch thread, where Swing components must be created.
    	EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Main().setVisible(true);
            }
        });
    }

}
