/*
 * Checks the running operating system against versions configured per product type. It reports
 * status 1 when major and minor match, 2 when only the major matches, and 3 when the version is
 * not supported. The constructor calls detectPlatform once: it sets the platform flags from
 * release files and loads the supported major.minor pairs from settings. check later reads the
 * current version from a release file or from os.version, compares it against that list, applies
 * the client and linked-rule overrides, and stores a display name. getDescription and
 * getCurrentValue build text from these results, so they show a detected version only after check
 * has run.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class OsRule extends AbstractRule {
    /**
     * OsVersion entries parsed from the detected platform's settings key. The list is empty when
     * no key is configured, which leaves status at 3 unless an override applies.
     */
    private ArrayList supportedVersions = new ArrayList();
    private boolean isRedHat;
    private boolean isSuse;
    /**
     * Mac is set only when neither release-file flag is set, so it never coexists with them; the
     * Red Hat and SuSE flags can both be true.
     */
    private boolean isMacOs;

    /**
     * Set only when the SuSE release file and the additional release file checked after it both
     * exist.
     */
    private boolean isOpenEnterprise;
    /**
     * Full OS name stored by check. getCurrentValue shows it only when no platform flag is set,
     * and in that case check leaves it empty.
     */
    private String osName;
    /**
     * Version measured by check; both parts are reset to 0 at the start of each call.
     */
    private OsVersion currentVersion = new OsVersion();
    /**
     * Another rule whose status gates this one; may be null, in which case there is no gating and
     * no suffix in the current value.
     */
    private Requirement linkedRule;

    protected final void check() {
        status = 3;
        // Zeroing first leaves any part that no line sets at 0; for example, a SuSE file without
        // PATCHLEVEL gives minor 0.
        currentVersion.major = 0;
        currentVersion.minor = 0;

        String list[];

        //check version for Red Hat OS
        if (isRedHat) {
            // Only the first line is read. For "… release 5.4 (X)" the text after " release " is
            // cut at "(" and trimmed to "5.4", giving major 5 and minor 4; "release 4" alone gives
            // major 4.
            if ((list = runCommand(new String[] {"cat", "/etc/redhat-release"})).length > 0) { //$NON-NLS-1$ //$NON-NLS-2$
                if (list[0].indexOf(" release ") >= 0) { //$NON-NLS-1$
                    String value = list[0].substring(list[0].indexOf(" release ") + " release ".length()); //$NON-NLS-1$ //$NON-NLS-2$
                    if (value.contains("(")) { //$NON-NLS-1$
                        value = value.substring(0, value.indexOf("(")); //$NON-NLS-1$
                    }
                    value = value.trim();

                    if (value.contains(".")) { //$NON-NLS-1$
                        currentVersion.major = Integer.parseInt(value.substring(0, value.indexOf("."))); //$NON-NLS-1$
                        currentVersion.minor = Integer.parseInt(value.substring(value.indexOf(".") + 1)); //$NON-NLS-1$
                    } else {
                        currentVersion.major = Integer.parseInt(value);
                    }
                }

                // An "Update n" note in parentheses supplies the minor number. "release 4 (X
                // Update 8)" yields 4.8, replacing any minor taken from the release number.
                if (list[0].contains("(")) { //$NON-NLS-1$
                    String v = list[0].substring(list[0].indexOf("(") + 1); //$NON-NLS-1$
                    v = v.substring(0, v.indexOf(")")); //$NON-NLS-1$
                    if (v.contains("Update ")) { //$NON-NLS-1$
                        v = v.substring(v.lastIndexOf(" ") + 1); //$NON-NLS-1$
                        currentVersion.minor = Integer.parseInt(v);
                    }
                }
            }
        }

        //check version for Suse OS
        if (isSuse) {
            if ((list = runCommand(new String[] {"cat", "/etc/SuSE-release"})).length > 0) { //$NON-NLS-1$ //$NON-NLS-2$
                // Reads "VERSION = 10" and "PATCHLEVEL = 2" lines at any position, giving 10.2. A
                // dotted VERSION also sets the minor, which a later PATCHLEVEL line then
                // overrides.
                for (int i = 0; i < list.length; i++) {
                    String line = list[i];
                    if (line.startsWith("VERSION =")) { //$NON-NLS-1$
                        line = line.substring(line.indexOf("=") + 1); //$NON-NLS-1$
                        line = line.trim();
                        if (line.contains(".")) { //$NON-NLS-1$
                            currentVersion.major = Integer.parseInt(line.substring(0, line.indexOf("."))); //$NON-NLS-1$
                            currentVersion.minor = Integer.parseInt(line.substring(line.indexOf(".") + 1)); //$NON-NLS-1$
                        } else {
                            currentVersion.major = Integer.parseInt(line);
                        }
                    }
                    if (line.startsWith("PATCHLEVEL =")) { //$NON-NLS-1$
                        line = line.substring(line.indexOf("=") + 1); //$NON-NLS-1$
                        line = line.trim();
                        currentVersion.minor = Integer.parseInt(line);
                    }
                }
            }
        }

        //check version for Mac OS
        if (isMacOs) {
            // os.version "10.6.8" gives major 10 and, from the tail "6.8", minor 6; "10.6" gives
            // the same 10.6 because its tail has no dot.
            String version = System.getProperty("os.version"); //$NON-NLS-1$
            String tail = ""; //$NON-NLS-1$
            if (version.indexOf(".") > 0) { //$NON-NLS-1$
                currentVersion.major = Integer.parseInt(version.substring(0, version.indexOf("."))); //$NON-NLS-1$
                tail = version.substring(version.indexOf(".") + 1); //$NON-NLS-1$
            } else {
                currentVersion.major = Integer.parseInt(version);
            }
            if (tail.indexOf(".") > 0) { //$NON-NLS-1$
                currentVersion.minor = Integer.parseInt(tail.substring(0, tail.indexOf("."))); //$NON-NLS-1$
            } else {
                currentVersion.minor = Integer.parseInt(tail);
            }
        }

        // 1 = supported version, 2 = only the major version is supported, 3 = not supported
        status = 3;
        // An exact major.minor match gives 1 and stops the loop; a major-only match gives 2 but
        // keeps looking. With supported 5.4 and current 5.3, the result is 2.
        for (int i = 0; i < supportedVersions.size(); i++) {
            OsVersion item = (OsVersion)supportedVersions.get(i);
            if (item.major == currentVersion.major) {
                status = 2;
                if (item.minor == currentVersion.minor) {
                    status = 1;
                    break;
                }
            }
        }

        // When the OpenEnterprise flag is set, client products pass whatever version was found.
        if (isOpenEnterprise && productType == ProductType.TYPE_CLIENT) {
            status = 1;
        }

        // Applied last, so a linked rule that is not met forces 3 even over the client override.
        if (linkedRule != null && linkedRule.getStatus() != 1) {
            status = 3;
        }

        //save the full name of current operating system
        String name = ""; //$NON-NLS-1$
        // The Mac name comes from system properties. The Linux name is the trimmed first line of a
        // release file, and SuSE's file wins if both files exist.
        if (isMacOs) {
            name = System.getProperty("os.name") + " " + System.getProperty("os.version"); //$NON-NLS-1$
        } else {
            name = ""; //$NON-NLS-1$
            String command = ""; //$NON-NLS-1$
            String argument = ""; //$NON-NLS-1$
            if (isRedHat) {
                command = "cat"; //$NON-NLS-1$
                argument = "/etc/redhat-release"; //$NON-NLS-1$
            }
            if (isSuse) {
                command = "cat"; //$NON-NLS-1$
                argument = "/etc/SuSE-release"; //$NON-NLS-1$
            }
            if (command.length() > 0 && (list = runCommand(new String[] {command, argument})).length > 0) {
                name = list[0];
                name = name.trim();
            }
        }
        osName = name;
    }

    /**
     * check never re-runs detection, so the platform flags and supported list stay as read here.
     */
    public OsRule(ProductType type, Requirement rule) {
        super(type);

        linkedRule = rule;

        detectPlatform();
    }

    public final String getTitle() {
        return Messages.getString("rule.minimum.os"); //$NON-NLS-1$
    }

    public final String getDescription(boolean html) {
        // The listed versions are fixed text per product type, separate from the supportedVersions
        // read from settings. A type with no branch lists nothing, leaving only the title and the
        // current value.
        ArrayList values = new ArrayList();
        if (productType == ProductType.TYPE_CLIENT || productType == ProductType.TYPE_JAVA_USER) {
            if (!isMacOs) {
                values.add("Red Hat  4.8"); //$NON-NLS-1$
                values.add("Red Hat  5.4"); //$NON-NLS-1$
                values.add("Suse     9.4"); //$NON-NLS-1$
                values.add("Suse    10.2"); //$NON-NLS-1$
                values.add("Suse    11.0"); //$NON-NLS-1$
                values.add("Open Enterprise Server"); //$NON-NLS-1$
            } else {
                values.add("10.4 - Tiger"); //$NON-NLS-1$
                values.add("10.5 - Leopard"); //$NON-NLS-1$
                values.add("10.6 - Snow Leopard"); //$NON-NLS-1$
            }
        } else if (productType == ProductType.TYPE_SYSTEM) {
            values.add("Red Hat  4.8 (x64)"); //$NON-NLS-1$
            values.add("Red Hat  5.4 (x64)"); //$NON-NLS-1$
            values.add("Suse    10.2 (x64)"); //$NON-NLS-1$
            values.add("Suse    11.0 (x64)"); //$NON-NLS-1$
        } else if (productType == ProductType.TYPE_SYSTEM_DATACENTER) {
            values.add("Red Hat  5.4 (x64)"); //$NON-NLS-1$
            values.add("Suse    10.2 (x64)"); //$NON-NLS-1$
            values.add("Suse    11.0 (x64)"); //$NON-NLS-1$
        } else if (productType == ProductType.TYPE_BLM) {
            values.add("Red Hat  4.8 (x64)"); //$NON-NLS-1$
            values.add("Red Hat  5.4 (x64)"); //$NON-NLS-1$
            values.add("Suse    10.2 (x64)"); //$NON-NLS-1$
            values.add("Suse    11.0 (x64)"); //$NON-NLS-1$
        } else if (productType == ProductType.TYPE_BLM_DATACENTER) {
            values.add("Red Hat  5.4 (x64)"); //$NON-NLS-1$
            values.add("Suse    10.2 (x64)"); //$NON-NLS-1$
            values.add("Suse    11.0 (x64)"); //$NON-NLS-1$
        } else if (productType == ProductType.TYPE_BLM_EXPORT_COUNTER) {
            values.add("Red Hat  5.4 (x64)"); //$NON-NLS-1$
            values.add("Suse    10.2 (x64)"); //$NON-NLS-1$
            values.add("Suse    11.0 (x64)"); //$NON-NLS-1$
        } else if (productType == ProductType.TYPE_BILLING) {
            values.add("Red Hat  5.4 (x64)"); //$NON-NLS-1$
            values.add("Suse    10.2 (x64)"); //$NON-NLS-1$
            values.add("Suse    11.0 (x64)"); //$NON-NLS-1$
        } else if (productType == ProductType.TYPE_LICENSE) {
            values.add("Red Hat  5.4"); //$NON-NLS-1$
            values.add("Suse    11.0"); //$NON-NLS-1$
        } else if (productType == ProductType.TYPE_PORTAL) {
            values.add("Red Hat  5.4 (x64)"); //$NON-NLS-1$
            values.add("Suse    10.2 (x64)"); //$NON-NLS-1$
            values.add("Suse    11.0 (x64)"); //$NON-NLS-1$
        }

        if (html) {
            StringBuffer sb = new StringBuffer();
            sb.append("<html>"); //$NON-NLS-1$
            sb.append("<body>"); //$NON-NLS-1$
            sb.append("<table>"); //$NON-NLS-1$
            String title = getTitle() + ": "; //$NON-NLS-1$
            // Status 2 and status 3 both read as not met.
            if (status == 1) {
                title += Messages.getString("require.is.met"); //$NON-NLS-1$
            } else {
                title += Messages.getString("require.not.met"); //$NON-NLS-1$
            }

            sb.append("<tr><td colspan=4 nowrap height=35 valign=top>" + title + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

            // The label appears only on the first row. Later rows leave the label cell empty so
            // the versions stack in one column.
            for (int i = 0; i < values.size(); i++) {
                if (i == 0) {
                    sb.append("<tr><td nowrap>" + Messages.getString("rule.required.values") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    sb.append("<tr><td nowrap></td>"); //$NON-NLS-1$
                }
                sb.append("<td width=10></td>"); //$NON-NLS-1$
                sb.append("<td nowrap>" + values.get(i) + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            sb.append("<tr><td nowrap>" + Messages.getString("rule.current.value") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("<td width=10></td>"); //$NON-NLS-1$
            sb.append("<td nowrap>" + getCurrentValue() + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append("</table>"); //$NON-NLS-1$
            sb.append("</body>"); //$NON-NLS-1$
            sb.append("</html>"); //$NON-NLS-1$
            return sb.toString();
        } else {
            String title = getTitle() + ": "; //$NON-NLS-1$
            if (status == 1) {
                title += Messages.getString("require.is.met"); //$NON-NLS-1$
            } else {
                title += Messages.getString("require.not.met"); //$NON-NLS-1$
            }

            String t1 = Messages.getString("rule.required.values"); //$NON-NLS-1$
            String t2 = Messages.getString("rule.current.value"); //$NON-NLS-1$

            String v1 = ""; //$NON-NLS-1$

            t1 = pad(t1, 23, false);
            t2 = pad(t2, 23, false);
            // A blank string padded like the labels stands in for the label on continuation lines,
            // so their values start in the same column as the first.
            v1 = pad(v1, 23, false);

            for (int i = 0; i < values.size(); i++) {
                if (i == 0) {
                    title += "\n\n" + t1 + " " + values.get(i); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    title += "\n" + v1 + " " + values.get(i); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // A blank line separates the required list from the current value.
            title += "\n\n" + t2 + " " + getCurrentValue(); //$NON-NLS-1$  //$NON-NLS-2$

            return title;
        }
    }

    private void detectPlatform() {
        supportedVersions.clear();
        isRedHat = false;
        isSuse = false;
        isMacOs = false;
        isOpenEnterprise = false;

        // Detection only tests whether the release files exist; check reads their content later.
        File file = new File("/etc/redhat-release"); //$NON-NLS-1$
        if (file.exists()) {
            isRedHat = true;
        }

        file = new File("/etc/SuSE-release"); //$NON-NLS-1$
        if (file.exists()) {
            isSuse = true;
        }

        file = new File("/etc/novell-release"); //$NON-NLS-1$
        if (isSuse && file.exists()) {
            isOpenEnterprise = true;
        }

        // Mac is probed only when neither Linux release file exists.
        if (!isRedHat && !isSuse) {
            isMacOs = isMacOs();
        }

        String sectionName = getSectionName(productType);
        IniStore settings = getSettings();
        String versions = ""; //$NON-NLS-1$
        // If both release files exist, the SuSE key wins because it is read second.
        if (isRedHat) {
            versions = settings.getValue(sectionName, "Platform_RedHat", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (isSuse) {
            versions = settings.getValue(sectionName, "Platform_Suse", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (isMacOs) {
            versions = settings.getValue(sectionName, "Platform_Macintosh", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // The setting is a colon-separated list of major.minor pairs: "4.8: 5.4" yields 4.8 and
        // 5.4 after trimming. An empty string yields no tokens and an empty list.
        StringTokenizer st = new StringTokenizer(versions, ":"); //$NON-NLS-1$
        while (st.hasMoreTokens()) {
            String element = st.nextToken();
            element = element.trim();

            // Each token must contain a dot with an integer on each side; the minor is everything
            // after the first dot.
            String major = element.substring(0, element.indexOf('.'));
            String minor = element.substring(element.indexOf('.') + 1);

            OsVersion version = new OsVersion();
            version.major = Integer.parseInt(major);
            version.minor = Integer.parseInt(minor);
            supportedVersions.add(version);
        }
    }

    public final boolean isApplicable() {
        String sectionName = getSectionName(productType);
        IniStore settings = getSettings();

        // Any key starting with Platform, such as Platform_Suse, makes the rule apply, even a key
        // for a platform other than the detected one.
        String keys[] = settings.getKeys(sectionName);

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].startsWith("Platform")) { //$NON-NLS-1$
                return true;
            }
        }

        return false;
    }

    public final String getCurrentValue() {
        String value = ""; //$NON-NLS-1$

        // The OpenEnterprise flag takes precedence over the SuSE label. Red Hat, SuSE and Mac
        // follow in that order, each showing the version that check parsed.
        if (isOpenEnterprise) {
            value = "Open Enterprise Server"; //$NON-NLS-1$
        } else if (isRedHat) {
            value = "Red Hat " + currentVersion.major + "." + currentVersion.minor; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else if (isSuse) {
            value = "SuSE " + currentVersion.major + "." + currentVersion.minor; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else if (isMacOs) {
            value = "Mac OS X " + currentVersion.major + "." + currentVersion.minor; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        } else {
            value = osName;
        }

        // The linked rule's current value is appended in parentheses, for example "SuSE 10.2
        // (value)".
        if (linkedRule != null) {
            value += " (" + linkedRule.getCurrentValue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        return value;
    }
}
