package ds.prerequisite.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowDetailsListener implements ActionListener
{
    ShowDetailsListener(PrerequisitePanel owner)
    {
        this.owner = owner;
    }

    /**
     * Shows the owner panel's details for the selected row.
     */
    public final void actionPerformed(ActionEvent e)
    {
        owner.showDetails();
    }

    private final PrerequisitePanel owner;
}
