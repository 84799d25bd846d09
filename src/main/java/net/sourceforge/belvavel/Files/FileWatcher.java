package net.sourceforge.belvavel.Files;

import java.awt.Cursor;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingWorker;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;
import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Tools;

/**
 * Watches folders with JNotify and turns modify and rename events into use counts. Windows uses
 * one recursive watch per root. Other systems get one non-recursive watch per folder. All watches
 * are keyed by path in myWatchIDs.
 */
public class FileWatcher {

	/**
	 * Read at construction, so the database must already exist in Main.
	 */
	private FileDatabase myFDB = Main.getFiledatabase();
	/**
	 * A concurrent map, because background workers and event callbacks change it while others
	 * iterate.
	 */
	private Map<String,Integer> myWatchIDs = new ConcurrentHashMap<String,Integer>();
	/**
	 * Only the last counted path is remembered. A burst of events on one file counts once, while
	 * alternating between two files counts every event.
	 */
	private String myLastFile = "";

	
	// Adds the indicated folder to the list of folders to watch.
	public boolean addWatch(String thePath) {
		int eventMask = JNotify.FILE_CREATED | JNotify.FILE_DELETED | JNotify.FILE_MODIFIED | JNotify.FILE_RENAMED;
		boolean watchSubtree = true;
		try {
			if (!new File(thePath).exists()) {
				throw new Exception("Folder does not exist.");
			}
			if (Tools.osIsWindows()) {
				// Re-adding a path replaces its old watch, so events are not delivered twice.
				if (myWatchIDs.containsKey(thePath)) {
					JNotify.removeWatch(myWatchIDs.get(thePath));
				}
				int watchID = JNotify.addWatch(thePath, eventMask, watchSubtree, myJNotify);
				myWatchIDs.put(thePath,watchID);
			} else {
				// On Linux the folder and its sub folders are watched asynchronously.
				new LinuxAddWorker(this,thePath,eventMask,watchSubtree,myJNotify).execute();
			}
			// On non-Windows, true only means the worker was started; its failures are only
			// logged.
			return(true);
		} catch (Exception e) {
			Main.log(e.getMessage() + "\nAn error occurred while trying to add\n" + thePath + "\nto the monitored folders list.");
			return(false);
		}
	}
	
	
	private class LinuxAddWorker extends SwingWorker<Void,Void> {
		final FileWatcher myFW;
		String  thePath;
		int eventMask;
		boolean watchSubtree;
		JNotifyListener listener;
		LinuxAddWorker(FileWatcher fw,String thePath,int eventMask,boolean watchSubtree,JNotifyListener listener) {
			this.myFW = fw;
			this.thePath = thePath;
			this.eventMask = eventMask;
			this.watchSubtree = watchSubtree;
			this.listener = listener;
		}
		@Override
		protected Void doInBackground() {
			// Locks on the FileWatcher, so add and remove workers run one at a time.
			synchronized (myFW) {
				FileWatcher.this.setHourGlassCursor(true);
				try {
					linuxAddWatch(thePath,eventMask,watchSubtree,listener);
				} catch (Exception e) {
					Main.log(e.getMessage() + "\nAn error occurred while trying to add\n" + thePath + "\nto the monitored folders list.");
				}
				FileWatcher.this.setHourGlassCursor(false);
			}
			return(null);
		}
		
		// Adds the folder and its sub folders to the watch database.
		private void linuxAddWatch(String thePath,int eventMask,boolean watchSubtree,JNotifyListener listener) throws JNotifyException {
			// Watch root folder.
			if (myWatchIDs.containsKey(thePath)) {
				JNotify.removeWatch(myWatchIDs.get(thePath));
			}
			// Non-recursive; subfolders are added one by one below.
			int watchID = JNotify.addWatch(thePath, eventMask, false, listener);
			myWatchIDs.put(thePath,watchID);
			// Watch sub folders.
			if (!watchSubtree) {
				return;
			}
			File[] filesList = new File(thePath).listFiles();
			if (filesList != null) {
				for (int i = 0; i < filesList.length; i++) {
					if (filesList[i].isDirectory()) {
						String absPath = filesList[i].getAbsolutePath();
						String canPath = Tools.getPath(filesList[i]);
						// Only folders whose absolute and canonical paths match are followed, so
						// linked folders are skipped and cannot cause loops or double watches.
						if (absPath.equals(canPath)) {
							linuxAddWatch(canPath,eventMask,watchSubtree,listener);
						}
					}
				}
			}
		}

	}
	
	
	// Removes the indicated folder from the list of folders to watch.
	public boolean removeWatch(String thePath) {
		boolean success = false;
		try {
			if (myWatchIDs.containsKey(thePath)) {
				int watchID = myWatchIDs.get(thePath);
				success = JNotify.removeWatch(watchID);
				// The entry is dropped even when JNotify reports failure; subfolder cleanup only
				// runs on success.
				myWatchIDs.remove(thePath);
				// On Linux the watches of the sub folders are removed asynchronously.
				if (success) {
					if (!Tools.osIsWindows()) {
						new LinuxRemoveWorker(this,thePath).execute();
					}
				}
			}
			return(success);
		} catch (Exception e) {
			Main.log(e.getMessage() + "\nAn error occurred while trying to remove\n" + thePath + "\nfrom the monitored folders list.");
			return(false);
		}
	}
	
	
	private class LinuxRemoveWorker extends SwingWorker<Void,Void> {
		final FileWatcher myFW;
		String  thePath;
		LinuxRemoveWorker(FileWatcher fw,String thePath) {
			this.myFW = fw;
			this.thePath = thePath;
		}
		@Override
		protected Void doInBackground() {
			synchronized (myFW) {
				FileWatcher.this.setHourGlassCursor(true);
				try {
					linuxRemoveWatch(thePath);
				} catch (Exception e) {
					Main.log(e.getMessage() + "\nAn error occurred while trying to remove\n" + thePath + "\nfrom the monitored folders list.");
				}
				FileWatcher.this.setHourGlassCursor(false);
			}
			return(null);
		}
		
		// Removes the folder and its sub folders from the watch database.
		private void linuxRemoveWatch(String thePath) throws Exception {
			// Joining with "" appends the separator, so removing "/a/b" leaves "/a/bc". The root
			// entry was already removed by removeWatch.
			String rootPath = buildPath(thePath,"");
			Iterator<String> aKey = myWatchIDs.keySet().iterator();
			while (aKey.hasNext()) {
				String aFilepath = aKey.next();
				if (aFilepath.startsWith(rootPath)) {
					int watchID = myWatchIDs.get(aFilepath);
					aKey.remove();
					if (!JNotify.removeWatch(watchID)) {
						// Stops at the first failure, and the remaining subfolder watches stay
						// registered.
						throw new Exception("Remove watch error.");
					}
				}
			}
		}

	}
	
	
	// Listener for add/delete/modify/rename events on watched folders.
	private JNotifyListener myJNotify = new JNotifyListener() {
		
		@Override
		public void fileRenamed(int wd,String rootPath,String oldName,String newName) {
			String oldPath = buildPath(rootPath,oldName);
			String newPath = buildPath(rootPath,newName);
			// Both the old and the new path are counted. countFile skips a path equal to the last
			// one counted.
			if (countFile(oldPath)) {
				myFDB.incrementUseCount(oldPath);
			}
			if (countFile(newPath)) {
				myFDB.incrementUseCount(newPath);
			}
			// On Linux a renamed folder is watched again under its new path when its absolute and canonical paths are equal.
			if (!Tools.osIsWindows()) {
				File f = new File(newPath);
				if (f.isDirectory()) {
					String absPath = f.getAbsolutePath();
					String canPath = Tools.getPath(f);
					if (absPath.equals(canPath)) {
						// The watch is removed under the old path and added again under the new
						// one.
						removeWatch(oldPath);
						addWatch(canPath);
					}
				}
			}
		}

		
		// Counts the modification of an existing file.
		@Override
		public void fileModified(int wd,String rootPath,String name) {
			String path = buildPath(rootPath,name);
			if (countFile(path)) {
				myFDB.incrementUseCount(path);
			}
		}

		
		// Stop observing folder if user deletes folder.
		@Override
		public void fileDeleted(int wd,String rootPath,String name) {
			if (!Tools.osIsWindows()) {
				File f = new File(buildPath(rootPath,name));
				String absPath = f.getAbsolutePath();
				// The path is gone, so a watch under it tells that it was a watched folder. Only
				// such a path is resolved below, not every deleted file.
				if (myWatchIDs.containsKey(absPath)) {
					String canPath = Tools.getPath(f);
					if (absPath.equals(canPath)) {
						// The system has already ended the watch of a deleted folder, and asking
						// JNotify to remove it fails, so only its entry is dropped.
						myWatchIDs.remove(canPath);
					}
				}
			}
		}

		
		// Start observing folder if user adds folder.
		@Override
		public void fileCreated(int wd,String rootPath,String name) {
			if (!Tools.osIsWindows()) {
				File f = new File(buildPath(rootPath,name));
				if (f.isDirectory()) {
					String absPath = f.getAbsolutePath();
					String canPath = Tools.getPath(f);
					if (absPath.equals(canPath)) {
						addWatch(canPath);
					}
				}
			}
		}
	};
	

	// Counts the indicated file.
	// Hidden files, folders, temporary files and a repeat of the last counted file are not counted.
	private boolean countFile(String pathname) {
		// The ".tmp" test is case-sensitive. A path ending in a separator names a folder, not a
		// file.
		boolean exc = pathname == null || new File(pathname).isHidden() || new File(pathname).isDirectory() || pathname.endsWith(".tmp") || pathname.endsWith(File.separator);
		if (!exc && !pathname.equals(myLastFile)) {
			myLastFile = pathname;
			return(true);
		} else {
			return(false);
		}
	}
	
	
	// Return a valid path made from the join of two strings.
	private String buildPath(String rootPath,String name) {
		// Avoids a doubled separator when the root already ends in one: "/" and "x" give "/x".
		if (rootPath.endsWith(File.separator)) {
			return(rootPath + name);
		} else {
			return(rootPath + File.separator + name);
		}
	}
	
	
	// Set the hour glass cursor on/off.
	private void setHourGlassCursor(boolean cursorOn) {
		for (int i = 0; i < Main.getFrames().length; i++) {
			if (cursorOn) {
				Main.getFrames()[i].setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} else {
				Main.getFrames()[i].setCursor(Cursor.getDefaultCursor());
			}
		}
	}

}
//****************************************************************************
// End FileWatcher.java
//****************************************************************************
