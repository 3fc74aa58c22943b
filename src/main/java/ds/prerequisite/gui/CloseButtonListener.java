/*
 * Action handler for the dialog's OK button; it delegates to MessageDialog.closeDialog, which
 * hides and then disposes the dialog given at construction.
 */
package ds.prerequisite.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener
{
    /**
     * Creates a new instance of CloseButtonListener
     */
    CloseButtonListener(MessageDialog dialog) {
	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e)
    {
	MessageDialog.closeDialog(dialog, e);
    }

    private final MessageDialog dialog;
}
