/*
 * Writes INI text to a temporary file, runs IniLoader.load and checks what IniStore holds. Section
 * and key lookups ignore case and surrounding spaces, and values are trimmed. Lines before any
 * section, comments, lines without an equals sign and lines under a malformed header are left out.
 */
package ds.prerequisite.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniLoaderTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private IniStore load(String text) throws Exception {
        IniLoader loader = new IniLoader();
        // The file field must be set before load. The loaded result is then read back from store.
        loader.file = temp.newFile();
        Files.write(loader.file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        loader.load();
        return loader.store;
    }

    @Test
    public void readsSectionsKeysAndComments() throws Exception {
        IniStore store = load("Orphan = dropped\n"
                + "; a comment = no key\n"
                + "[DS-System #Linux]\n"
                + "  Hardware   =  x64  \n"
                + "/* Memory = 99\n"
                + "   CPUNumber = 99 */\n"
                + "no equals sign\n"
                + "Network =\n"
                + "[Broken #Linux\n"
                + "hardware = x86\n"
                + "[DS-Client #Linux]\n"
                + "/* closed on its own line */\n"
                + "Memory = 1 = 2\n"
                + "[ DS-Billing #Linux ]\n"
                + "CPUNumber = 2\n"
                + "Memory = 4\n");

        // "[Broken #Linux" has no closing bracket, so it does not start a section. "hardware =
        // x86" therefore stays in DS-System and replaces x64, keeping the key spelling Hardware.
        // Memory inside the comment and the line without an equals sign are dropped.
        assertArrayEquals(new String[] {"Hardware", "Network"}, store.getKeys("ds-system #linux"));
        assertEquals("x86", store.getValue("DS-System #Linux", "HARDWARE", "none"));
        assertEquals("", store.getValue("DS-System #Linux", "Network", "none"));
        assertTrue(store.containsKey(" DS-SYSTEM #LINUX ", "network"));
        assertFalse(store.containsKey("DS-System #Linux", "Memory"));
        // The line splits at the first equals sign only.
        assertEquals("1 = 2", store.getValue("DS-Client #Linux", "Memory", "none"));
        assertEquals("none", store.getValue("DS-Client #Linux", "Orphan", "none"));
        // Spaces inside the brackets are trimmed from the section name.
        assertArrayEquals(new String[] {"CPUNumber", "Memory"}, store.getKeys("DS-Billing #Linux"));
        assertEquals("none", store.getValue("Broken #Linux", "hardware", "none"));
        assertEquals(0, store.getKeys("Unknown").length);
    }

    @Test
    public void aMissingFileGivesEmptySettings() {
        IniLoader loader = new IniLoader();
        loader.file = new File(temp.getRoot(), "missing.ini");
        // A missing file raises nothing and leaves the store empty.
        loader.load();
        assertEquals(0, loader.store.getKeys("DS-System #Linux").length);
    }
}
