package ds.prerequisite.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunChecksListener implements ActionListener
{
    RunChecksListener(PrerequisitePanel owner)
    {
        this.owner = owner;
    }

    /**
     * Only shows the owner panel's details; the checks are not started here.
     */
    public final void actionPerformed(ActionEvent e)
    {
        owner.showDetails();
    }

    private final PrerequisitePanel owner;
}
