/*
 * Checks, for each extension key in the private static extMap of Tools (read by reflection), that
 * Tools gives a 32-pixel-wide large icon and a 16-pixel-wide small icon, and that the large icon
 * differs from the one given to a file without an extension.
 */
package net.sourceforge.belvavel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class ToolsTest {

    @Test
    void everyMappedExtensionHasItsIconInBothSizes() throws Exception {
        Tools.getSmallIcon(new File("first.txt"));
        Field map = Tools.class.getDeclaredField("extMap");
        map.setAccessible(true);
        ImageIcon blank = (ImageIcon) Tools.getLargeIcon(new File("no-extension"));
        for (String ext : ((Map<String, String>) map.get(null)).keySet()) {
            // The extension is upper-cased here but not for the small icon, so matching a mapped
            // icon must not depend on letter case.
            ImageIcon large = (ImageIcon) Tools.getLargeIcon(new File("file." + ext.toUpperCase()));
            Icon small = Tools.getSmallIcon(new File("file." + ext));
            assertEquals(32, large.getIconWidth(), ext);
            assertEquals(16, small.getIconWidth(), ext);
            assertNotEquals(blank.getDescription(), large.getDescription(), ext);
        }
    }
}
