package ds.prerequisite;

import javax.swing.JPanel;

/**
 * API for DS prerequisite check
 */
public interface DSPrerequisiteCheck {
    /**
     * Starts the checks; the outcome is read through getCheckResult.
     */
    public void start();

    /**
     * Returns the panel showing the checks. For
     * ConsoleCheck, the panel is null.
     */
    public JPanel getPanel();

    /**
     * Returns: 1 (ok), 0 (error)
     */
    public int getCheckResult();
}
