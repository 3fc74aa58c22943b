/*
 * Exit button handler: records a result of 0 and the cancelled flag on the owning panel, then
 * terminates the JVM with status 0.
 */
package ds.prerequisite.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener
{
    /**
     * Creates a new ExitListener object.
     */
    ExitListener(PrerequisitePanel owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        owner.result = 0;
        owner.cancelled = true;
        System.exit(0);
    }

    private final PrerequisitePanel owner;
}
