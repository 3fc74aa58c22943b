/*
 * Counts the processors the host reports and compares the total with a minimum read from the
 * settings section for the product type. The result is passed (1) or warning (2), never failed.
 * The constructor reads the minimum once. check fills cpuCount from the registry on Windows, from
 * system_profiler on Mac OS and from /proc/cpuinfo elsewhere. getDescription and getCurrentValue
 * report the values left by the last check, so the current count shows as zero until check has
 * run.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

public final class CpuRule extends AbstractRule {

	/**
	 * Minimum processor count from the CPUNumber setting; it falls back to 1 when the key is
	 * missing or its value is null or empty.
	 */
	private int recommendedCount = 0;

	//cpu count
	private int cpuCount = 0;

	/**
	 * A CPUNumber of "4" gives a minimum of 4; a value that is not an integer makes
	 * Integer.parseInt throw NumberFormatException out of the constructor.
	 */
	public CpuRule(ProductType productType) {
		super(productType);

		String sectionName = this.getSectionName(this.productType);
		IniStore iniStore = this.getSettings();

		String value = iniStore.getValue(sectionName, "CPUNumber", "1");
		if (value == null || value.length() == 0) {
			value = "1";
		}

		//get recommended cpu count
		this.recommendedCount = Integer.parseInt(value);
	}

	protected final void check() {
		//sum up cpu count
		this.cpuCount = 0;

		if (this.isWindows()) {
			// Probes CentralProcessor\0, \1 and so on in turn and stops at the first index whose
			// ~MHz value is missing or empty, so only consecutive keys from 0 are counted; with
			// keys 0 to 3 present, the probe of 4 ends the loop and cpuCount is 4.
			while (true) {
				String path = "HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\" + this.cpuCount;
				String speed = this.queryRegistryValue(path, "~MHz");

				if (speed == null || speed.length() == 0) {
					break;
				}

				this.cpuCount++;
			}
		} else {
			//status 2 = warning
			this.status = 2;
			//MAC OS/hp-ux/*nix
			boolean macOs = System.getProperty("os.name").contains("Mac OS");
			if (macOs) {
				String[] lines = this.runCommand(new String[] {"system_profiler", "SPHardwareDataType"});

				for (int i = 0; i < lines.length; i++) {
					String line = lines[i].trim();
					// The processor count is stored first, but a later cores line overwrites it
					// and ends the scan, so "Number Of Processors: 1" followed by "Total Number Of
					// Cores: 4" gives 4.
					if (line.startsWith("Number Of CPUs:") || line.startsWith("Number Of Processors:")) {
						line = line.substring(line.indexOf(":") + 1);
						line = line.trim();
						this.cpuCount = Integer.parseInt(line);
					}

					if (line.startsWith("Total Number Of Cores:") || line.startsWith("Number Of Cores:")) {
						line = line.substring(line.indexOf(":") + 1);
						this.cpuCount =  Integer.parseInt(line.trim());
						break;
					}
				}
			} else {
				String[] lines = this.runCommand(new String[] {"cat", "/proc/cpuinfo"});
				this.cpuCount = 0;

				for (int i = 0; i < lines.length; i++) {
					final String line = lines[i];
					final String upper = line.toUpperCase();

					// Each line beginning with "processor", in any case, counts one CPU, so
					// entries numbered processor 0 to 7 give 8.
					if (upper.startsWith("PROCESSOR")) {
						this.cpuCount++;
					}
				}
			}
		}

		//status 1 = passed, 2 = warning
		if (this.cpuCount >= this.recommendedCount) {
			// Equal counts pass, so a minimum of 2 passes with 2 CPUs found and warns with 1.
			this.status = 1;
		} else {
			this.status = 2;
		}
	}

	public final String getTitle() {
		return Messages.getString("rule.cpu.number"); //$NON-NLS-1$
	}

	public final String getDescription(boolean htmlFormat) {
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
			if (this.status == 1) {
				value += Messages.getString("require.is.met"); //$NON-NLS-1$
			} else {
				value += Messages.getString("require.not.met"); //$NON-NLS-1$
			}

			buffer.append("<tr><td colspan=4 nowrap height=35 valign=top>" + value + "</td></tr>");

			buffer.append("<tr><td nowrap>" + Messages.getString("rule.recommended.value") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<td width=10></td>");
			buffer.append("<td nowrap align=right>" + this.recommendedCount + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

			buffer.append("<tr><td nowrap>" + Messages.getString("rule.current.value") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append("<td width=10></td>");
			buffer.append("<td nowrap align=right>" + this.cpuCount + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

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
		if (this.status == 1) {
			value += Messages.getString("require.is.met"); //$NON-NLS-1$
		} else {
			value += Messages.getString("require.not.met"); //$NON-NLS-1$
		}

		String title = Messages.getString("rule.recommended.value");
		String title2 = Messages.getString("rule.current.value");
		// Both labels are padded to this width so the two numbers start in the same column of the
		// plain text.
		int max_width = 23;

		title = this.pad(title, max_width, false);
		title2 = this.pad(title2, max_width, false);

		String recommendedCount = String.valueOf(this.recommendedCount);
		String currentCount = String.valueOf(this.cpuCount);

		// The recommended figure is padded to the length of the current figure first, and the
		// current figure is then padded to the resulting length, so the second call sees the
		// already padded width.
		recommendedCount = this.pad(recommendedCount, currentCount.length(), true);
		currentCount = this.pad(currentCount, recommendedCount.length(), true);

		value += "\n\n" + title + " " + recommendedCount;
		value += "\n" + title2 + " " + currentCount;

		return value;
	}

	/**
	 * The rule applies whenever the CPUNumber key is present in the product's section, whatever
	 * its value; a blank value still gives a minimum of 1.
	 */
	public final boolean isApplicable() {
		String sectionName = this.getSectionName(this.productType);
		IniStore iniStore = this.getSettings();

		return iniStore.containsKey(sectionName, "CPUNumber");
	}

	/**
	 * Returns "0" until check has run.
	 */
	public final String getCurrentValue()	{
		return String.valueOf(this.cpuCount);
	}
}
