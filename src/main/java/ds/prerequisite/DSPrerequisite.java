/*
 * Entry points for the prerequisite check: an embedding program calls getDSPrerequisiteCheck, and
 * main parses command-line flags. Both select a language and load the message bundle before any
 * check object is built, because the checks read their texts from Messages. The console path uses
 * a ConsoleCheck; the GUI path uses a PrerequisitePanel, either directly or inside a
 * PrerequisiteFrame.
 */
package ds.prerequisite;

import ds.errmsg.Messages;
import ds.prerequisite.gui.ConsoleCheck;
import ds.prerequisite.gui.PrerequisiteFrame;
import ds.prerequisite.gui.PrerequisitePanel;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * API for DS prerequisite check
 */
public abstract class DSPrerequisite {
    /**
     * Get the prerequisite check instance
     * @param product_type the selected product 
     * @param language the language "en" or "de" 
     * @param isConsole run as console mode
     */
    public static DSPrerequisiteCheck getDSPrerequisiteCheck(ProductType product_type, String language, boolean isConsole) {
	// A null language falls back to English; Messages.setLanguage maps other unknown codes to
	// English as well.
	if (language == null) {
	    language = "en";
	}

	Messages.setLanguage(language);
	Messages.loadBundle("ds/errmsg/PrerequisiteMsg");

	if (isConsole) {
	    return new ConsoleCheck(product_type);
	} else {
	    // The embedded panel is always created with install mode on.
	    return new PrerequisitePanel(product_type, true);
	}
    }

    /** Prerequisite test */
    public static void main(String[] args) {
	ProductType product_type = ProductType.TYPE_UNKNOWN;
	boolean install_mode = false;
	boolean console_mode = false;
	String language = "en";
	boolean invalidParameters = false;
	// Set by the client, system, system-datacenter and billing flags; these products are refused
	// on Windows.
	boolean productTypeLinuxOnly = false;

	// Flags are matched case-insensitively; if several product flags are given, the last one sets
	// the product.
	for (int i = 0; i < args.length; i++) {
	    final String arg = args[i].toLowerCase();

	    if (arg.compareTo("-client") == 0) {
		product_type = ProductType.TYPE_CLIENT;
		productTypeLinuxOnly = true;
	    } else if (arg.compareTo("-system") == 0) {
		product_type = ProductType.TYPE_SYSTEM;
		productTypeLinuxOnly = true;
	    } else if (arg.compareTo("-system-datacenter") == 0) {
		product_type = ProductType.TYPE_SYSTEM_DATACENTER;
		productTypeLinuxOnly = true;
	    } else if (arg.compareTo("-blm") == 0) {
		product_type = ProductType.TYPE_BLM;
	    } else if (arg.compareTo("-blm-datacenter") == 0) {
		product_type = ProductType.TYPE_BLM_DATACENTER;
	    } else if (arg.compareTo("-blm-export-counter") == 0) {
		product_type = ProductType.TYPE_BLM_EXPORT_COUNTER;
	    } else if (arg.compareTo("-billing") == 0) {
		product_type = ProductType.TYPE_BILLING;
		productTypeLinuxOnly = true;
	    } else if (arg.compareTo("-license") == 0) {
		product_type = ProductType.TYPE_LICENSE;
	    } else if (arg.compareTo("-portal") == 0) {
		product_type = ProductType.TYPE_PORTAL;
	    } else if (arg.compareTo("-java-user") == 0) {
		product_type = ProductType.TYPE_JAVA_USER;
	    } else if (arg.compareTo("-install") == 0) {
		install_mode = true;
	    } else if (arg.compareTo("-console") == 0) {
		console_mode = true;
	    } else if (arg.compareTo("-lang") == 0) {
		// The value after -lang is consumed only when it is exactly "en" or "de", case-sensitive.
		// A missing or other value marks the arguments invalid, and that value is then parsed as a
		// flag itself.
		if (i != args.length-1 && (args[i+1].equals("en") || args[i+1].equals("de")) ) {
		    language = args[i+1];
		    i++;
		} else {
		    invalidParameters = true;
		}
	    } else {
		invalidParameters = true;
	    }
	}

	// Loaded before any check is built because ConsoleCheck and PrerequisiteFrame take their texts
	// from Messages.
	Messages.setLanguage(language);
	Messages.loadBundle("ds/errmsg/PrerequisiteMsg");

	if (!invalidParameters && product_type != ProductType.TYPE_UNKNOWN) {
	    // Windows is recognised by the backslash separator. For example, "-blm -console -lang de"
	    // starts a German ConsoleCheck for BLM, while "-client" on Windows falls through to the
	    // usage text.
	    if (!productTypeLinuxOnly || File.separatorChar != '\\') {
		if (console_mode) {
		    ConsoleCheck console = new ConsoleCheck(product_type);
		    console.start();
		} else {
		    PrerequisiteFrame frame = new PrerequisiteFrame(product_type, install_mode);
		    frame.setVisible(true);
		}
		return;
	    }
	}

	String errmsg =	"Invalid parameters.\n"+
			"Please use one of the following parameters:\n"+
			"For Linux platform:\n"+
			"    -client"+"\n"+
			"    -system"+"\n"+
			"    -system-datacenter"+"\n"+
			"    -blm"+"\n"+
			"    -blm-datacenter"+"\n"+
			"    -blm-export-counter"+"\n"+
			"    -billing"+"\n"+
			"    -license"+"\n"+
			"    -portal"+"\n"+
			"    -java-user"+"\n"+
			"\n"+
			"For Windows platform:\n"+
			"    -blm"+"\n"+
			"    -blm-datacenter"+"\n"+
			"    -blm-export-counter"+"\n"+
			"    -license"+"\n"+
			"    -portal"+"\n"+
			"    -java-user"+"\n"+
			"\n"+
			"Additional parameters:\n"+
			"    -install " + "\n" +
			"                 For installation usage" + "\n" +
			"    -console " + "\n" +
			"                 For console mode" + "\n" +
			"    -lang [en|de] " + "\n" +
			"                 The displayed language";
	// The usage text goes to standard output in console mode and to a modal dialog otherwise.
	if (console_mode) {
	    System.out.println(errmsg);
	} else {
	    JOptionPane.showMessageDialog(null, errmsg);
	}
    }
}
