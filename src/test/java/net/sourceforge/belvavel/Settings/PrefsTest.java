/*
 * Checks what Prefs keeps after a write, both in the live Prefs and in a new Prefs that reads the
 * stored values back. Applications and folders are two-element rows holding a name and a path, and
 * default applications are keyed by extension.
 */
package net.sourceforge.belvavel.Settings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.belvavel.Main;
import net.sourceforge.belvavel.Tools;

class PrefsTest {
    @TempDir
    File dir;

    private static Vector<String> row(String name, String path) {
        return new Vector<>(List.of(name, path));
    }

    @Test
    void appsAreKeptOncePerPathAndDroppedWhenTheirFileIsGone() throws Exception {
        File app = new File(dir, "app");
        app.createNewFile();
        Prefs prefs = Main.getPrefs();
        // Starts from an empty application list.
        prefs.setApps(new Vector());
        prefs.addApp(row("app", app.getPath()));
        // The same path under a new name is expected to leave the first row unchanged.
        prefs.addApp(row("renamed", app.getPath()));
        // This file does not exist. It stays in the live list but is expected to be dropped when a
        // new Prefs reads the list back.
        prefs.addApp(row("gone", new File(dir, "gone").getPath()));
        // A path longer than a preference key may be is kept too.
        File longApp = new File(dir, "a".repeat(90));
        longApp.createNewFile();
        prefs.addApp(row("long", longApp.getPath()));
        assertEquals(List.of(row("app", app.getPath()), row("gone", new File(dir, "gone").getPath()),
                row("long", longApp.getPath())), prefs.getApps());

        assertEquals(List.of(row("app", app.getPath()), row("long", longApp.getPath())), new Prefs().getApps());
    }

    @Test
    void foldersAreStoredByPathAndReadBackInTheirCanonicalForm() throws Exception {
        File sub = new File(dir, "sub");
        sub.mkdir();
        // This path walks into sub and back out, so it names the same folder as sub. Both "mine"
        // and "again" therefore point at one folder.
        String roundabout = sub.getPath() + File.separator + ".." + File.separator + "sub";
        File deep = new File(dir, "d".repeat(90));
        deep.mkdir();
        Main.getPrefs().setFolders(new Vector(List.of(row("deep", deep.getPath()), row("mine", roundabout), row("again", roundabout))));
        // Only one row is expected for sub: the last name given, "again", with the canonical path.
        assertEquals(List.of(row("again", Tools.getPath(sub)), row("deep", Tools.getPath(deep))), new Prefs().getFolders());
    }

    @Test
    void defaultApplicationsAreStoredPerExtension() throws Exception {
        Prefs prefs = Main.getPrefs();
        prefs.setDefaultApp(".pdf", "/bin/viewer");
        assertEquals("/bin/viewer", new Prefs().getDefaultApp(".pdf"));
        // An extension with no stored application is expected to give an empty string.
        assertEquals("", prefs.getDefaultApp(".none"));
    }
}
