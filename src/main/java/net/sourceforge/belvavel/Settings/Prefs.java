package net.sourceforge.belvavel.Settings;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.prefs.Preferences;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Tools;

/**
 * Settings kept in the user preferences node for this package. Setters flush at once and log
 * storage errors instead of throwing.
 */
public class Prefs {
   
   private Preferences myPrefs = Preferences.userNodeForPackage(this.getClass());
   
   Vector myFolders = new Vector();
   /**
    * Absolute paths, so node() resolves them from the root rather than relative to myPrefs.
    */
   private final String folderNode = myPrefs.absolutePath() + "/folder";
   Vector myApps = new Vector();
   private final String appsNode = myPrefs.absolutePath() + "/apps";
   private final String defNode = myPrefs.absolutePath() + "/def";
   /** Creates a new instance of Prefs */
   public Prefs() {
      boolean deleteOldPrefs = false;
      if (deleteOldPrefs) {
         // Remove the stored folder preferences
         try {
            myPrefs.node(folderNode).removeNode();
            myPrefs.flush();
         }
         catch (Exception e) {
            Main.log(e.getMessage() + " " + "Error deleting preference nodes.");
         }
      }
      // Folders and apps are read once here. getFolders and getApps return these cached vectors
      // afterward.
      getFoldersFromDisk();
      getAppsFromDisk();
   }
   
    /** Save the window size
     * @param size The size of the window
     */
   public void setWindowSize(Dimension size) {
      myPrefs.putInt("winW", size.width);
      myPrefs.putInt("winH", size.height);
      try {
         myPrefs.flush();
      }
      catch (Exception e) {
         Main.log(e.getMessage() + " " + "Error writing window size.");
      }
   }
   
   public Dimension getWindowSize() {
      Dimension scrn = Toolkit.getDefaultToolkit().getScreenSize();
      // Default is 80% of the screen, for example 1536 x 864 on a 1920 x 1080 screen.
      int w = myPrefs.getInt("winW", (int)(scrn.width * 0.8));
      int h = myPrefs.getInt("winH", (int)(scrn.height * 0.8));
      return new Dimension(w, h);
   }
   
   public void setWindowLocation(java.awt.Point location) {
      myPrefs.putInt("winX", location.x);
      myPrefs.putInt("winY", location.y);
      try {
         myPrefs.flush();
      }
      catch (Exception e) {
         Main.log(e.getMessage() + " " + "Error writing window location.");
      }
   }
   
   public java.awt.Point getWindowLocation() {
      Dimension scrn = Toolkit.getDefaultToolkit().getScreenSize();
      // Default is 10% in from the top left, for example (192, 108) on 1920 x 1080. With the
      // default size this centers the window.
      int x = myPrefs.getInt("winX", (int)(scrn.width * 0.1));
      int y = myPrefs.getInt("winY", (int)(scrn.height * 0.1));
      return new java.awt.Point(x, y);
   }
   
   public void setSettingsSize(Dimension size) {
      myPrefs.putInt("setW", size.width);
      myPrefs.putInt("setH", size.height);
      try {
         myPrefs.flush();
      }
      catch (Exception e) {
         Main.log(e.getMessage() + " " + "Error writing settings size.");
      }
   }
   
   public Dimension getSettingsSize() {
      int w = myPrefs.getInt("setW", 400);
      int h = myPrefs.getInt("setH", 400);
      return new Dimension(w, h);
   }
   
   public void setSettingsLocation(java.awt.Point location) {
      myPrefs.putInt("setX", location.x);
      myPrefs.putInt("setY", location.y);
      try {
         myPrefs.flush();
      }
      catch (Exception e) {
         Main.log(e.getMessage() + " " + "Error writing settings location.");
      }
   }
   
   public java.awt.Point getSettingsLocation() {
      int x = myPrefs.getInt("setX", 0);
      int y = myPrefs.getInt("setY", 0);
      return new java.awt.Point(x, y);
   }
   
   public void setRecentCount(int count) {
      myPrefs.putInt("recF", count);
      try {
         myPrefs.flush();
      }
      catch (Exception e) {
         Main.log(e.getMessage() + " " + "Error writing recent files count.");
      }
   }
   
   public int getRecentCount() {
      return myPrefs.getInt("recF", 10);
   }
   
   public void setFrequentCount(int count) {
      myPrefs.putInt("frqF", count);
      try {
         myPrefs.flush();
      }
      catch (Exception e) {
         Main.log(e.getMessage() + " " + "Error writing frequent files count.");
      }
   }
   
   public int getFrequentCount() {
      return myPrefs.getInt("frqF", 10);
   }
   
   /**
    * Get the monitored folder list from the preferences.
    */
   private void getFoldersFromDisk() {
      try {
         if (myPrefs.nodeExists(folderNode)) {
            Preferences folderPrefs = myPrefs.node(folderNode);
            // Keys are folder paths and values are display names. A missing value falls back to
            // the path.
            String[] keys = folderPrefs.keys();
            for (int i = 0; i < keys.length; ++i) {
               String path = keys[i];
               String folder = folderPrefs.get(path, path);
               // Normalized through Tools.getPath, the same form the folder table stores for new
               // rows.
               path = Tools.getPath(new File(path));
               // Entry layout {name, path} matches the two columns of the folder table.
               Vector entry = new Vector(Arrays.asList(new String[] {folder, path}));
               myFolders.add(entry);
            }
            // Paths too long for a key, which putEntry stores in child nodes.
            String[] rows = folderPrefs.childrenNames();
            for (int i = 0; i < rows.length; ++i) {
               Preferences row = folderPrefs.node(rows[i]);
               String path = Tools.getPath(new File(row.get("path", "")));
               myFolders.add(new Vector(Arrays.asList(new String[] {row.get("name", path), path})));
            }
         }
      }
      catch (Exception e) {
         // An error stops reading, and entries read before it stay in the list.
         Main.log(e.getMessage() + " " + "Error reading folder nodes.");
      }
   }
   
   /**
    * getFolders function - return the stored folder list.
    */
   public Vector getFolders() {
      return myFolders;
   }
   
   /**
    * setFolders function - rewrites the folder stored list.
    */
   public void setFolders(Vector theNewFolders) {
      try {
         // Keeps the caller's vector itself as the cache. It is assigned first, so the cache
         // changes even when the write fails.
         myFolders = theNewFolders;
         if (myPrefs.nodeExists(folderNode)) {
            // Removing and recreating the node drops folders no longer in the list.
            myPrefs.node(folderNode).removeNode();
         }
         Preferences folderPrefs = myPrefs.node(folderNode);
         for (int i = 0; i < myFolders.size(); ++i) {
            Vector folder = (Vector) myFolders.get(i);
            // A path that fits in a key is the key, so rows with the same such path are stored
            // once, with the later name.
            putEntry(folderPrefs, i, folder);
         }
         folderPrefs.flush();
      }
      catch (Exception e){
         Main.log(e.getMessage() + " " + "Error writing folder nodes.");
      }
   }
   
   /**
    * Get the application list from the preferences.
    */
   private void getAppsFromDisk() {
      try {
         if (myPrefs.nodeExists(appsNode)) {
            Preferences appPrefs = myPrefs.node(appsNode);
            String[] keys = appPrefs.keys();
            for (int i = 0; i < keys.length; ++i) {
               String path = keys[i];
               String app = appPrefs.get(path, path);
               Vector entry = new Vector(Arrays.asList(new String[] {app, path}));
               // Only read entries where the links still exist
               if (new File(path).exists()) {
                  // Entries whose file is gone are dropped from memory only. They stay stored
                  // until the next setApps.
                  myApps.add(entry);
               }
            }
            String[] rows = appPrefs.childrenNames();
            for (int i = 0; i < rows.length; ++i) {
               Preferences row = appPrefs.node(rows[i]);
               String path = row.get("path", "");
               if (new File(path).exists()) {
                  myApps.add(new Vector(Arrays.asList(new String[] {row.get("name", path), path})));
               }
            }
         }
      }
      catch (Exception e){
         Main.log(e.getMessage() + " " + "Error reading application nodes.");
      }
   }
   
   /**
    * getApps function - return the stored application list.
    */
   public Vector getApps() {
      return myApps;
   }
   
   /**
    * setApps function - rewrites the application stored list.
    */
   public void setApps(Vector theNewApps) {
      try {
         myApps = theNewApps;
         if (myPrefs.nodeExists(appsNode)) {
            myPrefs.node(appsNode).removeNode();
         }
         Preferences appPrefs = myPrefs.node(appsNode);
         for (int i = 0; i < myApps.size(); ++i) {
            Vector app = (Vector) myApps.get(i);
            putEntry(appPrefs, i, app);
         }
         appPrefs.flush();
      }
      catch (Exception e){
         Main.log(e.getMessage() + " " + "Error writing application nodes.");
      }
   }
   
   /**
    * Stores the entry {name, path} with its path as the key. A path longer than the longest key
    * goes into a child node named by its row, which holds the name and the path.
    */
   private void putEntry(Preferences node, int row, Vector entry) {
      String path = (String) entry.get(1);
      if (path.length() > Preferences.MAX_KEY_LENGTH) {
         Preferences child = node.node(String.valueOf(row));
         child.put("name", (String) entry.get(0));
         child.put("path", path);
      }
      else {
         node.put(path, (String) entry.get(0));
      }
   }
   
   /**
    * addApp function - adds one new program to the application settings list.
    */
   public void addApp(Vector aNewApp) {
      // Check to see if it's already in the list
      for (int i = 0; i < myApps.size(); ++i) {
         Vector app = (Vector) myApps.get(i);
         // Apps match by path at index 1. A duplicate path leaves both the list and storage
         // untouched.
         if (((String) app.get(1)).equals(aNewApp.get(1))) {
            return;
         }
      }
      myApps.add(aNewApp);
      // Rewrites the whole apps node, not only the new entry.
      setApps(myApps);
   }
   
   /**
    * setView function - Put the requested file view mode to the prefs.
    */
   public void setView(String view) {
      myPrefs.put("view", view);
      try {
         myPrefs.flush();
      }
      catch (Exception e){
         Main.log(e.getMessage() + " " + "Error writing file view mode.");
      }
   }
   
   /**
    * getView function - Get the requested file view mode from the prefs.
    */
   public String getView() {
      return myPrefs.get("view", Const.MENU_ICONS);
   }
   
   /**
    * setFilter function - Put the requested file filter to the prefs.
    */
   public void setFilter(boolean filter) {
      myPrefs.putBoolean("filt", filter);
      try {
         myPrefs.flush();
      }
      catch (Exception e){
         Main.log(e.getMessage() + " " + "Error writing file filter setting.");
      }
   }
   
   /**
    * getFilter function - Get the requested file filter from the prefs.
    */
   public boolean getFilter() {
      return myPrefs.getBoolean("filt", false);
   }
   
   /**
    * setDefaultApp function - Put the launch application for the specified file extension.
    */
   public void setDefaultApp(String theExtension, String thePath) {
      try {
         // node() creates the node on first use.
         Preferences defPrefs = myPrefs.node(defNode);
         defPrefs.put(theExtension, thePath);
         defPrefs.flush();
      }
      catch (Exception e){
         Main.log(e.getMessage() + " " + "Error writing default application nodes.");
      }
   }
   
   /**
    * getDefaultApp function - Get the launch application for the specified file extension.
    */
   public String getDefaultApp(String theExtension) {
      try {
         // Checked first because node() would create the node just to read from it. A missing
         // node, a missing key or a read error all give "".
         if (!myPrefs.nodeExists(defNode)) {
            return "";
         }
         Preferences defPrefs = myPrefs.node(defNode);
         return defPrefs.get(theExtension, "");
      }
      catch (Exception e){
         Main.log(e.getMessage() + " " + "Error getting default application nodes.");
         return "";
      }
   }
}
