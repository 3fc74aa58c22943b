/*
 * Shows a modal message with an icon chosen by type and an OK button that closes it. Each
 * constructor builds the fixed layout with initComponents and then fills it in with configure. The
 * OK button's CloseButtonListener calls back into closeDialog.
 */
package ds.prerequisite.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public final class MessageDialog extends JDialog {

    public static int INFO = 0;
    public static int WARNING = 1;
    public static int ERROR = 2;

    public MessageDialog(Frame owner, int type, String message) {
	super(owner, true);
	initComponents();
	configure(type, message);
    }

    public MessageDialog(Dialog owner, int type, String message) {
	super(owner, true);
	initComponents();
	configure(type, message);
    }

    /**
     * INFO, WARNING and ERROR each load their icon from the class path; any other type leaves the
     * icon label blank. The dialog is packed again after the text and mnemonics are applied, so
     * its size fits the message.
     */
    private void configure(int type, String message) {
        messageLabel.setText(message);
        iconLabel.setText("");
	if (type == INFO) {
            iconLabel.setIcon(new ImageIcon(getClass().getResource("/ds/prerequisite/icon/icon_big_info.gif")));
        } else if (type == WARNING) {
            iconLabel.setIcon(new ImageIcon(getClass().getResource("/ds/prerequisite/icon/icon_big_warn.gif")));
        } else if (type == ERROR) {
            iconLabel.setIcon(new ImageIcon(getClass().getResource("/ds/prerequisite/icon/icon_big_err.gif")));
        }
	ds.prerequisite.util.IniEntry.applyMnemonics(this);
	pack();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
	// Layout grid: row 0 holds the icon in column 0, anchored to the top, and the message in
	// column 1, which takes all extra space. Row 1 holds the OK button spanning both columns.
	// configure replaces the placeholder texts.
	java.awt.GridBagConstraints gridBagConstraints;

	okButton = new JButton();
	iconLabel = new JLabel();
	messageLabel = new JLabel();

	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	getContentPane().setLayout(new java.awt.GridBagLayout());

	okButton.setIcon(new ImageIcon(getClass().getResource("/ds/prerequisite/icon/button_ok.png")));
	okButton.setText(ds.errmsg.Messages.getString("button.ok"));
	okButton.addActionListener(new CloseButtonListener(this));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.insets = new Insets(10,10,10,10);
	getContentPane().add(okButton, gridBagConstraints);

	iconLabel.setText("Icon");
	iconLabel.setPreferredSize(new java.awt.Dimension(40, 40));
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
	gridBagConstraints.insets = new Insets(15,15,15,0);
	getContentPane().add(iconLabel, gridBagConstraints);

	messageLabel.setText("Message");
	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new Insets(10,10,10,15);
	getContentPane().add(messageLabel, gridBagConstraints);

	pack();
    }

    /**
     * Hides before disposing so the modal dialog leaves the screen and releases its window
     * resources; the event is not used.
     */
    static void closeDialog(MessageDialog messageDialog, ActionEvent event) {
	messageDialog.setVisible(false);
	messageDialog.dispose();
    }

    private JButton okButton;
    private JLabel iconLabel;
    private JLabel messageLabel;

}
