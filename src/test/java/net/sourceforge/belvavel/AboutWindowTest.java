/*
 * Checks that activating a link in the About window runs the browser on the PATH with that link's
 * address. A recording script named firefox goes in test-bin. The test opens the About window with
 * the Help button, activates the first link in each of the first two editor panes, and waits until
 * the script has written one line per link, in click order.
 */
package net.sourceforge.belvavel;

import static net.sourceforge.belvavel.TestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

class AboutWindowTest {

    @Test
    void clickedLinksOpenInTheBrowserFoundOnThePath() throws Exception {
        // The build puts this folder first on the PATH of the tests.
        File bin = new File(HOME.getParentFile(), "test-bin");
        bin.mkdirs();
        // The array holds the script and its output file. Deleting the output first keeps lines
        // from an earlier run out of the count.
        File[] browser = recorder(bin, "firefox");
        browser[1].delete();
        Main m = start(Const.MENU_ICONS);
        click(find(m, JButton.class, b -> "Help".equals(b.getToolTipText())));
        Window about = null;
        for (Window w : Window.getWindows()) {
            if (w instanceof AboutWindow && w.isShowing()) {
                about = w;
            }
        }
        // The About tab's project link and the Documentation tab's first link
        List<JEditorPane> panes = new ArrayList<>();
        // add returns true, so the negated test is always false. find therefore visits every
        // editor pane in tree order without stopping, and panes collects them all.
        find(about, JEditorPane.class, p -> !panes.add(p));
        List<String> opened = new ArrayList<>();
        for (JEditorPane pane : panes.subList(0, 2)) {
            HTMLDocument doc = (HTMLDocument) pane.getDocument();
            String href = (String) doc.getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF);
            URL url = new URL(href);
            // The activation is queued on the event thread without waiting. The href is recorded
            // in the same order as the clicks.
            later(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, url)));
            opened.add(href);
        }
        assertEquals(List.of(Const.PROJECT_URL, Const.PROJECT_URL + "/belvavel.html"), opened);
        waitUntil(() -> {
            try {
                // A missing output file throws IOException and counts as not done yet. waitUntil
                // retries up to 100 times, 100 ms apart.
                return Files.readAllLines(browser[1].toPath()).size() == opened.size();
            } catch (IOException e) {
                return false;
            }
        });
        assertEquals(opened, Files.readAllLines(browser[1].toPath()));
    }
}
