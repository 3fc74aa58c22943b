package ds.prerequisite.gui;

import ds.prerequisite.DSPrerequisite;

import javax.swing.JButton;

/**
 * Opens the check window as the program does, waits for the checks and presses Close. Exits with
 * 3 if the program is still running 10 s later.
 */
public final class ClickCloseMain {
    public static void main(String[] args) throws Exception {
        DSPrerequisite.main(new String[] {"-system"});
        PrerequisiteFrame frame = WindowDriver.checkWindow();
        PrerequisitePanel panel = WindowDriver.find(frame.getContentPane(), PrerequisitePanel.class, null);
        panel.getCheckResult();
        JButton close = WindowDriver.find(panel, JButton.class, "Close");
        WindowDriver.clickLater(close);
        Thread.sleep(10000);
        System.exit(3);
    }
}
