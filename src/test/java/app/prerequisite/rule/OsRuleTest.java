/*
 * Pins os.name to a Mac OS X value before each test and puts back both os.name and os.version
 * after it, so every OsRule built here reads the Macintosh list. statusOn sets os.version before
 * building a new OsRule, so each assertion sees only its own version.
 */
package app.prerequisite.rule;

import static org.junit.Assert.assertEquals;

import ds.prerequisite.ProductType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * OsRule against the shipped Platform_Macintosh list of DS-Client (10.4:10.5:10.6). The version
 * comes from os.version, which is set here; the list is read through the Macintosh section.
 */
public class OsRuleTest {
    private String osName;
    private String osVersion;

    @Before
    public void actAsMacOs() {
        // The original values are saved before they are overwritten, so restore can put them back
        // for tests that run later in the same JVM.
        osName = System.getProperty("os.name");
        osVersion = System.getProperty("os.version");
        System.setProperty("os.name", "Mac OS X");
    }

    @After
    public void restore() {
        System.setProperty("os.name", osName);
        System.setProperty("os.version", osVersion);
    }

    /**
     * Builds a Requirement fixed at the given status; its current value x86 is the text that
     * appears in brackets after the OS name in the last assertion.
     */
    private static Requirement linked(final int status) {
        return new Requirement() {
            public String getTitle() { return "Hardware"; }
            public String getDescription(boolean html) { return ""; }
            public boolean isApplicable() { return true; }
            public String getCurrentValue() { return "x86"; }
            public int getStatus() { return status; }
        };
    }

    private static int statusOn(String version, Requirement linkedRule) {
        System.setProperty("os.version", version);
        return new OsRule(ProductType.TYPE_CLIENT, linkedRule).getStatus();
    }

    @Test
    public void comparesTheVersionWithTheListedOnes() {
        // 10.6.8 and 10.4 match listed entries and give 1. 10.7.5 is unlisted but still has major
        // 10 and gives 2, while 11.2 gives 3. A listed 10.5.8 still gives 3 when the linked rule
        // reports 2.
        assertEquals(1, statusOn("10.6.8", null));
        assertEquals(1, statusOn("10.4", null));
        assertEquals(2, statusOn("10.7.5", null));
        assertEquals(3, statusOn("11.2", null));
        assertEquals(3, statusOn("10.5.8", linked(2)));

        System.setProperty("os.version", "10.5.8");
        // With the linked rule at 1, the listed version stays at 1. The current value joins
        // os.name, the major.minor 10.5 (not 10.5.8) and the linked value in brackets.
        OsRule rule = new OsRule(ProductType.TYPE_CLIENT, linked(1));
        assertEquals(1, rule.getStatus());
        assertEquals("Mac OS X 10.5 (x86)", rule.getCurrentValue());
    }
}
