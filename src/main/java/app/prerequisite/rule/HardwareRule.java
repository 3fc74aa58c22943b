/*
 * Decides whether the machine's architecture is one that the product's "Hardware" setting allows,
 * and reports the result. The constructor turns the colon-separated setting into three flags.
 * check() compares those flags with getArchitecture() and sets status. getDescription() and
 * getCurrentValue() then render the flags, the status and the detected architecture.
 * getDescription() reads status as check() last left it, so check() has to run first for the met
 * or not-met line to mean anything. isApplicable() only asks whether the key exists.
 */
package app.prerequisite.rule;

public final class HardwareRule extends AbstractRule {

    /**
     * Set only by the constructor; each flag stays false unless its name appears among the tokens
     * of the setting.
     */
    private boolean x86Supported = false;
    private boolean x64Supported = false;
    private boolean ppcSupported = false;

    public HardwareRule(ds.prerequisite.ProductType productType) {
        super(productType);

        String sectionName = this.getSectionName(this.productType);
        ds.prerequisite.util.IniStore iniStore = this.getSettings();
        // When the key is absent the default allows x86 and x64, although isApplicable() then
        // reports the rule as not applicable.
        String requirement = iniStore.getValue(sectionName, "Hardware", "x86:x64");
        // StringTokenizer skips empty tokens, and each token is trimmed and compared ignoring
        // case, so " X64 : ppc " enables x64 and ppc. Unrecognised tokens are ignored.
        java.util.StringTokenizer st = new java.util.StringTokenizer(requirement, ":");
        while (st.hasMoreTokens()) {
            String v = st.nextToken();
            v = v.trim();
            if (v.equalsIgnoreCase("x86")) {
                this.x86Supported = true;
            } else if (v.equalsIgnoreCase("x64")) {
                this.x64Supported = true;
            } else if (v.equalsIgnoreCase("ppc")) {
                this.ppcSupported = true;
            }
        }
    }

    protected final void check() {
        // 1 = x86, 2 = x64, 3 = ppc
        int arch = this.getArchitecture();
        // Only a match between the current code and an enabled flag gives 1; every other
        // combination, including an architecture code outside 1 to 3, gives 3.
        if (this.x86Supported && arch == 1) {
            this.status = 1;
        } else if (this.x64Supported && arch == 2) {
            this.status = 1;
        } else if (this.ppcSupported && arch == 3) {
            this.status = 1;
        } else {
            this.status = 3;
        }
    }

    public final String getTitle() {
        return ds.errmsg.Messages.getString("rule.hardware");
    }

    public final String getDescription(boolean html) {
        // Names are joined in the fixed order x86, x64, ppc with ", ", so flags x64 and ppc give
        // "x64, ppc". With no flag set the list is empty.
        String supported = "";
        if (this.x86Supported) {
            supported += "x86";
        }
        if (this.x64Supported) {
            if (supported.length() > 0) {
                supported += ", ";
            }
            supported += "x64";
        }
        if (this.ppcSupported) {
            if (supported.length() > 0) {
                supported += ", ";
            }
            supported += "ppc";
        }
        if (html) {
            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append("<body>");
            sb.append("<table>");

            String prefix = this.getTitle() + ": ";
            String requirementMet = null;
            if (this.status == 1) {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.is.met");
            } else {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.not.met");
            }
            sb.append("<tr><td colspan=4 nowrap height=35 valign=top>" + requirementMet + "</td></tr>");

            sb.append("<tr><td nowrap>" + ds.errmsg.Messages.getString("rule.required.values") + "</td>");
            sb.append("<td width=10></td>");
            sb.append("<td nowrap>" + supported + "</td></tr>");

            sb.append("<tr><td nowrap>" + ds.errmsg.Messages.getString("rule.current.value") + "</td>");
            sb.append("<td width=10></td>");
            sb.append("<td nowrap>" + this.getCurrentValue() + "</td></tr>");
            sb.append("</table>");
            sb.append("</body>");
            sb.append("</html>");
            return sb.toString();
        } else {
            String prefix = this.getTitle() + ": ";
            String requirementMet = null;
            if (this.status == 1) {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.is.met");
            } else {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.not.met");
            }

            String requiredValueLabel = ds.errmsg.Messages.getString("rule.required.values");
            String currentValueLabel = ds.errmsg.Messages.getString("rule.current.value");
            // Both labels go through pad with the same width of 23, so the required and current
            // values are each placed after one space following labels of equal treatment.
            requiredValueLabel = this.pad(requiredValueLabel, 23, false);
            currentValueLabel = this.pad(currentValueLabel, 23, false);
            requirementMet += "\n\n" + requiredValueLabel + " " + supported;
            requirementMet += "\n" + currentValueLabel + " " + this.getCurrentValue();

            return requirementMet;
        }
    }

    public final boolean isApplicable() {
        String sectionName = this.getSectionName(this.productType);
        ds.prerequisite.util.IniStore iniStore = this.getSettings();

        // Only the presence of the key matters. A value with no recognised token still makes the
        // rule applicable, and check() can then only give 3.
        if (iniStore.containsKey(sectionName, "Hardware")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the same codes check() uses to names. Any other code yields the localized "unknown"
     * text instead of a name.
     */
    public final String getCurrentValue() {
        int arch = this.getArchitecture();
        if (arch == 1) {
            return "x86";
        } else if (arch == 2) {
            return "x64";
        } else if (arch == 3) {
            return "ppc";
        } else {
            return ds.errmsg.Messages.getString("rule.hardware.type.unknown");
        }
    }
}
