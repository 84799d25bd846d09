/*
 * Tools picks an icon for a file. On Windows it asks the Swing file chooser for the small icon and
 * ShellFolder for the large one. Elsewhere it maps the lowercased extension to a Tango icon
 * resource and falls back to a blank template icon. It also offers an OS test, extension
 * extraction and path normalization.
 */
package net.sourceforge.belvavel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import sun.awt.shell.ShellFolder;

public class Tools {

	/**
	 * Stays null until the first getLinuxIcon call builds it, so runs that only ever take the
	 * Windows branches never fill it.
	 */
	private static Map<String,String> extMap = null;
	private static JFileChooser myFileChooser = new JFileChooser();
	/**
	 * Read once when the class loads; lowercasing lets an os.name such as "Windows 10" match.
	 */
	private static final boolean osWindows = System.getProperty("os.name").toLowerCase().contains("windows");


	// Returns the icon associated with the specified file. Small icon.
	public static Icon getSmallIcon( File f ) {
		if (osWindows) {
			return myFileChooser.getIcon(f);
		} else {
			return getLinuxIcon(f,false);
		}
	}
	
	
	// Returns the icon associated with the specified file. Large icon.
	public static Icon getLargeIcon(File f) {
		if (osWindows) {
			try {
				ShellFolder sf = ShellFolder.getShellFolder(f);
				return new ImageIcon(sf.getIcon(true));
			} catch( Exception e ) {
				return getLinuxIcon(f,true);
			}
		} else {
			return getLinuxIcon(f,true);
		}
	}
	
	
	// This is a blank icon. Used when the file type is not found.
	private static ImageIcon getBlankIcon(boolean large) {
		if (large) {
			return new ImageIcon(Tools.class.getClassLoader().getResource(Const.TANGO_LARGE + "mimetypes/text-x-generic-template.png"));
		} else {
			return new ImageIcon(Tools.class.getClassLoader().getResource(Const.TANGO_SMALL + "mimetypes/text-x-generic-template.png"));
		}
	}
	
	
	// Returns an icon object for the given File based upon associations between file extensions and icons.
	private static ImageIcon getLinuxIcon(File f,boolean large) {
		if (extMap == null) {
			initializeExtensionsMap();
		}
		String iconPath = "";
		if (large) {
			iconPath = Const.TANGO_LARGE;
		} else {
			iconPath = Const.TANGO_SMALL;
		}
		String extension = "";
		String filename = f.getName();
		int dot = filename.lastIndexOf( "." );
		// Only a name with no dot at all gets the blank icon here; ".bashrc" has its dot at 0 and
		// is looked up as "bashrc".
		if (dot == -1) {
			return getBlankIcon(large);
		}
		// The text after the last dot is used, so "Photo.JPG" gives "jpg" and "backup.tar.gz"
		// gives "gz".
		extension = filename.substring(dot+1).toLowerCase();
		String icon = extMap.get(extension);
		if (icon == null) {
			return getBlankIcon(large);
		}
		// The resource is the size folder prefix joined to the map value, so large and small icons
		// share one map.
		return new ImageIcon(Tools.class.getClassLoader().getResource(iconPath+icon));
	}
	
	
	// Is os Windows?
	public static boolean osIsWindows() {
		return osWindows;
	}
	
	
	private static void initializeExtensionsMap() {
		// Double-brace initialization fills an anonymous HashMap subclass as it is built.
		extMap = new HashMap<String,String>() {{
			put("jpg","mimetypes/image-x-generic.png");
			put("jpeg","mimetypes/image-x-generic.png");
			put("gif","mimetypes/image-x-generic.png");
			put("png","mimetypes/image-x-generic.png");
			put("bmp","mimetypes/image-x-generic.png");
			put("tif","mimetypes/image-x-generic.png");
			put("tiff","mimetypes/image-x-generic.png");
			put("txt","mimetypes/text-x-generic.png");
			put("text","mimetypes/text-x-generic.png");
			put("bat","mimetypes/text-x-generic.png");
			put("csv","mimetypes/text-x-generic.png");
			put("htm","mimetypes/text-html.png");
			put("html","mimetypes/text-html.png");
			put("xml","mimetypes/text-html.png");
			put("zip","mimetypes/package-x-generic.png");
			put("tar","mimetypes/package-x-generic.png");
			put("jar","mimetypes/package-x-generic.png");
			put("gz","mimetypes/package-x-generic.png");
			put("exe","mimetypes/application-x-executable.png");
			put("doc","mimetypes/x-office-document.png");
			put("docx","mimetypes/x-office-document.png");
			put("abw","mimetypes/x-office-document.png");
			put("rtf","mimetypes/x-office-document.png");
			put("odt","mimetypes/x-office-document.png");
			put("xls","mimetypes/x-office-spreadsheet.png");
			put("odf","mimetypes/x-office-spreadsheet.png");
			put("odp","mimetypes/x-office-presentation.png");
			put("ppt","mimetypes/x-office-presentation.png");
			put("mp3","mimetypes/audio-x-generic.png");
			put("aac","mimetypes/audio-x-generic.png");
			put("flac","mimetypes/audio-x-generic.png");
			put("wav","mimetypes/audio-x-generic.png");
			put("wma","mimetypes/audio-x-generic.png");
			put("mid","mimetypes/audio-x-generic.png");
			put("midi","mimetypes/audio-x-generic.png");
			put("divx","mimetypes/video-x-generic.png");
			put("flv","mimetypes/video-x-generic.png");
			put("mov","mimetypes/video-x-generic.png");
			put("mp4","mimetypes/video-x-generic.png");
			put("mpg","mimetypes/video-x-generic.png");
			put("wmv","mimetypes/video-x-generic.png");
			put("ogg","mimetypes/video-x-generic.png");
			put("avi","mimetypes/video-x-generic.png");
			put("wtv","mimetypes/video-x-generic.png");
			put("dvr-ms","mimetypes/video-x-generic.png");
		}};
	}

	
	public static String getExtension(String theFilename) {
		String theExtension = ".";
		int dot = theFilename.lastIndexOf('.');
		// The returned extension keeps its dot, so "a.txt" gives ".txt". A dot at index 0 is
		// ignored, so ".profile" and "README" both give ".".
		if (dot > 0) {
			theExtension = theFilename.substring(dot);
		}
		return theExtension;
	}
	
	
	public static String getPath(File f) {
		String fPath = "";
		try {
			// The canonical form resolves links and "." or ".." parts. FileDatabase and
			// FileWatcher use it so one file always maps to one key.
			fPath = f.getCanonicalPath();
		} catch (Exception e) {
			// If canonicalization throws, the absolute path is returned unresolved, so a linked
			// path may then differ from its canonical form.
			fPath = f.getAbsolutePath();
		}
		return fPath;
	}
	
}
//****************************************************************************
// End Tools.java
//****************************************************************************
