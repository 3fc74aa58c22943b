package ds.prerequisite.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * A table list selection listener. When user changes the row selection, this listener
 * could update the detail button status(enabled/disabled) accordingly.
 *
 */
final class DetailButtonListener implements ListSelectionListener {
    /**
     * The owner panel of this listener.
     */
    private final PrerequisitePanel owner;

    /**
     * Create a list selection listener which could enable/disable the detail button accordingly.
     *
     * @param owner the owner panel of this listener.
     */
    DetailButtonListener(final PrerequisitePanel owner) {
        super();
        this.owner = owner;
    }

    /**
     * <p>
     * An overriding method implementing {@link ListSelectionListener}.
     * Update the detail button status(enabled/disabled) corresponding to current row selection.
     *
     * @param lse the list selection event.
     */
    public void valueChanged(ListSelectionEvent lse) {
        // Enabled exactly while a row is selected. This runs on every selection change, including
        // a selection lost when rows are cleared, so the detail button never points at a missing
        // row.
        owner.detailButton.setEnabled(owner.table.getSelectedRow() >= 0);
    }
}
