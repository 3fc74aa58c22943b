/*
 * Runs DSPrerequisite in a child JVM through ChildJvm and checks what the console mode prints.
 * This covers the rule blocks, the summary and closing verdict, the usage text on bad arguments,
 * the German texts, and which settings file wins. It also covers how rules take their values from
 * fake uname, psql and df commands put first on PATH. BLOCK finds the status line of each rule and
 * SUMMARY the count line. The helpers turn the output into lists so a whole report can be compared
 * with one assertEquals.
 */
package ds.prerequisite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console check (-console), its usage text, its languages and its settings, each run as a user
 * runs the program.
 */
public class DSPrerequisiteConsoleTest {
    /**
     * Multiline, so each line is tested on its own. For example, "Failed:   Hardware" gives Failed
     * and Hardware. German status words do not match, so a German report yields no blocks.
     */
    private static final Pattern BLOCK = Pattern.compile("(?m)^(Passed|Failed|Warning): +(.+)$");
    /**
     * Anchored to a whole line. The three counts are captured so they can be added up and checked
     * against the blocks.
     */
    private static final Pattern SUMMARY = Pattern.compile("(?m)^(\\d+) passed, (\\d+) failed, (\\d+) warnings$");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** "Status: Title" of every printed block, in order. */
    private static List<String> blocks(String output) {
        List<String> result = new ArrayList<String>();
        Matcher m = BLOCK.matcher(output);
        while (m.find()) {
            // Rebuilds each block with a single ": " so comparisons do not depend on the padding
            // after the status word.
            result.add(m.group(1) + ": " + m.group(2));
        }
        return result;
    }

    private static List<String> titles(String output) {
        List<String> result = new ArrayList<String>();
        for (String block : blocks(output)) {
            // Cuts at the first ": " only, so a title that itself holds ": " keeps its tail.
            result.add(block.substring(block.indexOf(": ") + 2));
        }
        return result;
    }

    @Test
    public void consoleCheckPrintsEveryApplicableRuleAndTheSummary() throws Exception {
        // runProgram works from the project root, so the shipped settings file decides which nine
        // rules run.
        ChildJvm run = ChildJvm.runProgram("-console", "-system");

        assertEquals(0, run.exitCode);
        assertEquals(Arrays.asList("Hardware", "Operating system", "CPU speed", "Number of CPUs",
                "Physical memory", "Free disk space", "Administrator rights", "PostgreSQL", "Network"),
                titles(run.output));
        assertTrue(run.output, run.output.contains("Recommended value:      2.00 GHz"));
        // Failed blocks are counted to check that the summary's failed count and the final verdict
        // agree with what was printed. Warnings do not turn the verdict to failed.
        int failed = 0;
        for (String block : blocks(run.output)) {
            if (block.startsWith("Failed")) failed++;
        }
        Matcher summary = SUMMARY.matcher(run.output);
        assertTrue(run.output, summary.find());
        // 9 is the number of titles listed above, so each printed block appears in exactly one of
        // the three counts.
        assertEquals(9, Integer.parseInt(summary.group(1)) + Integer.parseInt(summary.group(2))
                + Integer.parseInt(summary.group(3)));
        assertEquals(failed, Integer.parseInt(summary.group(2)));
        assertTrue(run.output.trim().endsWith(failed == 0
                ? "The prerequisite check has passed." : "The prerequisite check has failed."));
        assertFalse(run.output.contains("Undefined resource"));
    }

    @Test
    public void badArgumentsPrintTheUsage() throws Exception {
        // Covers an unknown option, -console with nothing else, and a language outside en and de.
        // Each must print the usage and run no check.
        String[][] calls = {
            {"-console", "-foo"},
            {"-console"},
            {"-console", "-system", "-lang", "fr"},
        };
        for (String[] args : calls) {
            ChildJvm run = ChildJvm.runProgram(args);
            assertTrue(run.output, run.output.startsWith("Invalid parameters."));
            assertTrue(run.output.contains("    -lang [en|de] "));
            assertTrue(blocks(run.output).isEmpty());
        }
    }

    @Test
    public void germanPrintsEveryTextInGerman() throws Exception {
        ChildJvm run = ChildJvm.runProgram("-console", "-system", "-lang", "de");

        assertTrue(run.output, run.output.contains("Betriebssystem: Anforderung nicht erf"));
        // The German locale prints a decimal comma, as in 2,00 GHz.
        assertTrue(run.output.contains("Empfohlener Wert:       2,00 GHz"));
        assertTrue(run.output.contains("Netzwerk erforderlich:  Ja"));
        // \R accepts any line break after the German summary.
        assertTrue(run.output.matches("(?s).*\\d+ erf.+llt, \\d+ fehlgeschlagen, \\d+ Warnungen\\R.*"));
        assertTrue(run.output.contains("Die Voraussetzungspr"));
        // No English status words and no English "requirement" text may remain, so no text falls
        // back to the English bundle.
        assertTrue(blocks(run.output).isEmpty());
        assertFalse(run.output.contains("requirement"));
        assertFalse(run.output.contains("Undefined resource"));
    }

    @Test
    public void settingsBesideTheJarWinOverTheWorkingDirectory() throws Exception {
        // Each folder gets its own DSPrerequisite.ini with different rules, so the printed titles
        // show which file was read.
        File installed = temp.newFolder("installed");
        File work = temp.newFolder("work");
        ChildJvm.write(installed, "DSPrerequisite.ini", "[DS-License #Linux]\nAdministratorRole = true\n");
        ChildJvm.write(work, "DSPrerequisite.ini", "[DS-License #Linux]\nCPUNumber = 1\n[DS-Client #Linux]\nNetwork = true\n");
        String main = "ds.prerequisite.DSPrerequisite";

        // A class path entry for a jar inside installed, which need not exist, makes the program
        // read installed/DSPrerequisite.ini. Only its single rule, Administrator rights, runs,
        // even though work is the working directory.
        String besideJar = ChildJvm.CLASSES + File.pathSeparator + new File(installed, "DSPrerequisite.jar");
        ChildJvm run = ChildJvm.run(work, besideJar, null, main, "-console", "-license");
        assertEquals(Arrays.asList("Administrator rights"), titles(run.output));

        // Without that jar entry, the settings in the working directory are used. Only the
        // DS-License section applies to -license, so the DS-Client line there has no effect.
        run = ChildJvm.run(work, ChildJvm.CLASSES, null, main, "-console", "-license");
        assertEquals(Arrays.asList("Passed: Number of CPUs"), blocks(run.output));
    }

    /** Puts a command named name that prints text into dir. */
    private static void fakeCommand(File dir, String name, String text) throws Exception {
        // The quoted heredoc prints text verbatim, with no shell expansion. Text must end with a
        // newline, or END lands on its last line and the heredoc never closes. Needs /bin/sh.
        File script = ChildJvm.write(dir, name, "#!/bin/sh\ncat <<'END'\n" + text + "END\n");
        assertTrue(script.setExecutable(true));
    }

    @Test
    public void rulesReadTheirValuesFromTheCommands() throws Exception {
        File bin = temp.newFolder("bin");
        // uname reports x86_64, which the Hardware rule shows as x64.
        fakeCommand(bin, "uname", "x86_64\n");
        fakeCommand(bin, "psql", "psql (PostgreSQL) 9.1.3\n");
        // a wrapped file system name, a tmpfs to skip and no volume that holds both 1.5 GB
        fakeCommand(bin, "df", "Filesystem 1K-blocks Used Available Use% Mounted on\n"
                + "/dev/mapper/a-very-long-volume-name\n"
                + "  10000000 9000000 1000000 90% /\n"
                + "tmpfs 4000000 0 4000000 0% /dev/shm\n"
                + "/dev/sdb1 5000000 3000000 1600000 66% /data\n");
        // The leading comment spans two lines and is skipped. "ppc : X64" lists two allowed
        // values, which are printed as "x64, ppc". Each Library entry is an architecture and a
        // file name joined by a dot.
        ChildJvm.write(bin, "DSPrerequisite.ini", "/* rules with values\n   read from commands */\n"
                + "[DS-System #Linux]\nHardware = ppc : X64\nFreeDiskSpace = 1.5\nPostgreSQL = 8.4 - 9.2\n"
                + "Library_x64 = x86.os-release:x64.libmissing.so\n"
                + "[DS-Billing #Linux]\nHardware = x86\nPostgreSQL = 9.0\nFreeDiskSpace = 2\n");
        String main = "ds.prerequisite.DSPrerequisite";

        // bin is both the working directory, so its settings file is read, and the PATH prefix, so
        // the fake commands are run.
        ChildJvm run = ChildJvm.run(bin, ChildJvm.CLASSES, bin.getPath(), main, "-console", "-system");
        // Only rules named in the section run. Free disk space passes because /data has 1600000 KB
        // / 1048576 = 1.53 GB, which reaches 1.5. The root volume has 1000000 KB = 0.95 GB, and
        // tmpfs is not listed.
        assertEquals(Arrays.asList("Passed: Hardware", "Passed: Free disk space", "Passed: PostgreSQL",
                "Failed: Libraries"), blocks(run.output));
        assertTrue(run.output, run.output.contains("Required values:        x64, ppc"));
        assertTrue(run.output.contains("Required value:               1.50 GB\n"
                + "         Current values:         /     0.95 GB\n"
                + "                                 /data 1.53 GB\n"));
        // psql's 9.1.3 is cut to 9.1, which lies within 8.4 - 9.2.
        assertTrue(run.output.contains("Required value:         8.4 - 9.2\n"
                + "         Current value:          9.1\n"));
        assertTrue(run.output.contains("Required value:         os-release ( x86 )\n"
                + "         Current value:          /usr/lib/os-release\n"));
        assertTrue(run.output.contains("Required value:         libmissing.so ( x64 )\n"
                + "         Current value:          N/A\n"));
        // Three passes and the failed library give the counts.
        assertTrue(run.output.contains("3 passed, 1 failed, 0 warnings"));

        run = ChildJvm.run(bin, ChildJvm.CLASSES, bin.getPath(), main, "-console", "-billing");
        // The x86 requirement fails against x64. The 2 GB requirement fails because the largest
        // volume has 1.53 GB. PostgreSQL 9.0 against 9.1 gives a Warning rather than a failure.
        assertEquals(Arrays.asList("Failed: Hardware", "Failed: Free disk space", "Warning: PostgreSQL"),
                blocks(run.output));
        assertTrue(run.output.contains("Current value:          x64\n"));
        assertTrue(run.output.contains("Required value:         9.0\n"));

        // Empty psql output is reported as not installed.
        fakeCommand(bin, "psql", "");
        run = ChildJvm.run(bin, ChildJvm.CLASSES, bin.getPath(), main, "-console", "-billing");
        assertTrue(run.output.contains("PostgreSQL: not installed\n"));
    }
}
