package ds.prerequisite.gui;

import ds.errmsg.Messages;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * <p>
 * Table model for checking result. It provides methods for adding and clearing rows.
 * It contains information for displaying. It contains four columns:&lt;p/&gt;
 * 1. An icon which indicates the status of the check item.&lt;br/&gt;
 * 2. Name of the check item.&lt;br/&gt;
 * 3. Current value of the check item.&lt;br/&gt;
 * 4. Status of the check item.(Passed/Failed/Warning)&lt;br/&gt;
 */
public final class ResultTableModel
        extends AbstractTableModel {
    /**
     * Rows of check items. Initially it's empty.
     */
    private ArrayList rows = new ArrayList(0);

    /**
     * Row count. Initially it's 0.
     */
    private int rowCount = 0;

    /**
     * Column names.
     */
    private static String[] columnNames = {" ",
            Messages.getString("DSPrerequisitePanel.table.title.rule"),
            Messages.getString("DSPrerequisitePanel.table.title.value"),
            Messages.getString("DSPrerequisitePanel.table.title.status")};

    /**
     * Icon image which indicates a success result.
     */
    private ImageIcon successIcon =
            new ImageIcon(this.getClass().getResource("/ds/prerequisite/icon/icon_success.png"));

    /**
     * Icon image which indicates a fail result.
     */
    private ImageIcon failedIcon =
            new ImageIcon(this.getClass().getResource("/ds/prerequisite/icon/icon_failed.png"));

    /**
     * Icon image which indicates a warning result.
     */
    private ImageIcon warningIcon =
            new ImageIcon(this.getClass().getResource("/ds/prerequisite/icon/icon_warning.png"));

    /**
     * Table column class Array. Identify the icon class and String class.
     */
    private Class[] columnClasses = {ImageIcon.class, String.class, String.class, String.class};

    /**
     * <p>
     * Get a check entry at certain position. If the row index exceeds, return null.
     *
     * @param row row index.
     * @return a check entry at certain position.
     */
    public final CheckEntry getRow(int row) {
        // Only the upper bound is checked. A negative row reaches ArrayList.get, which throws
        // IndexOutOfBoundsException.
        if (row >= this.rowCount) {
            return null;
        } else {
            // rowCount always equals rows.size(), because only addRow and clearRows change either
            // one, and they change both.
            return (CheckEntry) this.rows.get(row);
        }
    }

    /**
     * <p>
     * Add an entry to this table model.
     *
     * @param entry entry to add.
     */
    public final void addRow(final CheckEntry entry) {
        this.rows.add(entry);
        // The count is raised before the event, so the event names the new last row. For example,
        // the third add fires rows 2 to 2.
        this.rowCount++;
        this.fireTableRowsInserted(this.rowCount - 1, this.rowCount - 1);
    }

    /**
     * <p>
     * Clear all rows.
     */
    public final void clearRows() {
        this.rows.clear();
        int oldRowCount = this.rowCount;
        // The list is emptied and the count reset before the event, so listeners that query the
        // model during it see zero rows. An empty table fires no event.
        this.rowCount = 0;
        if (oldRowCount > 0) this.fireTableRowsDeleted(0, oldRowCount - 1);
    }

    /**
     * <p>
     * Returns the number of records managed by the data source object.
     * A JTable uses this method to determine how many rows it should display.
     * </p>
     *
     * @return the number of rows in the model.
     */
    public final int getRowCount() {
        return this.rowCount;
    }

    /**
     * <p>
     * Returns the name of the column at <code>columnIndex</code>. This is used to initialize the
     * table's column header name. Note: this name does not need to be unique; two columns in a
     * table can have the same name.
     * </p>
     *
     * @param columnIndex the index of the column.
     * @return the name of the column.
     */
    public final String getColumnName(int columnIndex) {
        // An index past the last column gets a blank header instead of an exception. A negative
        // index still throws ArrayIndexOutOfBoundsException.
        if (columnIndex < this.getColumnCount()) {
            return this.columnNames[columnIndex];
        } else {
            return " ";
        }

    }

    /**
     * <p>
     * Returns the number of columns in the model. A JTable uses this method to determine how many
     * columns it should create and display by default.
     * </p>
     *
     * @return the number of columns in the model.
     */
    public final int getColumnCount() {
        // Always four. The panel sets widths for columns 0 to 3 and depends on this count.
        return this.columnNames.length;
    }

    /**
     * <p>
     * Returns the value for the cell at <code>columnIndex</code> and <code>rowIndex</code>.
     * </p>
     *
     * @param rowIndex    the row whose value is to be queried.
     * @param columnIndex the column whose value is to be queried.
     * @return the value Object at the specified cell.
     */
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Preconditions.
        if (rowIndex > this.rowCount || columnIndex < 0 || columnIndex >= this.getColumnCount()) {
            return null;
        }

        // Entries are the same mutable objects that reportResult updates, so each read shows the
        // latest status.
        CheckEntry entry = (CheckEntry) this.rows.get(rowIndex);

        // Status codes: 0 waiting, 1 passed, 2 warning, 3 failed.
        switch (columnIndex) {
            case 0:
                switch (entry.status) {
                    case 0:
                        // A waiting row shows an empty icon cell.
                        return null;
                    case 1:
                        return this.successIcon;
                    case 2:
                        return this.warningIcon;
                    case 3:
                        return this.failedIcon;
                    default:
                        return entry.title;
                }
            case 1:
                return entry.title;
            case 2:
                // Column 2 holds the value the rule reported, and it stays null until the row is
                // reported.
                return entry.detail;
            case 3:
                switch (entry.status) {
                    case 0:
                        // A waiting row shows an empty status cell.
                        return "";
                    case 1:
                        return Messages.getString("verify.status.passed");
                    case 2:
                        return Messages.getString("verify.status.warning");
                    case 3:
                        return Messages.getString("verify.status.failed");
                    default:
                        return "";
                }
        }
        return null;
    }

    /**
     * <p>
     * Returns the <code>Class</code> for all <code>Object</code>s in the
     * column.  This is used by the <code>JTable</code> to set up a
     * default renderer and editor for the column.
     * </p>
     *
     * @param columnIndex the index of the column.
     * @return the common ancestor class of the object values in the model.
     */
    public final Class getColumnClass(int columnIndex) {
        // ImageIcon as the class of column 0 makes JTable draw the icons; the other columns render
        // as text. There is no bounds check, so an index of 4 or more throws.
        return this.columnClasses[columnIndex];
    }

    /**
     * <p>
     * Returns false.  This is the default implementation for all cells.
     * </p>
     *
     * @param rowIndex    the row being queried
     * @param columnIndex the column being queried
     * @return false.
     */
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
}
