package net.sourceforge.belvavel.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;

import net.sourceforge.belvavel.Const;
import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Tools;

/**
 * Keeps use counts and a recent-use list, both keyed by path string. The recent list runs oldest
 * first, newest last. Both are serialized to two files in the user home folder every ten minutes
 * and on close.
 */
public class FileDatabase {

	private Map<String,Integer> myCountDB = new HashMap<String,Integer>();
	private List myRecentDB = new LinkedList();
	private String myCountDiskDB = System.getProperty("user.home") + File.separator + "." + Const.PROGRAM_NAME + "_uc";
	private String myRecentDiskDB = System.getProperty("user.home") + File.separator + "." + Const.PROGRAM_NAME + "_fm";
	private Thread dbThread = null;

	private static final boolean generateTestData = false;
	/**
	 * The recent list is capped at 300. Once the count map passes 500 entries it is cut back to at
	 * most 300.
	 */
	private static final int MAX_RECENT_FILES = 300;
	private static final int MAX_COUNT_FILES = 500;
	private static final int REDUCED_COUNT_FILES = 300;


	// New.
	public FileDatabase() {
		openDiskDatabase();
	}


	// Increments the use count of the indicated file path.
	public synchronized void incrementUseCount(String thePath) {
		if (myCountDB.containsKey(thePath)) {
			int useCount = myCountDB.get(thePath) + 1;
			myCountDB.put(thePath,useCount);
		} else {
			myCountDB.put(thePath, 1);
			// Trimming only happens when a new path is inserted; setUseCount never trims.
			if (myCountDB.size() > MAX_COUNT_FILES) {
				reduceUseCountDB();
			}
		}
		setRecentUse(thePath);
	}
	
	
	// Sets the use count of the indicated file path.
	public synchronized void setUseCount(String thePath, int theUseCount) {
		myCountDB.put(thePath,theUseCount);
	}
	
	
	// Gets the use count of the indicated file path.
	public synchronized int getUseCount(String thePath) {
		if (myCountDB.containsKey(thePath)) {
			return myCountDB.get(thePath);
		} else {
			return 0;
		}
	}
	
	
	// Deletes the use count record of the indicated file path.
	public synchronized void deleteUseCountRecord(String thePath) {
		myCountDB.remove(thePath);
	}
	
	
	// Sets the recent use of the indicated file path.
	public synchronized void setRecentUse(String thePath) {
		// Removing the old entry before appending keeps each path once, with the newest at the
		// end. When the list goes over the cap, the oldest entry at index 0 is dropped.
		int theIndex = myRecentDB.indexOf(thePath);
		if (theIndex >= 0) {
			myRecentDB.remove(theIndex);
		}
		myRecentDB.add(thePath);
		if (myRecentDB.size() > MAX_RECENT_FILES) {
			myRecentDB.remove(0);
		}
	}
	
	
	// Deletes the recent use record of the indicated file path.
	public synchronized void deleteRecentUseRecord(String thePath) {
		myRecentDB.remove(thePath);
	}
	
	
	// Deletes the records of all files in the indicated folder path.
	public synchronized void deleteRecordsInFolder(String aFolderPath) {
	    String p = aFolderPath;
	    // The trailing separator stops "/home/a" from also matching "/home/ab/file".
	    if (!p.endsWith(File.separator)) {
	        p += File.separator;
	    } 
		// Delete records in the use count database.
		Iterator<String> uc = myCountDB.keySet().iterator();
		while (uc.hasNext()) {
			String aFilepath = uc.next();
			if (aFilepath.startsWith(p)) {
				uc.remove();
			}
		}
		// Delete records in the recently used database.
		for (int i = myRecentDB.size() - 1; i >= 0; i--) {
			String aFilepath = (String) myRecentDB.get(i);
			if (aFilepath.startsWith(p)) {
				myRecentDB.remove(i);
			}
		}
	}
	
	
	// Get files ordered by use count and recently used.
	public synchronized TreeSet getFiles(int mostUsedFiles,int mostRecentFiles) {
		
		// Sorted by case-insensitive name, then path, so a file found in both lists appears once.
		TreeSet returnedFiles = new TreeSet(fileComparator);
		
		// Add recently used files.
		int foundCount = 0;
		// Starts at the newest entry. Paths that are missing or are directories are pruned from
		// both records as a side effect. A quota of 0 adds nothing; a negative quota never
		// matches, so it adds all.
		for (int i = myRecentDB.size() - 1; i >= 0 && foundCount != mostRecentFiles; i--) {
			String aFilepath = (String) myRecentDB.get(i);
			File aFile = new File(aFilepath);
			if (aFile.exists() && !aFile.isDirectory()) {
				returnedFiles.add(aFile);
				foundCount++;
			} else {
				// The file does not exist. Delete records.
				myCountDB.remove(aFilepath);
				myRecentDB.remove(i);
			}
		}
		
		// Add most used files.
		foundCount = 0;
		// Distinct counts, highest first. For example {a:5, b:2, c:5} gives [5, 2], so a and c are
		// added before b. The whole map is rescanned for each count level.
		TreeSet tt = new TreeSet (myCountDB.values());
		List<Integer> useCounts = new ArrayList<Integer>(tt.descendingSet());
		for (int j = 0; j < useCounts.size(); j++) {
			int aUseCount = useCounts.get(j);
			Iterator<String> uc = myCountDB.keySet().iterator();
			while (uc.hasNext()) {
				// Every match increments foundCount, including a file already added from the
				// recent list.
				if (foundCount == mostUsedFiles) {
					return(returnedFiles);
				}
				String aFilepath = uc.next();
				if (myCountDB.get(aFilepath) == aUseCount) {
					File aFile = new File(aFilepath);
					if (aFile.exists() && !aFile.isDirectory()) {
						returnedFiles.add(aFile);
						foundCount++;
					} else {
						// The file does not exist. Delete records.
						uc.remove();
						myRecentDB.remove(aFilepath);
					}
				}
			}
		}
		return(returnedFiles);
	}

	
	// Gets all files from the use count database.
	public synchronized TreeSet getAllFiles() {
		// Passing the caps as quotas returns every existing file held.
		return(getFiles(MAX_COUNT_FILES,MAX_RECENT_FILES));
	}

	
	// Reduces the number of files in the database by keeping only the most used files and deleting the rest.
	private synchronized void reduceUseCountDB() {
		// Keeps the first 300 existing paths in descending count order. Ties at the cut follow
		// HashMap iteration order. Missing paths are removed whatever their count; directories are
		// kept.
		int foundCount = 0;
		TreeSet tt = new TreeSet (myCountDB.values());
		List<Integer> useCounts = new ArrayList<Integer>(tt.descendingSet());
		for (int j = 0; j < useCounts.size(); j++) {
			int aUseCount = useCounts.get(j);
			Iterator<String> uc = myCountDB.keySet().iterator();
			while (uc.hasNext()) {
				String aFilepath = uc.next();
				if (myCountDB.get(aFilepath) == aUseCount) {
					File aFile = new File(aFilepath);
					if (aFile.exists()) {
						foundCount++;
						if (foundCount > REDUCED_COUNT_FILES) {
							uc.remove();
						}
					} else {
						// The file does not exist. Delete records.
						uc.remove();
						myRecentDB.remove(aFilepath);
					}
				}
			}
		}
	}
	
	
	// Opens the database stored on disk.
	private synchronized void openDiskDatabase() {
		// Paths are canonicalized right after loading, before the writer thread starts.
		readDiskDatabase();
		resolveDBLinks();
		class DBThread implements Runnable {
			public void run() {
				while (true) {
					try {
						Thread.sleep(600000);  // Ten minutes
						writeDiskDatabase();
					} catch (InterruptedException ie) {
					} catch (Exception te) {
						Main.log(Level.WARNING,te.getMessage()+" Thread error writing disk database.");
					}
				}
			}
		}
		dbThread = new Thread(new DBThread(),"DB thread");
		dbThread.start();
	}
	
	
	// Closes the database stored on disk.
	public synchronized void closeDiskDatabase() {
		writeDiskDatabase();
	}
	
	
	// Read the databases from disk.
	@SuppressWarnings("unchecked")
	private synchronized void readDiskDatabase() {
		try {
			File file = new File(myCountDiskDB);
			// A missing file leaves that record empty. Each file is read and fails on its own, and
			// a failure is only logged.
			if (file.exists()) {
				// The streams are closed also when reading fails.
				try (FileInputStream f = new FileInputStream(file); ObjectInputStream s = new ObjectInputStream(f)) {
					// The file must hold a serialized HashMap of String to Integer.
					myCountDB = (HashMap) s.readObject();
				}
			}
		} catch (Exception e) {
			Main.log(e.getMessage() + "\n" + "An error occurred while trying to read\n" + "the use count database from disk.");
		}
		try {
			File file = new File(myRecentDiskDB);
			if (file.exists()) {
				try (FileInputStream f = new FileInputStream(file); ObjectInputStream s = new ObjectInputStream(f)) {
					myRecentDB = (List) s.readObject();
				}
			}
		} catch (Exception e) {
			Main.log(e.getMessage() + "\n" + "An error occurred while trying to read\n" + "the recent files database from disk.");
		}
	}

	
	// Write the databases to disk.
	private synchronized void writeDiskDatabase() {
		try {
			File file = new File(myCountDiskDB);
			// The streams are closed also when writing fails.
			try (FileOutputStream f = new FileOutputStream(file); ObjectOutputStream s = new ObjectOutputStream(f)) {
				s.writeObject(myCountDB);
			}
		} catch (Exception e) {
			Main.log(e.getMessage() + "\n" + "An error occurred while trying to write\n" + "the use count database to disk.");
		}
		try {
			File file = new File(myRecentDiskDB);
			try (FileOutputStream f = new FileOutputStream(file); ObjectOutputStream s = new ObjectOutputStream(f)) {
				s.writeObject(myRecentDB);
			}
		} catch (Exception e) {
			Main.log(e.getMessage() + "\n" + "An error occurred while trying to write\n" + "the recent files database to disk.");
		}
	}
	
	
	// Update database by waking up the write-to-disk thread.
	public void updateDiskDatabase() {
		// Writes now and restarts the timer, so the next periodic write comes ten minutes after
		// this one.
		dbThread.interrupt();
		writeDiskDatabase();
	}
	
	
	// Replace file paths with real paths in the case where files have links in their paths.
	private synchronized void resolveDBLinks() {
		// Use Count DB.
		Map<String,Integer> newCountDB = new HashMap<String,Integer>();
		Iterator<String> uc = myCountDB.keySet().iterator();
		while (uc.hasNext()) {
			String aPath = uc.next();
			int aCount = myCountDB.get(aPath);
			String realPath = Tools.getPath(new File(aPath));
			// If two stored paths resolve to the same real path, the one iterated last wins;
			// counts are not summed.
			newCountDB.put(realPath, aCount);
		}
		myCountDB = newCountDB; 
		// Recent DB.
		for (int i = myRecentDB.size() - 1; i >= 0; i--) {
			String aFilePath = (String) myRecentDB.get(i);
			String realPath = Tools.getPath(new File(aFilePath));
			myRecentDB.set(i,realPath);
		}
	}

	
	// Generate test data and add to databases.
	private synchronized void generateTestData() {
		// Writes 1000 files into ~/BelvaVel_test, which must already exist. Each count is i/10
		// with a minimum of 1, so i=25 gives 2.
		int fileCount = 1000;
		String testDir = System.getProperty("user.home") + File.separator + Const.PROGRAM_NAME + "_test";
		for (int i = 0; i < fileCount; i++) {
			String aPath = testDir + File.separator + "file" + (1000 + i);
			try {
				File file = new File(aPath);
				FileOutputStream f = new FileOutputStream(file);
				ObjectOutputStream s = new ObjectOutputStream(f);
				s.writeChar(1);
				s.close();
				// Update databases: use, recent.
				incrementUseCount(aPath);
				setUseCount(aPath,Math.max(i / 10, 1));
				setRecentUse(aPath);
			} catch (Exception e) {
				Main.log(e.getMessage() + "\nAn error occurred while trying to write test data.");
			}
		}
	}

	
	// Comparator for files.
	// Case insensitive alphabetical name comparison. If identical names then sort on paths.
	Comparator<File> fileComparator = new Comparator<File>(){
		@Override
		public int compare (File n1,File n2) {
			// Two files compare equal only when both name and path match, ignoring case.
			int nameCompare = n1.getName().compareToIgnoreCase(n2.getName()); 
			if (nameCompare == 0) {
				return(Tools.getPath(n1).compareToIgnoreCase(Tools.getPath(n2)));
			} else {
				return(nameCompare);
			}
		}
	};
	
}
//****************************************************************************
// End FileDatabase.java
//****************************************************************************
