package net.sourceforge.belvavel;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

/**
 * Constants used in several places in BelvaVel.
 */
public class Const {
	
	//constants about the program itself
	//self-describing
	public static final String PROGRAM_NAME = "BelvaVel";
	public static final String PROGRAM_VERSION = "v1.2";
	/**
	 * AboutWindow appends paths such as "/about.html" to this, so it must not end with a slash.
	 */
	public static final String PROJECT_URL = "http://belvavel.example";
	
	//self-describing
	public static final String PROJECT_LOG = "net.sourceforge.belvavel";
	
	// program icons
	public static final String PROJECT_ICONS = "net/sourceforge/belvavel/icons/";
	// tango large icons
	public static final String TANGO_LARGE = "net/sourceforge/belvavel/tango/";
	// a subset of tango icons, for small group of buttons: 16x16 pixels in size
	public static final String TANGO_SMALL = "net/sourceforge/belvavel/tango/16x16/";
	
	//used in program for various debug output
	public static final String DEBUG = "";
	//colors
	private static final Color backColor = new Color(200,227,255);
	
	//font
	public static final Font stdFont = new Font("SansSerif", Font.PLAIN, 14);
	
	// Prefs options for the main display
	///set to true to show files other than recently opened
	public static final boolean SHOW_ALLFILES = true;
	///set to true to show the settings panel on startup.
	public static final boolean SHOW_SETTINGS = false;
	
	// Menu options for popup menu on a file listing
	public static final String MENU_OPEN = "Open";
	public static final String MENU_OPEN_WITH = "Open with...";
	/**
	 * The only file-menu label left out of FILE_MENU_LIST.
	 */
	public static final String MENU_OPEN_WITH_OTHER = "Other...";
	public static final String MENU_FOLDER = "Open folder";
	public static final String MENU_SET_USE = "Set use count...";
	public static final String MENU_SET_DEFAULT = "Set default application...";
	public static final String MENU_HIDE = "Hide";
	public static final String MENU_DELETE = "Delete";

	// Menu options for general popup menu when right clicked on java application
	public static final String MENU_SHOWALL = "Show all files";
	public static final String MENU_SHOWFILTER = "Show file filter";
	/**
	 * Main.showFiles compares the view pref with MENU_COMPACT, MENU_DETAILS and MENU_ICONS. If one
	 * of these is renamed, a pref holding the old text matches no viewer and the file area stays
	 * empty.
	 */
	public static final String MENU_COMPACT = "View compact";
	public static final String MENU_DETAILS = "View details";
	public static final String MENU_ICONS = "View icons";
	
	/// Used for matching popup menu selections in the file listing
	public static final List<String> FILE_MENU_LIST = Arrays.asList(
			MENU_OPEN, MENU_OPEN_WITH, MENU_FOLDER, MENU_SET_DEFAULT, 
			MENU_SET_USE, MENU_HIDE, MENU_DELETE);
	/// Used for matching general popup menu selections
	public static final List<String> GENERAL_MENU_LIST = Arrays.asList(
			MENU_SHOWALL, MENU_SHOWFILTER, MENU_COMPACT, MENU_DETAILS, MENU_ICONS);

}
