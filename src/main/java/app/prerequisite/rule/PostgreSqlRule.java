/*
 * Checks the installed PostgreSQL version against a required version or an inclusive range taken
 * from the "PostgreSQL" setting. The constructor parses the setting into minimum and maximum
 * major.minor pairs. check() finds the installed version, from the registry on Windows and from
 * psql output and init scripts elsewhere. It then compares the versions encoded as
 * major*100+minor. getDescription() and getCurrentValue() render the installed pair, with major 0
 * standing for "nothing found".
 */
package app.prerequisite.rule;

import java.io.File;

public final class PostgreSqlRule extends AbstractRule {

    /**
     * When the bounds are equal the setting named a single version rather than a range.
     */
    private int minMajor = 0, minMinor = 0;
    private int maxMajor = 0, maxMinor = 0;
    /**
     * Left at 0 when nothing is detected. check() never resets these, so a later check() starts
     * from whatever an earlier one left.
     */
    private int installedMajor = 0, installedMinor = 0;

    public PostgreSqlRule(ds.prerequisite.ProductType productType) {
        super(productType);
        String sectionName = this.getSectionName(this.productType);
        ds.prerequisite.util.IniStore iniStore = this.getSettings();
        // either "major.minor" or a range "major.minor - major.minor"
        String version = iniStore.getValue(sectionName, "PostgreSQL", "0.0");
        if (version != null && version.length() > 0) {
            // A "-" after the first character marks a range, so "9.1 - 9.6" gives minimum 9.1 and
            // maximum 9.6. A bound without a dot makes substring throw, and the exception leaves
            // the constructor.
            if (version.indexOf('-') > 0) {
                String minimum = version.substring(0, version.indexOf('-'));
                minimum = minimum.trim();
                this.minMajor = Integer.parseInt(minimum.substring(0, minimum.indexOf(".")));
                this.minMinor = Integer.parseInt(minimum.substring(minimum.indexOf(".") + 1));
                String maximum = version.substring(version.indexOf('-') + 1);
                maximum = maximum.trim();
                this.maxMajor = Integer.parseInt(maximum.substring(0, maximum.indexOf(".")));
                this.maxMinor = Integer.parseInt(maximum.substring(maximum.indexOf(".") + 1));
            } else {
                // A single value sets both bounds, so "9.1" allows exactly 9.1. "9.1.3" makes
                // parseInt fail on "1.3".
                this.minMajor = this.maxMajor = Integer.parseInt(version.substring(0, version.indexOf(".")));
                this.minMinor = this.maxMinor = Integer.parseInt(version.substring(version.indexOf(".") + 1));
            }
        }
    }

    private void detectVersion() {
        // Expects a line such as "psql (PostgreSQL) 9.1.3". The last word is parsed as major 9,
        // minor 1, and the patch level is dropped. "10.5" gives 10.5, and parse errors are
        // swallowed.
        String[] output = this.runCommand(new String[]{"psql", "--version"});
        // Every line from runCommand is scanned. A matching line that fails to parse is skipped
        // and the next one tried, while the first one that parses ends the loop.
        for (int i = 0; i < output.length; i++) {
            if (output[i].startsWith("psql (PostgreSQL)")) {
                try {
                    String version = output[i].substring(output[i].lastIndexOf(" ") + 1);
                    this.installedMajor = Integer.parseInt(version.substring(0, version.indexOf(".")));
                    version = version.substring(version.indexOf(".") + 1);
                    this.installedMinor = Integer.parseInt(version.split("\\D")[0]);
                    break;
                } catch (Exception e) {
                }
            }
        }
        // The init scripts are read even when psql already gave a version, so their result can
        // replace it.
        File initScriptDirectory = new File("/etc/init.d");
        if (initScriptDirectory.exists()) {
            String[] list = initScriptDirectory.list();
            for (int i = 0; i < list.length; i++) {
                if (list[i].startsWith("postgresql")) {
                    File script = new File("/etc/init.d/" + list[i]);
                    try (java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(script))) {
                        String line = br.readLine();
                        while (line != null) {
                            if (line.startsWith("PGVERSION=")) {
                                // "PGVERSION=8.4.2" gives major 8, then the remainder "4.2" gives
                                // minor 4; "PGVERSION=9.1" gives 9.1. A value with no dot throws
                                // here and the script is skipped.
                                int major = Integer.parseInt((line = line.substring(line.indexOf("=") + 1)).substring(0, line.indexOf(".")));
                                int minor = Integer.parseInt(line.substring(line.indexOf(".") + 1).split("\\D")[0]);
                                // take the script's version unless it is newer than the one already found
                                if ((this.installedMajor > major) || ((this.installedMajor == major) && (this.installedMinor >= minor))) {
                                    this.installedMajor = major;
                                    this.installedMinor = minor;
                                }
                                // Only the first PGVERSION line of each script is used.
                                break;
                            }
                            line = br.readLine();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    protected final void check() {
        // The status starts at 2 and stays at 2 unless the installed version falls inside the
        // range.
        this.status = 2;
        if (this.isWindows()) {
            String registryKey = "HKLM\\SOFTWARE\\PostgreSQL\\Installations";
            // Installations are looked up under the native key first. The Wow6432Node key is tried
            // only when the first lookup returns no subkeys.
            String[] subKeys = this.readRegistryKey(registryKey);
            if (subKeys.length == 0) {
                registryKey = "HKLM\\SOFTWARE\\Wow6432Node\\PostgreSQL\\Installations";
                subKeys = this.readRegistryKey(registryKey);

            }
            for (int i = 0; i < subKeys.length; i++) {
                if (subKeys[i].length() != 0) {
                    String version = this.readRegistryString(registryKey + "\\" + subKeys[i], "Version");
                    if (version != null) {
                        int major = 0;
                        int minor = 0;
                        // "9.6" gives 9.6 and "10" gives 10.0. A value such as "9.6.2" makes
                        // parseInt throw on "6.2", and that exception is not caught here.
                        if (version.indexOf(".") > 0) {
                            major = Integer.parseInt(version.substring(0, version.indexOf(".")));
                            minor = Integer.parseInt(version.substring(version.indexOf(".") + 1));
                        } else {
                            major = Integer.parseInt(version);
                        }
                        // Keeps the highest version across all installations, so entries 9.6 and
                        // 10.0 leave 10.0.
                        if (major > this.installedMajor) {
                            this.installedMajor = major;
                            this.installedMinor = minor;
                        } else if ((major == this.installedMajor) && (minor > this.installedMinor)) {
                            this.installedMajor = major;
                            this.installedMinor = minor;
                        }
                    }
                }
            }
        } else {
            this.detectVersion();
        }

        // With the major version weighted by 100, installed 9.6 becomes 906, and a range of 9.1 to
        // 10.2 becomes 901 to 1002, so 9.6 is met. Both ends are inclusive.
        int installed = this.installedMajor * 100 + this.installedMinor;
        int max = this.maxMajor * 100 + this.maxMinor;
        if (installed >= this.minMajor * 100 + this.minMinor && installed <= max) {
            this.status = 1;
        } else {
            this.status = 2;
        }
    }

    public final String getTitle() {
        return ds.errmsg.Messages.getString("rule.postgresql");
    }

    public final String getDescription(boolean html) {
        if (html) {
            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append("<body>");
            sb.append("<table>");

            String prefix = this.getTitle() + ": ";
            String requirementMet = null;
            // An installed major of 0 shows the "not installed" text whatever the status is.
            if (this.installedMajor == 0) {
                requirementMet = prefix + ds.errmsg.Messages.getString("rule.postgresql.notinstalled");
            } else if (this.status == 1) {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.is.met");
            } else {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.not.met");
            }
            sb.append("<tr><td colspan=4 nowrap height=35 valign=top>" + requirementMet + "</td></tr>");

            // The maximum is appended only when it differs from the minimum, so a single
            // requirement shows "9.1" and a range shows "9.1 - 9.6".
            String displayValue = "" + this.minMajor + "." + this.minMinor;
            if (this.maxMajor != this.minMajor || this.maxMinor != this.minMinor) {
                displayValue += " - " + this.maxMajor + "." + this.maxMinor;
            }
            sb.append("<tr><td nowrap>" + ds.errmsg.Messages.getString("rule.required.value") + "</td>");
            sb.append("<td width=10></td>");
            sb.append("<td nowrap>" + displayValue + "</td></tr>");

            displayValue = ((this.installedMajor > 0) ? ("" + this.installedMajor + "." + this.installedMinor) : "N/A");
            sb.append("<tr><td nowrap>" + ds.errmsg.Messages.getString("rule.current.value") + "</td>");
            sb.append("<td width=10></td>");
            sb.append("<td nowrap>" + displayValue + "</td></tr>");
            sb.append("</table>");
            sb.append("</body>");
            sb.append("</html>");
            return sb.toString();
        } else {
            String prefix = this.getTitle() + ": ";
            String requirementMet = null;
            if (this.installedMajor == 0) {
                requirementMet = prefix + ds.errmsg.Messages.getString("rule.postgresql.notinstalled");
            } else if (this.status == 1) {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.is.met");
            } else {
                requirementMet = prefix + ds.errmsg.Messages.getString("require.not.met");
            }

            String requiredValueLabel = ds.errmsg.Messages.getString("rule.required.value");
            String currentValueLabel = ds.errmsg.Messages.getString("rule.current.value");
            requiredValueLabel = this.pad(requiredValueLabel, 23, false);
            currentValueLabel = this.pad(currentValueLabel, 23, false);

            // Same formatting as the HTML branch: the range is shown only when the bounds differ,
            // and "N/A" is shown when nothing was detected.
            String requiredValue = "" + this.minMajor + "." + this.minMinor;
            if (this.maxMajor != this.minMajor || this.maxMinor != this.minMinor) {
                requiredValue += " - " + this.maxMajor + "." + this.maxMinor;
            }
            String currentValue = ((this.installedMajor > 0) ? ("" + this.installedMajor + "." + this.installedMinor) : "N/A");

            requirementMet += "\n\n" + requiredValueLabel + " " + requiredValue;
            requirementMet += "\n" + currentValueLabel + " " + currentValue;
            return requirementMet;
        }
    }

    public final boolean isApplicable() {
        String sectionName = this.getSectionName(this.productType);
        ds.prerequisite.util.IniStore iniStore = this.getSettings();

        // Only the key's presence decides applicability; its value is parsed by the constructor.
        if (iniStore.containsKey(sectionName, "PostgreSQL")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives for example "9.6", or "N/A" while the installed major version is still 0.
     */
    public final String getCurrentValue() {
        if (this.installedMajor == 0) {
            return "N/A";
        } else {
            return "" + this.installedMajor + "." + this.installedMinor;
        }
    }
}
