/*
 * Verifies that the shared libraries listed for the machine's architecture exist on disk. The
 * constructor reads the per-architecture key once into libraries. check() resolves each entry into
 * resolvedPaths at the same index and derives status from them. getDescription() and
 * getCurrentValue() walk both lists by index, so once libraries is non-empty they need check() to
 * have filled resolvedPaths first. Entries carry an "x86." or "x64." prefix that selects the
 * directories searched and is stripped for display.
 */
package app.prerequisite.rule;

import java.io.File;

public final class LibraryRule extends AbstractRule {

    /**
     * Trimmed tokens from the settings, fixed after construction. resolvedPaths runs parallel to
     * it: the path found for entry i, or "" when none was found.
     */
    private java.util.ArrayList libraries = new java.util.ArrayList();
    private java.util.ArrayList resolvedPaths = new java.util.ArrayList();

    public LibraryRule(ds.prerequisite.ProductType productType) {
        super(productType);

        this.loadRequirements();

    }

    protected final void check() {
        // With nothing required the rule is met at once, and resolvedPaths is left as it was.
        if (this.libraries.size() == 0) {
            this.status = 1;
            return;
        }
        // Clearing keeps repeated check() calls from appending a second set of paths, which would
        // break the index pairing with libraries.
        this.resolvedPaths.clear();
        this.status = 3;
        for (int i = 0; i < this.libraries.size(); i++) {
            String requirement = (String) this.libraries.get(i);
            String resolvedPath = "";
            if (requirement != null) {
                String[] paths = null;
                String lib = null;
                // Only these two prefixes choose search directories. Any other entry, such as one
                // without a prefix, keeps paths null and records "", so it counts as missing. For
                // example "x64.libfoo.so" tries /usr/lib64/libfoo.so and then /lib64/libfoo.so.
                if (requirement.startsWith("x86.")) {
                    paths = new String[]{"/usr/lib", "/lib"};
                    lib = requirement.substring(4);
                } else if (requirement.startsWith("x64.")) {
                    paths = new String[]{"/usr/lib64", "/lib64"};
                    lib = requirement.substring(4);
                }
                if (paths != null && lib != null) {
                    // The first existing candidate wins, so the /usr directory is preferred over
                    // the root one.
                    for (int j = 0; j < paths.length; j++) {
                        String candidatePath = paths[j] + File.separatorChar + lib;
                        if (new File(candidatePath).exists()) {
                            resolvedPath = candidatePath;
                            break;
                        }
                    }
                }
            }
            // One entry is added for every requirement, even an unmatched one, so index i always
            // lines up with libraries.
            this.resolvedPaths.add(resolvedPath);
        }
        // met only if every required library was found
        this.status = 1;
        // There is no early exit, but a single empty path is enough to leave status at 3.
        for (int i = 0; i < this.libraries.size(); i++) {
            String resolvedPath = (String) this.resolvedPaths.get(i);
            if (resolvedPath.length() == 0) {
                this.status = 3;
            }
        }
    }

    public final String getTitle() {
        return ds.errmsg.Messages.getString("rule.library.package");
    }

    public final String getDescription(boolean html) {
        // Without requirements only this message is returned, with no met or not-met line.
        if (this.libraries.size() == 0) {
            return ds.errmsg.Messages.getString("rule.library.package.noreq");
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

            for (int i = 0; i < this.libraries.size(); i++) {
                String requirement = (String) this.libraries.get(i);
                String resolvedPath = (String) this.resolvedPaths.get(i);
                // Moves the prefix to a suffix for display, so "x86.libfoo.so" is shown as
                // "libfoo.so ( x86 )".
                if (requirement.startsWith("x86.")) {
                    requirement = requirement.substring(4) + " ( x86 )";
                }
                if (requirement.startsWith("x64.")) {
                    requirement = requirement.substring(4) + " ( x64 )";
                }
                sb.append("<tr><td nowrap>" + ds.errmsg.Messages.getString("rule.required.value") + "</td>");
                sb.append("<td width=10></td>");
                sb.append("<td nowrap>" + requirement + "</td></tr>");
                // A library that was not found is shown as "N/A" in place of an empty cell.
                if (resolvedPath.length() == 0) {
                    resolvedPath = "N/A";
                }
                sb.append("<tr><td nowrap>" + ds.errmsg.Messages.getString("rule.current.value") + "</td>");
                sb.append("<td width=10></td>");
                sb.append("<td nowrap>" + resolvedPath + "</td></tr>");
            }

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

            String requiredValueLabel = ds.errmsg.Messages.getString("rule.required.value");
            String currentValueLabel = ds.errmsg.Messages.getString("rule.current.value");
            String requiredValueLabelSection = this.pad(requiredValueLabel, 23, false);
            String currentValueLabelSection = this.pad(currentValueLabel, 23, false);

            for (int i = 0; i < this.libraries.size(); i++) {
                String requirement = (String) this.libraries.get(i);
                String resolvedPath = (String) this.resolvedPaths.get(i);
                if (requirement.startsWith("x86.")) {
                    requirement = requirement.substring(4) + " ( x86 )";
                }
                if (requirement.startsWith("x64.")) {
                    requirement = requirement.substring(4) + " ( x64 )";
                }
                // Each library adds a pair of lines: its required name, then the path where it was
                // found, with a blank line before each pair.
                requirementMet += "\n\n" + requiredValueLabelSection + " " + requirement;
                if (resolvedPath.length() == 0) {
                    resolvedPath = "N/A";
                }
                requirementMet += "\n" + currentValueLabelSection + " " + resolvedPath;
            }

            return requirementMet;
        }
    }

    /**
     * Chooses the settings key from the architecture. For an unknown architecture it returns with
     * libraries empty, and check() then reports the rule as met.
     */
    private void loadRequirements() {
        String architectureKey = null;
        // 1 = x86, 2 = x64, 3 = ppc
        int architecture = this.getArchitecture();
        if (architecture == 1) {
            architectureKey = "Library_x86";
        } else if (architecture == 2) {
            architectureKey = "Library_x64";
        } else if (architecture == 3) {
            architectureKey = "Library_ppc";
        } else {
            return;
        }
        String sectionName = this.getSectionName(this.productType);
        ds.prerequisite.util.IniStore iniStore = this.getSettings();
        // The empty default together with the tokenizer skipping empty tokens means a missing or
        // empty key yields no requirements.
        String lib = iniStore.getValue(sectionName, architectureKey, "");
        java.util.StringTokenizer st = new java.util.StringTokenizer(lib, ":");
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            t = t.trim();
            this.libraries.add(t);
        }
    }

    public final boolean isApplicable() {
        String sectionName = this.getSectionName(this.productType);
        ds.prerequisite.util.IniStore iniStore = this.getSettings();

        String architectureKey = null;
        // The key is chosen as in loadRequirements(), only tested in a different order, and the
        // rule is not applicable for an unknown architecture.
        int architecture = this.getArchitecture();
        if (architecture == 2) {
            architectureKey = "Library_x64";
        } else if (architecture == 1) {
            architectureKey = "Library_x86";
        } else if (architecture == 3) {
            architectureKey = "Library_ppc";
        } else {
            return false;
        }

        // a sentinel default tells whether the key is present at all
        String noneValue = "****************";
        // Any stored value, including an empty one, counts as present as long as getValue returns
        // something other than the default passed in.
        if (!noneValue.equals(iniStore.getValue(sectionName, architectureKey, noneValue))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the found paths with ";", skipping missing ones, so two found libraries give
     * "/usr/lib/a.so;/lib/b.so". If nothing was required or nothing was found, the result is
     * "N/A".
     */
    public final String getCurrentValue() {
        if (this.libraries.size() == 0) {
            return "N/A";
        } else {
            String result = "";
            for (int i = 0; i < this.libraries.size(); i++) {
                String resolvedPath = (String) this.resolvedPaths.get(i);
                if (resolvedPath.length() != 0) {
                    if (result.length() > 0) {
                        result = result + ";" + resolvedPath;
                    } else {
                        result = resolvedPath;
                    }
                }
            }
            if (result.length() == 0) {
                result = "N/A";
            }
            return result;
        }
    }
}
