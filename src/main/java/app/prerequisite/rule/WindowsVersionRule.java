/*
 * Decides whether the running Windows version, edition and service pack match one of the platforms
 * listed in the settings for the product type and architecture. The constructor loads that list
 * once. check derives an OS code from os.version, the registry ProductType and the architecture,
 * then scans the list for a matching entry. Finally it fails the rule if the optional Requirement
 * has not passed. getCurrentValue and getDescription rely on osCode, osName and servicePackLevel
 * as set by check, so check must run before them.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class WindowsVersionRule extends AbstractRule
{

	//required  os
	private java.util.ArrayList platforms = new java.util.ArrayList();

	//current service pack level
	private int servicePackLevel;

	//os name
	private String osName;
	//current os
	private String osCode;

	/**
	 * Optional extra rule; when present and not passed it forces this rule to failed, and its
	 * current value is appended to the reported OS.
	 */
	private Requirement requirement;

	public WindowsVersionRule(ProductType productType, Requirement requirement)
	{
		super(productType);
		this.requirement = requirement;
		this.loadPlatforms();
	}

    /**
     * Returns the first non-empty EditionID from the two CurrentVersion keys, checked in this
     * order, or "" when neither has one; an empty result makes check skip edition matching.
     */
    private String getEditionId()
    {
    	String key;
    	String result;

    	for (int i = 0; i < 2; i++) {
    		if (i == 0) {
    			key = "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
    		} else {
    			key = "HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    		}

	    	if ((result = readRegistryString(key, "EditionID")) != null && result.length() > 0) {
	    		return result;
	    	}
    	}

    	return "";
    }

    /**
     * Same lookup order for ProductName, falling back to the os.name system property when both
     * keys lack it.
     */
    private String getProductName()
    {
    	String key;
    	String result;

    	for (int i = 0; i < 2; i++) {
    		if (i == 0) {
    			key = "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
    		} else {
    			key = "HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    		}

	    	if ((result = readRegistryString(key, "ProductName")) != null && result.length() > 0) {
	    		return result;
	    	}
    	}

    	return System.getProperty("os.name");
    }

    protected final void check()
    {
    	//status codes: 1 = passed, 2 = warning, 3 = failed
    	this.status = 3;

		this.servicePackLevel = 0;

		//get OS version from system properties
		String osVersion = System.getProperty("os.version");
    	int majorVersion = 0;
		int minorVersion = 0;

		// "6.1" gives major 6 and minor 1, while a version with no dot, such as "5", gives major 5
		// and minor 0.
		if (osVersion.indexOf(".") > 0) {
			majorVersion = Integer.parseInt(osVersion.substring(0,osVersion.indexOf(".")));
			minorVersion = Integer.parseInt(osVersion.substring(osVersion.indexOf(".")+1));
		} else {
			majorVersion = Integer.parseInt(osVersion);
		}

		//get service pack
		String csdVersion = this.readRegistryString("HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "CSDVersion");
		if (csdVersion != null && csdVersion.contains("Service Pack")) {
			// "Service Pack 3" becomes 3 by skipping the prefix plus the space after it; any other
			// CSDVersion leaves the level at 0.
			this.servicePackLevel = Integer.parseInt(csdVersion.substring("Service Pack".length() + 1).trim());
		}

		//get server type
		String value = this.readRegistryString("HKLM\\SYSTEM\\CurrentControlSet\\Control\\ProductOptions", "ProductType");

		boolean isServer = false;
		if (value != null) {
			// ServerNT and LanmanNT both count as server installs; a missing value counts as a
			// workstation.
			if (value.equals("ServerNT") || value.equals("LanmanNT")) {
				isServer = true;
			}
		}

		//OS Arch. (2 = x64)
		boolean is64Bit = (this.getArchitecture() == 2);

		//get os code
		if (majorVersion < 5) {
			// Version 5.2 maps to WINXP only on a 64-bit workstation and to WIN2003 otherwise; 6.0
			// and 6.1 split on server versus workstation, and any version not listed, such as 6.2,
			// becomes Unknown.
			osCode = "WINNT";
		} else if (majorVersion == 5 && minorVersion == 0) {
			osCode = "WIN2000";
		} else if (majorVersion == 5 && minorVersion == 1) {
			osCode = "WINXP";
		} else if (majorVersion == 5 && minorVersion == 2 && !isServer && is64Bit) {
			//- For WindowsXP-64, Os.version returns  5.2
			osCode = "WINXP";
		} else if (majorVersion == 5 && minorVersion == 2) {
			osCode = "WIN2003";
		} else if (majorVersion == 6 && minorVersion == 0 && !isServer) {
			osCode = "WINVISTA";
		} else if (majorVersion == 6 && minorVersion == 0 && isServer) {
			osCode = "WIN2008";
		} else if (majorVersion == 6 && minorVersion == 1 && isServer) {
			osCode = "WIN2008R2";
        } else if (majorVersion == 6 && minorVersion == 1 && !isServer) {
        	//os.version 6.1 on a workstation is Windows 7
            osCode = "WIN7";
		} else {
			osCode = "Unknown";
		}

		// Starting from failed, an empty platform list or a list with no entry matching the OS
		// code leaves the rule failed.
		this.status = 3;

		//construct required platforms and check if OS is supported
		for (int j = 0; j < this.platforms.size(); j++)	{
			String platform = (String)this.platforms.get(j);

			String requiredPlatform = "";
			String requiredServicePack = "";

			//get service pack requirement if exists
			if (platform.indexOf(".") > 0) {
				 // The part after the first dot is the service-pack requirement, so "WINXP.SP3"
				 // gives platform "WINXP" and requirement "SP3".
				 requiredPlatform = platform.substring(0,platform.indexOf("."));
				 requiredServicePack = platform.substring(platform.indexOf(".")+1);
			} else {
				requiredPlatform = platform;
			}

			//get required os groups
			java.util.ArrayList groups = new java.util.ArrayList();

			if (requiredPlatform.indexOf("#") != -1)
			{
				// The first '#' token is the OS code and the rest are allowed editions, so
				// "WIN7#Professional#Enterprise" gives "WIN7" with two editions.
				StringTokenizer visitor = new StringTokenizer(requiredPlatform, "#");
				requiredPlatform = visitor.nextToken();
				while (visitor.hasMoreTokens()) {
					groups.add(visitor.nextToken());
				}
			}

			//check os
			if (requiredPlatform.equalsIgnoreCase(this.osCode))
			{
				//check os groups
				String edition = this.getEditionId();
				// Edition filtering applies only when the entry lists editions and the registry
				// returned one; an empty EditionID lets any edition through, and an edition
				// outside the list skips to the next entry.
				if (groups.size() > 0 && edition.length() > 0) {
					boolean contained = false;
					for (int i = 0; i < groups.size(); i++) {
						if (edition.compareToIgnoreCase((String)groups.get(i)) == 0) { // is equal?
							contained = true;
							break;
						}
					}

					if (!contained) {
						continue;
					}
				}

				//check service pack
				if (requiredServicePack.length() == 0 || requiredServicePack.toUpperCase().indexOf("SP") != 0) {
					// An entry with no suffix, or with a suffix that does not start with "SP" in
					// any case, passes as soon as the OS and edition match, and the scan stops
					// there.
					this.status = 1;
					break; //completed
				}
				else {
					//check service pack level
					int servicePackLevel = Integer.parseInt(requiredServicePack.substring(2));
					// The level after "SP" must equal the installed one exactly, so "WINXP.SP2"
					// warns on SP3 just as it does on SP1.
					if (servicePackLevel != this.servicePackLevel) {
						// A mismatch warns unless a later entry for this OS matches. With
						// "WINXP.SP2:WINXP.SP3" on SP3 the result is passed.
						this.status = 2;	//check service pack failed
					} else {
						//matching service pack
						this.status = 1;
						break;
					}
				}
			}
		}

		//check requirement
		if(this.requirement != null && this.requirement.getStatus() != 1) {
			// The Requirement overrides any match, so an OS that passed still ends as failed when
			// the Requirement's status is not 1.
			this.status = 3;
		}

		//os name
		this.osName = this.getProductName();
    }

    public final String getTitle()
    {
    	return Messages.getString("rule.minimum.os"); //$NON-NLS-1$
    }

    /**
     * The required-platform list shown here is fixed per product type, not read from the settings;
     * any other product type shows no required rows.
     */
    public final String getDescription(boolean htmlFormat)
    {
    	ArrayList requiredPlatformList = new ArrayList();
		if (this.productType == ProductType.TYPE_BLM ||
					this.productType == ProductType.TYPE_BLM_DATACENTER ||
					this.productType == ProductType.TYPE_BLM_EXPORT_COUNTER) {
			requiredPlatformList.add("Windows 2003 SP2 / R2 (x64)");
			requiredPlatformList.add("Windows 2008 SP2 / R2 (x64)");
		} else if (this.productType == ProductType.TYPE_LICENSE) {
			requiredPlatformList.add("Windows 2008 SP2 / R2");
		} else if (this.productType == ProductType.TYPE_PORTAL) {
			requiredPlatformList.add("Windows 2003 SP2 / R2 (x64)");
			requiredPlatformList.add("Windows 2008 SP2 / R2 (x64)");
		} else if (this.productType == ProductType.TYPE_JAVA_USER){
			requiredPlatformList.add("Windows XP    SP3 (x86)");
			requiredPlatformList.add("Windows XP    SP2 (x64)");
			requiredPlatformList.add("Windows VISTA SP2");
			requiredPlatformList.add("Windows 7     Ultimate");
			requiredPlatformList.add("Windows 7     Professional");
			requiredPlatformList.add("Windows 7     Enterprise");
			requiredPlatformList.add("Windows 2003  SP2 / R2");
			requiredPlatformList.add("Windows 2008  SP2 / R2");
		}

		//html
		if (htmlFormat) {
			StringBuffer buffer = new StringBuffer();
			//////////////////////////////////////////////////////
			// html header
			//////////////////////////////////////////////////////
			buffer.append("<html>");
			buffer.append("<body>");
			buffer.append("<table>");

			String value = this.getTitle() + ": ";
			if (this.status == 1)
			{
				value += Messages.getString("require.is.met"); //$NON-NLS-1$
			}
			else
			{
				value += Messages.getString("require.not.met"); //$NON-NLS-1$
			}

			buffer.append("<tr><td colspan=4 nowrap height=35 valign=top>" + value + "</td></tr>");

			// Only the first row carries the required-values label; later rows leave the label
			// cell empty so the platforms stack in one column.
			for (int i = 0; i < requiredPlatformList.size(); i++) {
				if (i == 0) {
					buffer.append("<tr><td nowrap>" + Messages.getString("rule.required.values") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					buffer.append("<tr><td nowrap></td>");
				}

				buffer.append("<td width=10></td>");
				buffer.append("<td nowrap>" + requiredPlatformList.get(i) + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			buffer.append("<tr><td nowrap>" + Messages.getString("rule.current.value") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<td width=10></td>");
			buffer.append("<td nowrap>" + this.getCurrentValue() + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

			//////////////////////////////////////////////////////

			//////////////////////////////////////////////////////
			// html footer
			//////////////////////////////////////////////////////
			buffer.append("</table>");
			buffer.append("</body>");
			buffer.append("</html>");
			//////////////////////////////////////////////////////

			return buffer.toString();
		}

		//plain format
		String value = this.getTitle() + ": ";
		if (this.status == 1)
		{
			value += Messages.getString("require.is.met"); //$NON-NLS-1$
		}
		else
		{
			value += Messages.getString("require.not.met"); //$NON-NLS-1$
		}

		String title = Messages.getString("rule.required.values");
		String title2 = Messages.getString("rule.current.value");
		String value2 = "";
		int max_width = 23;

		title = this.pad(title, max_width, false);
		title2 = this.pad(title2, max_width, false);
		// The padded empty string indents the continuation lines to the label width.
		value2 = this.pad(value2, max_width, false);

		for (int i = 0; i < requiredPlatformList.size(); i++) {
			if (i == 0) {
				value += "\n\n" + title + " " + requiredPlatformList.get(i);
			} else {
				value += "\n" + value2 + " " + requiredPlatformList.get(i);
			}
		}
		value += "\n\n" + title2 + " " + this.getCurrentValue();

		return value;
    }

    /**
     * Reads Platform_x64 when getArchitecture returns 2 and Platform_x86 otherwise, then splits on
     * ':' and trims each entry, so "WIN2008.SP2 : WIN2008R2" gives two entries; a missing key
     * yields an empty list.
     */
    private void loadPlatforms()
    {
    	//platform arch.
		int architecture = this.getArchitecture();

		String sectionName = this.getSectionName(this.productType);
		IniStore props = this.getSettings();

		String value = null;

		//2 = x64
		if(architecture == 2)
			value = props.getValue(sectionName, "Platform_x64", "");
		else
			value = props.getValue(sectionName, "Platform_x86", "");

		StringTokenizer visitor = new StringTokenizer(value, ":");

		while (visitor.hasMoreTokens())
		{
			String platform = visitor.nextToken();
			platform = platform.trim();

			this.platforms.add(platform);
		}
    }

    /**
     * The rule applies when any key starts with "Platform", so a section holding only Platform_x86
     * also applies on x64, where the empty Platform_x64 value leaves the rule failed.
     */
    public final boolean isApplicable()
    {
    	String sectionName = this.getSectionName(this.productType);
    	IniStore iniStore = this.getSettings();

    	String[] properties = iniStore.getKeys(sectionName);
		for (int i = 0; i < properties.length; i++)
		{
			if ( properties[i].startsWith("Platform") ) {
				return true;
			}
		}

		return false;
    }

    /**
     * osCode is set only by check, so this needs check to have run first; WINNT, WIN7 and Unknown
     * report the registry product name, while the other codes use fixed names.
     */
    public final String getCurrentValue()
    {
    	String value = "";
    	if (this.osCode.equals("WINNT")) {
    		value = this.osName;
    	} else if (this.osCode.equals("WIN2000")) {
    		value = "Windows 2000";
    	} else if (this.osCode.equals("WINXP")) {
    		value = "Windows XP";
    	} else if (this.osCode.equals("WIN2003")) {
    		value = "Windows 2003";
    	} else if (this.osCode.equals("WINVISTA")) {
    		value = "Windows VISTA";
    	} else if (this.osCode.equals("WIN2008")) {
    		value = "Windows 2008";
    	} else if (this.osCode.equals("WIN2008R2")) {
    		value = "Windows 2008 R2";
    	} else {
			//Windows 7 and unknown versions use the product name
			value = this.osName;
		}

    	// With code WINXP and level 3 the text is "Windows XP SP3", followed by the Requirement's
    	// current value in parentheses when a Requirement is set.
    	if (this.servicePackLevel > 0) {
    		value += " SP" + this.servicePackLevel; //$NON-NLS-1$
    	}

		if (this.requirement != null) {
			value += " (" + this.requirement.getCurrentValue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		return value;
    }

}
