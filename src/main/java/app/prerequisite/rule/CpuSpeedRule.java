/*
 * Checks whether the fastest processor reaches a clock speed configured in GHz, and reports the
 * result as a status plus formatted text. The constructor reads the CPUSpeed setting for the
 * product type. check then measures the speed, from the registry on Windows and through
 * detectSpeed elsewhere, and sets status to 1 when the requirement is met or 2 when it is not.
 * getDescription and getCurrentValue only format the stored speeds, so they show a measured value
 * only after check has run; before that currentSpeed is 0.0.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class CpuSpeedRule extends AbstractRule {
    /**
     * Required speed in GHz, set once by the constructor from the CPUSpeed setting.
     */
    private double recommendedSpeed = 0.0;
    /**
     * Highest speed found across all processors, in GHz; starts at 0.0.
     */
    private double currentSpeed = 0.0;

    protected final void check() {
        if (isWindows()) {
            // 1 = requirement met, 2 = requirement not met
            status = 2;

            String speedValue;

            // Starting from 0.0 means the Windows loop keeps the maximum of this pass only.
            currentSpeed = 0.0;
            int cpuNum = 0;
            // Walks processor keys 0, 1, 2 and so on, and stops at the first index whose ~MHz
            // value is missing or empty, so a gap in the numbering ends the scan.
            while ( (speedValue = queryRegistryValue("HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\" + cpuNum, "~MHz")) != null && speedValue.length() != 0 ) {
                cpuNum++;

                double speed = 0;
                // The registry value may come back in hex form: "0x3E8" parses as 1000 MHz, and a
                // plain "2394" parses as 2394 MHz.
                if (speedValue.toLowerCase().startsWith("0x")) {
                    speed = Integer.parseInt(speedValue.substring(2), 16);
                } else {
                    speed = Integer.parseInt(speedValue);
                }
                // MHz to GHz, so 2394 becomes 2.394.
                speed = speed / 1000;
                if (speed > currentSpeed) {
                    currentSpeed = speed;
                }
            }

            // The small tolerance keeps a floating-point result just below the target, such as
            // 2.3999999 against 2.4, from failing the check.
            if (currentSpeed + 0.0001 >= recommendedSpeed) {
                status = 1;
            } else {
                status = 2;
            }
        } else {
            detectSpeed();
        }
    }

    private void detectSpeed() {
        status = 2;
        // Chooses between parsing system_profiler output and /proc/cpuinfo; every non-Windows OS
        // whose name lacks "Mac OS" takes the /proc/cpuinfo branch.
        boolean isMac = System.getProperty("os.name").contains("Mac OS");
        String speedString = "";

        if (isMac) {
            String list[] = runCommand(new String[] {"system_profiler", "SPHardwareDataType"});
            for (int i = 0; i < list.length; i++) {
                String line = list[i].trim();
                float cpuspeed = 0;
                // Either label is accepted, and the number is the text before the first space
                // after the colon. "Processor Speed: 2.66 GHz" yields 2.66, while "CPU Speed: 800
                // MHz" yields 800 and is then divided down to 0.8 GHz.
                if (line.startsWith("Processor Speed:") || line.startsWith("CPU Speed:")) {
                    speedString = line.substring(line.indexOf(":") + 1);
                    cpuspeed = Float.parseFloat(speedString.trim().substring(0, speedString.trim().indexOf(" ")));
                    if (speedString.trim().toUpperCase().endsWith("MHZ")) {
                        cpuspeed = cpuspeed / 1000.0f;
                    }

                    if (cpuspeed > currentSpeed) {
                        currentSpeed = cpuspeed;
                    }
                }
            }
        } else {
            String list[] = runCommand(new String[] {"cat", "/proc/cpuinfo"});
            for (int i = 0; i < list.length; i++) {
                // Upper-casing lets "cpu MHz : 2394.000" match the prefix. Each core has such a
                // line and the largest value wins, here 2.394 GHz.
                String line = list[i].toUpperCase();
                float cpuspeed = 0;
                if (line.startsWith("CPU MHZ")) {
                    speedString = line.substring(line.indexOf(":") + 1);
                    cpuspeed = Float.parseFloat(speedString.trim()) / 1000.0f;
                    if (cpuspeed > currentSpeed) {
                        currentSpeed = cpuspeed;
                    }
                }
            }
        }

        if (currentSpeed + 0.0001 >= recommendedSpeed) {
            status = 1;
        } else {
            status = 2;
        }
    }

    public CpuSpeedRule(ProductType type) {
        super(type);

        String sectionName = getSectionName(productType);
        IniStore settings = getSettings();
        // A missing or empty setting falls back to 1 GHz, although isApplicable reports the rule
        // as not applicable when the key is absent.
        String value = settings.getValue(sectionName, "CPUSpeed", "1");
        if (value == null || value.length() == 0) {
            value = "1";
        }
        recommendedSpeed = Double.parseDouble(value);
    }

    public final String getTitle() {
        return Messages.getString("rule.cpu.speed"); //$NON-NLS-1$
    }

    public final String getDescription(boolean html) {
        // Two fixed decimals in the default locale's number format, so 2.394 prints as 2.39, or
        // with a comma in locales that use one.
        NumberFormat speed = DecimalFormat.getInstance();
        speed.setMaximumFractionDigits(2);
        speed.setMinimumFractionDigits(2);

        if (html) {
            StringBuffer sb = new StringBuffer();
            sb.append("<html>"); //$NON-NLS-1$
            sb.append("<body>"); //$NON-NLS-1$
            sb.append("<table>"); //$NON-NLS-1$
            String title = getTitle() + ": "; //$NON-NLS-1$
            // Only status 1 counts as met; any other value reads as not met.
            if (status == 1) {
                title += Messages.getString("require.is.met"); //$NON-NLS-1$
            } else {
                title += Messages.getString("require.not.met"); //$NON-NLS-1$
            }

            sb.append("<tr><td colspan=4 nowrap height=35 valign=top>" + title + "</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append("<tr><td nowrap>" + Messages.getString("rule.recommended.value") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("<td width=10></td>"); //$NON-NLS-1$
            sb.append("<td nowrap align=right>" + speed.format(recommendedSpeed) + " GHz</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append("<tr><td nowrap>" + Messages.getString("rule.current.value") + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("<td width=10></td>"); //$NON-NLS-1$
            sb.append("<td nowrap align=right>" + speed.format(currentSpeed) + " GHz</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$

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

            String t1 = Messages.getString("rule.recommended.value"); //$NON-NLS-1$
            String t2 = Messages.getString("rule.current.value"); //$NON-NLS-1$

            t1 = pad(t1, 23, false);
            t2 = pad(t2, 23, false);

            String v1 = speed.format(recommendedSpeed);
            String v2 = speed.format(currentSpeed);

            // Each value is padded against the other's length, v1 first and then v2 against v1's
            // new length, so the two speed numbers line up.
            v1 = pad(v1, v2.length(), true);
            v2 = pad(v2, v1.length(), true);

            title += "\n\n" + t1 + " " + v1 + " GHz"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

            title += "\n" + t2 + " " + v2 + " GHz"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

            return title;
        }
    }

    public final boolean isApplicable() {
        String sectionName = getSectionName(productType);
        IniStore settings = getSettings();
        // The rule takes part only when the product's section defines CPUSpeed explicitly.
        return settings.containsKey(sectionName, "CPUSpeed"); //$NON-NLS-1$
    }

    public final String getCurrentValue() {
        NumberFormat speed = DecimalFormat.getInstance();
        speed.setMaximumFractionDigits(2);
        speed.setMinimumFractionDigits(2);

        return speed.format(currentSpeed) + " GHz"; //$NON-NLS-1$
    }

}
