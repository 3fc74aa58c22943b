/*
 * Calls start on the owning panel each time the associated button is activated.
 */
package ds.prerequisite.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartChecksListener implements ActionListener
{
    StartChecksListener(PrerequisitePanel owner)
    {
	this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
	owner.start();
    }

    private final PrerequisitePanel owner;
}
