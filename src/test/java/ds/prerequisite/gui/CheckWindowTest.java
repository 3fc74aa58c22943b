/*
 * Drives the Swing check window and the panel an installer embeds, in this JVM. WindowDriver finds
 * components and runs actions on the event thread. Most tests open the window through
 * DSPrerequisite.main and call getCheckResult before reading the table, summary label and progress
 * bar, relying on it to return only once the run has finished. Pressing Close is tested in a child
 * JVM through ClickCloseMain, because it ends the program. closeWindows disposes every window
 * after each test, so later window lookups do not find one left over.
 */
package ds.prerequisite.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ds.prerequisite.ChildJvm;
import ds.prerequisite.DSPrerequisite;
import ds.prerequisite.DSPrerequisiteCheck;
import ds.prerequisite.ProductType;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.After;
import org.junit.Test;

/**
 * The check window as DSPrerequisite opens it, and the panel an installer embeds. Needs a display
 * (xvfb-run).
 */
public class CheckWindowTest {
    /**
     * The number of DS-System rules. It matches the nine titles the console test expects.
     */
    private static final int SYSTEM_RULES = 9;

    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * main returns after opening the frame, so the panel can be found right away. Its rows may
     * still be filling.
     */
    private static PrerequisitePanel openWindow(String... args) {
        DSPrerequisite.main(args);
        PrerequisiteFrame frame = WindowDriver.checkWindow();
        return WindowDriver.find(frame.getContentPane(), PrerequisitePanel.class, null);
    }

    private static int countStatus(final JTable table, final String status) throws Exception {
        // The table is read on the event thread so these reads do not race the Swing updates.
        // Column 3 holds the status text.
        return WindowDriver.onEventThread(new Callable<Integer>() {
            public Integer call() {
                int count = 0;
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (status.equals(table.getValueAt(row, 3))) count++;
                }
                return count;
            }
        });
    }

    /** Checks one finished run of DS-System: a row per rule, a result that follows the failures. */
    private static void assertFinishedRun(PrerequisitePanel panel, int result) throws Exception {
        assertEquals(SYSTEM_RULES, panel.table.getRowCount());
        int failed = countStatus(panel.table, "Failed");
        int passed = countStatus(panel.table, "Passed");
        int warnings = countStatus(panel.table, "Warning");
        // Every row must carry one of the three statuses.
        assertEquals(SYSTEM_RULES, failed + passed + warnings);
        // The result is 1 when no row failed and 0 otherwise.
        assertEquals(failed == 0 ? 1 : 0, result);
        // The summary is the first JLabel under the panel, so a label added before it would break
        // this lookup.
        JLabel summary = WindowDriver.find(panel, JLabel.class, null);
        assertEquals(passed + " passed, " + failed + " failed, " + warnings + " warnings", summary.getText());
        JProgressBar progress = WindowDriver.find(panel, JProgressBar.class, null);
        // The progress bar ends at one step per rule.
        assertEquals(SYSTEM_RULES, progress.getValue());
    }

    @Test
    public void windowRunsTheChecksOfTheProduct() throws Exception {
        PrerequisitePanel panel = openWindow("-system");

        int result = panel.getCheckResult();

        assertEquals("DS-System Prerequisite Check", WindowDriver.checkWindow().getTitle());
        // Column 1 holds the title. Rows follow the rule order, from Hardware to Network.
        assertEquals("Hardware", panel.table.getValueAt(0, 1));
        assertEquals("Network", panel.table.getValueAt(SYSTEM_RULES - 1, 1));
        assertFinishedRun(panel, result);
        // Outside install mode the Close button is shown.
        assertTrue(WindowDriver.find(panel, JButton.class, "Close").isVisible());
    }

    @Test
    public void detailsShowTheDescriptionOfTheSelectedRule() throws Exception {
        final PrerequisitePanel panel = openWindow("-system");
        panel.getCheckResult();
        final JButton details = WindowDriver.find(panel, JButton.class, "Details");
        // Details stays disabled until a row is selected.
        assertFalse(details.isEnabled());

        WindowDriver.onEventThread(new Callable<Object>() {
            public Object call() {
                // Selects the second row, Operating system, on the event thread.
                panel.table.setRowSelectionInterval(1, 1);
                return null;
            }
        });
        assertTrue(details.isEnabled());
        // clickLater is used because the dialog is modal: doClick would not return until the
        // dialog closed. waitForWindow then polls for the dialog.
        WindowDriver.clickLater(details);
        MessageDialog dialog = WindowDriver.waitForWindow(MessageDialog.class);
        assertTrue(dialog.isModal());
        assertEquals("Details: Operating system", dialog.getTitle());
        // the content pane holds OK, the icon and the message
        String text = ((JLabel) dialog.getContentPane().getComponent(2)).getText();
        // The message is HTML and holds the rule's English description.
        assertTrue(text, text.startsWith("<html>") && text.contains("Operating system: requirement"));
        WindowDriver.find(dialog.getContentPane(), JButton.class, "OK").doClick();
        // OK disposes the dialog, not just hides it.
        assertFalse(dialog.isDisplayable());

        // A release with click count 2, dispatched through invokeLater so the modal dialog it
        // opens cannot block the test. The title still names the selected row, Operating system,
        // not the row under the point.
        final MouseEvent doubleClick = new MouseEvent(panel.table, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.table.dispatchEvent(doubleClick);
            }
        });
        dialog = WindowDriver.waitForWindow(MessageDialog.class);
        assertEquals("Details: Operating system", dialog.getTitle());
    }

    @Test
    public void rerunClearsTheTableAndRunsAllChecksAgain() throws Exception {
        PrerequisitePanel panel = openWindow("-system", "-install");
        panel.getCheckResult();
        final AtomicInteger deleted = new AtomicInteger();
        // Counts the DELETE events fired while the rerun runs.
        panel.table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.DELETE) deleted.incrementAndGet();
            }
        });
        final JButton rerun = WindowDriver.find(panel, JButton.class, "Rerun");

        WindowDriver.onEventThread(new Callable<Object>() {
            public Object call() {
                // Clicked on the event thread. The button is disabled at once, before the rerun
                // finishes.
                rerun.doClick();
                return null;
            }
        });
        assertFalse(rerun.isEnabled());
        int result = panel.getCheckResult();

        // The rerun clears all old rows in a single DELETE event, then fills the table again from
        // scratch.
        assertEquals(1, deleted.get());
        assertFinishedRun(panel, result);
        assertTrue(rerun.isEnabled());
    }

    @Test
    public void closeEndsTheProgramAndInstallModeHidesIt() throws Exception {
        // Exit code 0 shows that Close ended the program before ClickCloseMain's own exit 3, which
        // comes 10 s later.
        ChildJvm run = ChildJvm.run(new File("."), ChildJvm.CLASSES, null, "ds.prerequisite.gui.ClickCloseMain");
        assertEquals(run.output, 0, run.exitCode);

        PrerequisitePanel panel = openWindow("-system", "-install");
        // Install mode hides Close. The run is awaited before the test ends and closeWindows
        // disposes the window.
        assertFalse(WindowDriver.find(panel, JButton.class, "Close").isVisible());
        panel.getCheckResult();
    }

    @Test
    public void badArgumentsShowTheUsageInADialog() throws Exception {
        // main runs on its own thread so the test can find and answer the usage dialog while main
        // is still inside it. "-lang" with no value is the bad argument.
        Thread program = new Thread(new Runnable() {
            public void run() {
                DSPrerequisite.main(new String[] {"-system", "-lang"});
            }
        });
        program.start();

        JDialog dialog = WindowDriver.waitForWindow(JDialog.class);
        JOptionPane pane = WindowDriver.find(dialog.getContentPane(), JOptionPane.class, null);
        assertTrue(pane.getMessage().toString().startsWith("Invalid parameters."));
        WindowDriver.find(pane, JButton.class, "OK").doClick();
        // After OK, main must return within 10 s.
        program.join(10000);
        assertFalse(program.isAlive());
    }

    @Test
    public void installerEmbedsThePanelOrTheConsoleCheck() throws Exception {
        // With console false, the check is the panel itself. Close is hidden because an installer
        // hosts it, and the run starts only when start is called.
        DSPrerequisiteCheck check = DSPrerequisite.getDSPrerequisiteCheck(ProductType.TYPE_SYSTEM, "en", false);
        assertTrue(check instanceof PrerequisitePanel);
        assertSame(check, check.getPanel());
        assertFalse(WindowDriver.find(check.getPanel(), JButton.class, "Close").isVisible());
        JFrame installer = new JFrame("Installer");
        installer.getContentPane().add(check.getPanel());
        installer.pack();
        installer.setVisible(true);
        check.start();
        assertFinishedRun((PrerequisitePanel) check, check.getCheckResult());

        // The console variant has no panel and prints to System.out. Output is captured here and
        // restored in finally, even if an assertion fails.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            check = DSPrerequisite.getDSPrerequisiteCheck(ProductType.TYPE_SYSTEM, null, true);
            assertNull(check.getPanel());
            check.start();
            int result = check.getCheckResult();
            // The result agrees with the printed verdict: 1 when it passed, 0 otherwise.
            assertEquals(printed.toString().contains("The prerequisite check has passed.") ? 1 : 0, result);
        } finally {
            System.setOut(stdout);
        }
    }
}
