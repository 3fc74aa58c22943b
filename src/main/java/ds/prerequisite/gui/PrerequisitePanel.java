package ds.prerequisite.gui;

import ds.errmsg.Messages;
import ds.prerequisite.DSPrerequisiteCheck;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniEntry;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * Creates summary UI panel for checking prerequisites.
 *
 */
public final class PrerequisitePanel
        extends JPanel implements DSPrerequisiteCheck, CheckReporter {


    /**
     * Recorded required result.
     */
    int result = 0;

    /**
     * Flag to mark cancelled.
     */
    boolean cancelled = false;

    /**
     * Flag to mark finished.
     */
    private volatile boolean finished = false;


    /**
     * Product type.
     */
    private ProductType productType;

    /**
     * The model of the requirements list.
     */
    private ResultTableModel tableModel = new ResultTableModel();


    // GUI components.

    /**
     * "Close" button.
     */
    private JButton closeButton;

    /**
     * "Details" button.
     */
    JButton detailButton;

    /**
     * "Rerun" button.
     */
    private JButton rerunButton;

    /**
     * Table panel.
     */
    private JPanel tablePanel = new JPanel();

    /**
     * Scroll bar pane.
     */
    private JScrollPane scrollPane;

    /**
     * Prerequisite check summary message.
     */
    private JLabel statusLabel = new JLabel();

    /**
     * Prerequisite check summary table.
     */
    JTable table;

    /**
     * Progress bar.
     */
    private JProgressBar progressBar = new JProgressBar();


    /**
     * <p>
     * Conctruct panel instance.
     *
     * @param pt        product type the prerequisite rule for.
     * @param hideClose if true, the "Close" button will not be displayed.
     *                  Otherwise, the button will be displayed.
     */
    public PrerequisitePanel(ProductType pt, boolean hideClose) {
        super();

        scrollPane = new JScrollPane();
        table = new JTable();

        rerunButton = new JButton();
        closeButton = new JButton();
        detailButton = new JButton();

        // JPanel starts with a FlowLayout, so this first call gets through the setLayout override
        // below; every later call is ignored once the GridBagLayout is in place.
        setLayout(new GridBagLayout());

        // Add the status area:
        tablePanel.setBorder(
                BorderFactory.createTitledBorder(
                        Messages.getString("DSPrerequisitePanel.title")));
        tablePanel.setLayout(new GridBagLayout());

        statusLabel.setText(Messages.getString("DSPrerequisitePanel.verify.done"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        tablePanel.add(statusLabel, gridBagConstraints);

        // Add progress bar.
        progressBar.setPreferredSize(new Dimension(200, 15));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 5, 3, 5);
        tablePanel.add(progressBar, gridBagConstraints2);

        // Sets the initial size of the table area: 500 by 300 pixels before any window resizing.
        scrollPane.setPreferredSize(new Dimension(500, 300));

        // Build up requirement table.
        table.setModel(tableModel);
        // The last column absorbs any width change, so the fixed icon column and the preferred
        // widths below keep their values.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.addMouseListener(new DoubleClickListener(this));

        scrollPane.setViewportView(table);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        // The scroll pane is the only row here with weighty 1.0, so the status label and the
        // progress bar keep their height and the table takes all extra space.
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new Insets(0, 5, 3, 5);
        tablePanel.add(scrollPane, gridBagConstraints1);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        // Spans the three button columns (0, 1 and 2) so the table panel is as wide as the whole
        // button row.
        gridBagConstraints3.gridwidth = 3;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        gridBagConstraints3.insets = new Insets(0, 0, 3, 0);
        add(tablePanel, gridBagConstraints3);

        // Add the buttons.
        rerunButton.setIcon(
                new ImageIcon(this.getClass().getResource("/ds/prerequisite/icon/button_refresh.png")));
        rerunButton.setText(Messages.getString("button.rerun"));
        rerunButton.setMargin(new Insets(2, 4, 2, 4));
        rerunButton.addActionListener(new StartChecksListener(this));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        add(rerunButton, gridBagConstraints4);

        closeButton.setIcon(
                new ImageIcon(this.getClass().getResource("/ds/prerequisite/icon/button_cancel.png")));
        closeButton.setText(Messages.getString("button.close"));
        closeButton.setMargin(new Insets(2, 4, 2, 4));
        closeButton.addActionListener(new ExitListener(this));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        // Close sits in column 2. The detail button in column 1 has weightx 1.0 and a west anchor,
        // which pushes Close to the right edge.
        gridBagConstraints5.gridx = 2;
        gridBagConstraints5.gridy = 1;
        add(closeButton, gridBagConstraints5);

        detailButton.setIcon(new ImageIcon(this.getClass().getResource("/ds/prerequisite/icon/button_detail.png")));
        detailButton.setText(Messages.getString("button.detail"));
        detailButton.setMargin(new Insets(2, 4, 2, 4));
        detailButton.addActionListener(new ShowDetailsListener(this));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new Insets(0, 5, 0, 5);
        add(detailButton, gridBagConstraints6);

        // VerifyThread reads this through getProductType, so it must be set before start() is
        // called.
        this.productType = pt;

        // Setup up components.
        table.setRowHeight(24);
        // Column 0 holds only the status icon. Equal min, max and preferred widths of 20 pixels
        // keep it from being resized. These indices rely on the model defining four columns.
        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(0).setMaxWidth(20);
        table.getColumnModel().getColumn(0).setMinWidth(20);
        table.getColumnModel().getColumn(1).setPreferredWidth(180);
        table.getColumnModel().getColumn(2).setPreferredWidth(150);
        table.getColumnModel().getColumn(3).setPreferredWidth(70);

        // This range of 0 to 100 only lasts until the first addItem, which sets the maximum to the
        // number of rows.
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);

        // With single selection, getSelectedRow names the one entry that showDetails opens.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        if (hideClose) {
            this.closeButton.setVisible(false);
        }

        ((TitledBorder) tablePanel.getBorder()).setTitle(
                Messages.formatOne("DSPrerequisitePanel.title", pt.getProductName()));

        IniEntry.applyMnemonics(this);

        table.getSelectionModel().addListSelectionListener(new DetailButtonListener(this));
    }


    /**
     * <p>
     * Start the check process.
     */
    public final void start() {
        // Clear the table
        this.tableModel.clearRows();

        // Clear progress bar.
        progressBar.setValue(0);

        // Clear the status message.
        statusLabel.setText(
                Messages.getString("DSPrerequisitePanel.verifying"));

        // Disable the buttons.
        rerunButton.setEnabled(false);
        // Both buttons stay disabled for the whole run; only markFinished enables them again.
        detailButton.setEnabled(false);

        // Start the verification thread:
        finished = false;
        // finished is reset before the thread starts, so getCheckResult waits for this run's
        // markFinished and not an earlier one. Passing false asks VerifyThread for non-verbose
        // descriptions.
        new VerifyThread(this, false).start();
    }


    /**
     * <p>
     * Get the product type the prerequisite check for.
     *
     * @return the product type the prerequisite check for.
     */
    public final ProductType getProductType() {
        return this.productType;
    }


    /**
     * <p>
     * Called to set the final status of all checks.
     */
    public final void markFinished() {

        // Rows still at status 0 (left waiting by a cancel) are counted in none of these totals.
        int passed = 0;
        int warnings = 0;
        int failed = 0;

        for (int i = 0; i < this.tableModel.getRowCount(); i++) {
            CheckEntry next = this.tableModel.getRow(i);

            // Status codes: 1 passed, 2 warning, 3 failed.
            switch (next.status) {
                case 1:
                    passed++;
                    break;
                case 2:
                    warnings++;
                    break;
                case 3:
                    failed++;
                default: // Do nothing.
            }
        }

        // Build the message.
        String message =
                Messages.formatThree("DSPrerequisitePanel.verify.done",
                        String.valueOf(passed), String.valueOf(failed), String.valueOf(warnings));

        // Set the message.
        statusLabel.setText(message);

        // Enable rerun button.
        rerunButton.setEnabled(true);

        // Set icon status of detail button.
        detailButton.setEnabled(table.getSelectedRow() >= 0);

        // Only failures decide the overall result; warnings do not. For example, 5 passed, 2
        // warnings and 0 failed gives 1. An empty table also gives 1.
        if (failed == 0) {
            // Set the total status to passed.
            this.result = 1;
        } else {
            //Set the total status failed
            this.result = 0;
        }

        // Set flag to finished.
        this.finished = true;
    }


    /**
     * <p>
     * Called to get final result code.
     *
     * @return the final result code.
     */
    public final int getCheckResult() {
        // Wait until finished.
        while (!this.finished) {
            // Blocks the calling thread, polling every 100 ms until markFinished runs. An
            // interrupt is swallowed and waiting continues. If called before any start(), it waits
            // until a run completes.
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        return this.result;
    }


    /**
     * <p>
     * Display detailed info of the selected requirement item.
     */
    void showDetails() {
        // Get the selected row.
        int row = this.table.getSelectedRow();

        // With no selection there is nothing to show, and no dialog is opened.
        if (row < 0) {
            // No rows selected.
            return;
        }

        CheckEntry entry = this.tableModel.getRow(row);

        // Determine the icon type.
        int icon = MessageDialog.INFO;

        // Passed rows and rows still waiting (status 0) both use the info icon.
        switch (entry.status) {
            case 1:
                icon = MessageDialog.INFO;
                break;

            case 2:
                icon = MessageDialog.WARNING;
                break;

            case 3:
                icon = MessageDialog.ERROR;
                break;
        }

        MessageDialog detailMsgDlg;
        Window parent = SwingUtilities.getWindowAncestor(this);
        // The dialog needs a Dialog or Frame owner. Any ancestor that is not a Dialog goes to the
        // Frame branch, and a null ancestor is passed as a null Frame.
        if (parent instanceof Dialog) {
            detailMsgDlg = new MessageDialog((Dialog) parent, icon, entry.message);
        } else { // parent instanceof Frame
            detailMsgDlg = new MessageDialog((Frame) parent, icon, entry.message);
        }

        detailMsgDlg.setLocationRelativeTo(parent);
        // The dialog title uses the row title, while its body is the message that reportResult
        // stored.
        detailMsgDlg.setTitle(Messages.formatOne("details.msg.title", entry.title));
        detailMsgDlg.setVisible(true);
    }


    /**
     * <p>
     * Add an item into the check list.
     *
     * @param title the item to be added.
     */
    public final void addItem(String title) {
        CheckEntry entry = new CheckEntry();

        // Status 0 means waiting.
        entry.status = 0;
        // Status 0 shows no icon and an empty status cell until reportResult fills the row in.
        entry.title = title;

        // Add to the model
        this.tableModel.addRow(entry);

        // Config the progress bar.
        progressBar.setMaximum(this.tableModel.getRowCount());
        // The maximum equals the row count. For example, with 10 rules, reportResult for index 9
        // sets the value to 10, which fills the bar.
        progressBar.setValue(0);
    }


    /**
     * <p>
     * Report certain item verification result.
     *
     * @param index   item index.
     * @param status  item status.
     * @param message item description.
     * @param detail  item current value.
     */
    public final void reportResult(int index, int status, String message, String detail) {
        // index must be a row already added through addItem; getRow returns null for an index at
        // or past the row count.
        CheckEntry entry = this.tableModel.getRow(index);

        // The entry is changed in place, and the update event below makes the table repaint that
        // row.
        entry.status = status;
        // message holds the rule's description and is shown by showDetails; detail holds the
        // current value and is shown in column 2.
        entry.message = message;
        entry.detail = detail;

        // Notify the table model to refresh the row.
        this.tableModel.fireTableRowsUpdated(index, index);

        // Update progress bar.
        progressBar.setValue(index + 1);
    }


    /**
     * <p>
     * Get the value of <code>cancelled</code>.
     *
     * @return the value of <code>cancelled</code>.
     */
    public final boolean isCancelled() {
        // VerifyThread reads true as a cancel request: it stops before the next check and still
        // calls markFinished.
        return this.cancelled;
    }

    // Overrides parent class methods.


    /**
     * <p>
     * Override <code>setLayout</code> method to ignore changes once a GridBagLayout is set.
     *
     * @param l the new layout manager.
     */
    public final void setLayout(LayoutManager l) {
        // Once a GridBagLayout is set, every later layout change is dropped and the constraints
        // added in the constructor stay valid.
        if (!(getLayout() instanceof GridBagLayout)) {
            super.setLayout(l);
        }
    }


    /**
     * <p>
     * Get current panel.
     *
     * @return current panel.
     */
    public final JPanel getPanel() {
        return this;
    }

}
