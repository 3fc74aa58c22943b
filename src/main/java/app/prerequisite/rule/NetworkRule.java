/*
 * Checks, when the settings demand it, that the host has at least one non-loopback IPv4 address,
 * and reports the addresses it finds. The constructor reads the Network flag once. check then
 * either passes at once or walks every interface, collecting the matching addresses into a ";
 * "-separated string and setting status to passed (1) or failed (3). getDescription splits that
 * string back into one row per address, and getCurrentValue returns it unchanged.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public final class NetworkRule extends AbstractRule
{

	/**
	 * True only when the Network setting equals "true", ignoring case; a missing key (default "")
	 * or any other value leaves it false.
	 */
	private boolean networkRequired = false;

	/**
	 * Null until check collects addresses, and it stays null when the network is not required.
	 */
	private String ipAddresses;

	public NetworkRule(ProductType productType)
	{
		super(productType);

		String sectionName = this.getSectionName(this.productType);
		IniStore iniStore = this.getSettings();

		String value = iniStore.getValue(sectionName, "Network", "");
		if (value.compareToIgnoreCase("true") == 0) {
			this.networkRequired = true;
		}
	}

	protected final void check()
	{
		//check network only when network is required (status 1 = passed)
		if (!this.networkRequired) {
			this.status = 1;
			return;
		}

		try
		{
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

			// Reset on each required run so addresses from an earlier check are not kept; status 0
			// means no qualifying address has been seen yet.
			this.ipAddresses  = "";
			this.status = 0;

			while(interfaces.hasMoreElements()) {
				NetworkInterface current = (NetworkInterface)interfaces.nextElement();
				Enumeration addresses = current.getInetAddresses();

				while(addresses.hasMoreElements())	{
					InetAddress current_addr = (InetAddress)addresses.nextElement();

					//ignore loop-back and ipv6 address
					if (current_addr.isLoopbackAddress() || current_addr.getHostAddress().contains(":")) {
						continue;
					}

					//at least one network adapter is ok
	            	this.status = 1;

					if (this.ipAddresses.length() > 0) {
						this.ipAddresses += "; " + current_addr.getHostAddress();
					} else {
						this.ipAddresses = current_addr.getHostAddress();
					}

					//can't break here, because we need get the ip address list
				}
			}

			//check result
			if (this.status == 1) {
				// A host with no qualifying address leaves status at 0 and drops out of the try to
				// the failed status below, as does any exception thrown while enumerating
				// interfaces.
				return;
			}
		}
		catch(Exception e)
        {
			//fall through to the failed status
		}

		//set status to failed
		this.status = 3;
	}

	public final String getTitle()
	{
		return Messages.getString("rule.network"); //$NON-NLS-1$
	}

	/**
	 * When the network is not required, the headline reports that instead of met or not met, and
	 * the address row shows N/A because check stored no addresses.
	 */
	public final String getDescription(boolean htmlFormat)
	{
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
			if (!this.networkRequired) {
				value += Messages.getString("rule.network.notreq"); //$NON-NLS-1$
			} else {
				if (this.status == 1) {
					value += Messages.getString("require.is.met"); //$NON-NLS-1$
				} else {
					value += Messages.getString("require.not.met"); //$NON-NLS-1$
				}
			}

			buffer.append("<tr><td colspan=4 nowrap height=35 valign=top>" + value + "</td></tr>");
			buffer.append("<tr><td nowrap>" + Messages.getString("network.required") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<td width=10></td>");

			if (this.networkRequired) {
				buffer.append("<td nowrap>" + Messages.getString("rule.required.yes") + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				buffer.append("<td nowrap>" + Messages.getString("rule.required.no") + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			//ip address list
			if (this.ipAddresses != null && this.ipAddresses.length() > 0) {
				// Splitting on ";" leaves a leading space on each entry after the first, which
				// trim removes; only the first row carries the current-IP label, and later rows
				// leave that cell empty.
				String[] ips = this.ipAddresses.split(";");
				for (int i = 0; i < ips.length; i++) {
					if (i == 0) {
						buffer.append("<tr><td nowrap>" + Messages.getString("network.current.ip") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						buffer.append("<tr><td nowrap></td>");
					}

					buffer.append("<td width=10></td>");
					buffer.append("<td nowrap>" + ips[i].trim() + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				buffer.append("<tr><td nowrap>" + Messages.getString("network.current.ip") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append("<td width=10></td>");
				buffer.append("<td nowrap>N/A</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
			}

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
		if (!this.networkRequired) {
			value += Messages.getString("rule.network.notreq"); //$NON-NLS-1$
		} else {
			if (this.status == 1) {
				value += Messages.getString("require.is.met"); //$NON-NLS-1$
			} else {
				value += Messages.getString("require.not.met"); //$NON-NLS-1$
			}
		}

		String title = Messages.getString("network.required");
		String title2 = Messages.getString("network.current.ip");
		String value2 = "";
		int max_width = 23;

		title = this.pad(title, max_width, false);
		title2 = this.pad(title2, max_width, false);
		// The empty string padded to the label width indents the continuation address lines so
		// they line up under the first address.
		value2 = this.pad(value2, max_width, false);

		if (this.networkRequired) {
			value += "\n\n" + title + " " + Messages.getString("rule.required.yes"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			value += "\n\n" + title + " " + Messages.getString("rule.required.no"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//ip address list
		if (this.ipAddresses != null && this.ipAddresses.length() > 0) {
			String[] ips = this.ipAddresses.split(";");
			for (int i = 0; i < ips.length; i++) {
				if (i == 0) {
					value += "\n" + title2 + " " + ips[i].trim();
				} else {
					value += "\n" + value2 + " " + ips[i].trim();
				}
			}
		} else {
			value += "\n" + title2 + " N/A";
		}

		return value;
	}

	/**
	 * The rule applies when any key in the section starts with "Network", so a key such as
	 * "NetworkCheck" makes it apply even though only the exact "Network" key can set
	 * networkRequired.
	 */
	public final boolean isApplicable() {
		String sectionName = this.getSectionName(this.productType);
		IniStore iniStore = this.getSettings();

		//check if required property line starts with prefix
		String[] properties = iniStore.getKeys(sectionName);
		for (int i = 0; i < properties.length; i++) {
			if ( properties[i].startsWith("Network") ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Null before check or when the network is not required; otherwise the "; "-joined list, which
	 * is empty when no address qualified.
	 */
	public final String getCurrentValue() {
		return this.ipAddresses;
	}
}
