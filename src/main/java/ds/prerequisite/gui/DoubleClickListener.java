/*
 * Opens the owning panel's details when the left mouse button is released after a double click;
 * other clicks are ignored.
 */
package ds.prerequisite.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter
{
    DoubleClickListener(PrerequisitePanel owner)
    {
	this.owner = owner;
    }

    public final void mouseReleased(MouseEvent e)
    {
	if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
	    owner.showDetails();
	}
    }

    private final PrerequisitePanel owner;
}
