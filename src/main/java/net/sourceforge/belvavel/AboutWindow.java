package net.sourceforge.belvavel;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A window that displays a brief program description, documentation links, and
 * program credits. All the links are clickable, opening the users default web
 * browser.
 */
public class AboutWindow extends JFrame {

	//listener enables clicking on html links in the text
	private HyperlinkListener myListener = new HyperlinkListener() {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Only ACTIVATED (a click) opens a browser. The ENTERED and EXITED hover events are
			// ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					// Any failure is caught below and reported through Main.log, which also shows
					// an error dialog. That includes getURL returning null for an href that can't
					// be formed into a URL.
					BrowserLauncher bl = new BrowserLauncher(null);
					bl.openURLinBrowser(e.getURL().toString()); 
				} catch (Exception ioe) {
					Main.log(ioe.getMessage()+" "+e.toString()
							+" Hyperlink error. ");
				}
			}
		}
	};

	/**
	 * Builds the three tabs and centers the window but does not show it. Icon paths go through
	 * ClassLoader.getResource, so Const.PROJECT_ICONS has no leading slash. A missing image makes
	 * new ImageIcon throw, and the constructor fails.
	 */
	public AboutWindow() {
		setTitle("About "+Const.PROGRAM_NAME);
		setIconImage(new ImageIcon(this.getClass().getClassLoader()
						.getResource(Const.PROJECT_ICONS+"rallysm.jpg")).getImage());

		// tab pane for the three information areas
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(Const.stdFont);
		tabbedPane.addTab("About", createAboutArea());
		tabbedPane.addTab("Documentation", createDocArea());
		tabbedPane.addTab("Credits", createCreditsArea());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		// Before pack the frame is 0x0, so the window's top-left corner, not its middle, would
		// land at screen center.
		pack();	//for more accurate centering
		//Set the window in the center of the screen
		Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, on a 1920x1080 screen a 420x470 window is placed at (750, 305).
		setLocation( (int) (screen_size.getWidth()-getWidth())/2,
				(int) (screen_size.getHeight()-getHeight())/2);
	}

	/**
	 * Documentation tab: heading, links and contact text over the large icon, inside a 400x400
	 * scroller.
	 */
	private JScrollPane createDocArea() {
		//build the documentation html text, including links for clicking
		//must be html for links to work
		String message = "<html><center><h1><b>"+Const.PROGRAM_NAME+"</b></h1></center> "
			+ "<center><h3>Documentation: </h3></center>o "
			+ getLink("User Guide", Const.PROJECT_URL+"/belvavel.html")+"<br>"
			+ "o "+ getLink("Installation, Program Notes, Licenses",
					Const.PROJECT_URL+"/about.html")+ "<br>"
			+ "o "+ getLink("Revision history", Const.PROJECT_URL+"/revisions.html")+"<br>"
			+ "<br><br>" + "Comments, suggestions, and defect reports are<br>"
			+ "always welcome. Email to jordan@mail.example.</html>";
		//a multi-line, multi-style text pane suitable for small amounts of text
		JEditorPane theText = new JEditorPane("text/html", message);
		theText.setFont(Const.stdFont);
		theText.addHyperlinkListener(myListener);
		theText.setBackground(Color.white);
		// Links only fire while the pane is not editable. An editable HTML pane treats a click as
		// a caret move.
		theText.setEditable(false);
		// This keeps the scroller opened at the top of the text.
		theText.setCaretPosition(0);	//put cursor at start of text, before links
		//put the text in a panel with a big icon at top
		JPanel thePanel = new JPanel(new BorderLayout());
		thePanel.setBackground(Color.white);
		thePanel.setOpaque(true);
		thePanel.add(new JLabel(new ImageIcon(this.getClass().getClassLoader()
						.getResource(Const.PROJECT_ICONS+"rallylg.jpg"))),
						BorderLayout.NORTH);
		thePanel.add(theText, BorderLayout.CENTER);
		//put the panel on a scroller, in case the text is too long for the window
		JScrollPane theScroller = new JScrollPane(thePanel);
		// A tabbed pane takes the size of its largest tab, so this 400x400 sets the packed window
		// size unless the About tab is bigger.
		theScroller.setPreferredSize(new Dimension(400,400));
		
		return theScroller;
	}

	/**
	 * About tab, built like the others but not wrapped in a scroller. Text taller than the window
	 * is cut off rather than scrollable.
	 */
	private JPanel createAboutArea() {
		//build the help text html, including links for clicking
		//must be html for links to work
		String message = "<html><center><h1>"+Const.PROGRAM_NAME +"</h1></center>"
			+ "<center><h3>Version " + Const.PROGRAM_VERSION + "</h3></center>"
			+ "Copyright (c) Jordan Sample, jordan@mail.example<br>"
			+ getLink(Const.PROJECT_URL) + "<br><br>"
			+ "This is open source software under the BSD License:<br>"
			+ getLink("http://www.opensource.org/licenses/bsd-license")+"<br>"
			+ "</html>";
		//a multi-line, multi-style text pane suitable for small amounts of text
		JEditorPane theText = new JEditorPane("text/html", message);
		theText.setFont(Const.stdFont);
		theText.addHyperlinkListener(myListener);
		// Must stay non-editable for the links to work.
		theText.setEditable(false);
		theText.setBackground(Color.white);
		//put the text in a panel with a big icon at top
		JPanel thePanel = new JPanel(new BorderLayout());
		thePanel.setBackground(Color.white);
		thePanel.setOpaque(true);
		thePanel.add(new JLabel(new ImageIcon(this.getClass().getClassLoader()
				.getResource(Const.PROJECT_ICONS+"rallylg.jpg"))),
				BorderLayout.NORTH);
		thePanel.add(theText, BorderLayout.CENTER);
		
		return thePanel;
	}

	/**
	 * Credits tab, built the same way as the documentation tab, in a 400x400 scroller.
	 */
	private JScrollPane createCreditsArea() {
		//build the credits html, including links for clicking
		//must be html for links to work
		String message = "<html><center><h1><b>"+Const.PROGRAM_NAME+"</b></h1></center> "
			+ "<center><h3>was built with these open source components: </h3></center>"
			+ "<br><b>JNotify, Version 0.93, 22-Mar-2010</b><br>"
			+ getLink("http://jnotify.sourceforge.net/index.html")+"<br>"
			+ "Copyright Alex Example<br>"
			+ "GNU Lesser General Public License (LGPL)<br>"
			+ getLink("http://www.gnu.org/licenses/lgpl.html")+"<br><br>"
			+ "<b>FileDrop, Version 1.0.1, 23-Oct-2008</b><br>"
			+ getLink("http://filedrop.example/current/java/filedrop/")+"<br>"
			+ "Copyright Morgan Example<br>"
			+ "Public Domain<br><br>"
			+ "<b>BrowserLauncher2, Version 1.3, 31-Aug-2007</b><br>"
			+ getLink("http://sourceforge.net/projects/browserlaunch2/")+"<br>"
			+ "Copyright Casey Example<br>"
			+ "GNU Lesser General Public License (LGPL)<br>"
			+ getLink("http://www.gnu.org/licenses/lgpl.html")+"<br><br>"
			+ "<b>Tango Icon Library, Version 0.8.90</b><br>"
			+ getLink("http://tango.freedesktop.org/Tango_Icon_Library")+"<br>"
			+ "Public Domain<br><br>"
			+ "<b>One-JAR, Version 0.97, 05-May-2011</b><br>"
			+ getLink("http://one-jar.sourceforge.net/")+"<br>"
			+ "Copyright Riley Example<br>"
			+ "BSD License<br>"
			+ getLink("http://www.opensource.org/licenses/bsd-license")+"<br><br>"
			+ "</html>";
		//a multi-line, multi-style text pane suitable for small amounts of text
		JEditorPane theText = new JEditorPane("text/html", message);
		theText.setFont(Const.stdFont);
		theText.addHyperlinkListener(myListener);
		theText.setEditable(false);
		theText.setBackground(Color.white);
		theText.setCaretPosition(0);	//put cursor at start of text, before links
		//put the text in a panel with a big icon at top
		JPanel thePanel = new JPanel(new BorderLayout());
		thePanel.setBackground(Color.white);
		thePanel.setOpaque(true);
		thePanel.add(new JLabel(new ImageIcon(this.getClass().getClassLoader()
						.getResource(Const.PROJECT_ICONS+"rallylg.jpg"))),
						BorderLayout.NORTH);
		thePanel.add(theText, BorderLayout.CENTER);
		//put the panel on a scroller, in case the text is too long for the window
		JScrollPane theScroller = new JScrollPane(thePanel);
		theScroller.setPreferredSize(new Dimension(400,400));
		
		return theScroller;
	}

	//Some helper methods to build HTML link text.
 
	///Returns text useable in an HTML link: "theURL"
    private String getLink(String theURL) {
    	return "<a href='" + theURL + "'>" + theURL + "</a>";
    }
    ///Returns text useable in an HTML link: "theText"
 	private String getLink(String theText, String theURL) {
    	return "<a href='" + theURL + "'>" + theText + "</a>";
    }
}
