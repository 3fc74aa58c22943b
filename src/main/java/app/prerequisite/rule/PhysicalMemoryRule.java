/*
 * Checks that installed physical memory meets the amount set under the "Memory" key of the
 * product's INI section. The constructor reads the requirement in gigabytes and stores it in
 * megabytes; check() measures memory per platform (native services on Windows, system_profiler on
 * Mac, /proc/meminfo elsewhere), normalizes it and sets status, and the description and
 * current-value methods format both figures in gigabytes. Those methods report whatever check()
 * last measured, so getStatus() should run first.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.ntv.Services;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class PhysicalMemoryRule extends AbstractRule {
    
    /**
     * Required memory in megabytes, converted from the INI value in gigabytes.
     */
    private long requiredMemory = 0;
    /**
     * Measured memory in megabytes after rounding; stays 0 until check() runs.
     */
    private long currentMemory = 0;
    
    public PhysicalMemoryRule(ProductType productType) {
        super(productType);
        String sectionName = getSectionName(productType);
        IniStore settings = getSettings();
        // A missing or empty value defaults to 1 GB; "1.5" becomes 1536 MB. A non-numeric value
        // makes parseFloat throw from the constructor.
        String recommendedMemory = settings.getValue(sectionName, "Memory", "1");
        if (recommendedMemory == null || recommendedMemory.length() == 0) recommendedMemory = "1";
        this.requiredMemory = (long)(Float.parseFloat(recommendedMemory) * 1024.0);
    }
    
    @Override
    protected final void check() {
        if (isWindows()) {
            // Status starts as not met and becomes 1 only if the normalized figure reaches the
            // requirement.
            status = 2;
            Services services = new Services();
            // The native total is treated as megabytes by the rounding below.
            currentMemory = services.GetTotalMemory();
            
            // Round up to a multiple of 256 MB
            if (currentMemory % 256 != 0) currentMemory = ((currentMemory / 256) + 1) << 8;
            // Example: 3000 MB rounds up to 3072 MB, which is 3.0 GB; since multiples of 256 MB
            // are exact quarter gigabytes, the two-decimal step below keeps the value.
            double gBytes = (double)currentMemory / 1024.0d;
            
            // w/ 2 decimal point
            gBytes = (double)((int)(gBytes * 100 + 0.5)) / 100;
            currentMemory = (long)(gBytes * 1024);
            
            if (currentMemory >= requiredMemory) status = 1;
        }
        else {
            status = 2;
            if (System.getProperty("os.name").contains("Mac OS")) {
                String[] command = new String[] { "system_profiler", "SPHardwareDataType" };
                // A line such as "Memory: 16 GB" gives 16384 MB; a number whose unit is not GB is
                // taken as megabytes. A line with no space after the number makes substring throw,
                // which getStatus() swallows.
                String[] output = runCommand(command);
                for (int i = 0; i < output.length; i++) {
                    String line = output[i].trim();
                    if (line.startsWith("Memory:")) {
                        String tokens = line.substring(line.indexOf(":") + 1);
                        tokens = tokens.trim();
                        float memory = Float.parseFloat(tokens.substring(0, tokens.indexOf(" ")));
                        if (tokens.endsWith("GB")) {
                            this.currentMemory = (long)(memory * 1024.0f);
                        }
                        else {
                            this.currentMemory = (long)memory;
                        }
                        break;
                    }
                }
            }
            else {
                String[] command = new String[] { "cat", "/proc/meminfo" };
                String[] output = runCommand(command);
                for (int i = 0; i < output.length; i++) {
                    String line = output[i];
                    // A line such as "MemTotal: 16314336 kB" gives 15931 MB by integer division;
                    // KB and MB are accepted, and any other unit leaves currentMemory as it was.
                    if (line.startsWith("MemTotal")) {
                        String tokens = line.substring(line.indexOf(":") + 1);
                        tokens = tokens.toUpperCase().trim();
                        if (tokens.endsWith("KB")) {
                            this.currentMemory = Long.parseLong(tokens.substring(0, tokens.length() - 2).trim());
                            this.currentMemory = this.currentMemory / 1024;
                        }
                        else if (tokens.endsWith("MB")) {
                            this.currentMemory = Long.parseLong(tokens.substring(0, tokens.length() - 2).trim());
                        }
                        break;
                    }
                }
            }
            
            // Round up to a multiple of 256 MB
            if (currentMemory % 256 != 0) currentMemory = ((currentMemory / 256) + 1) << 8;
            // Example: 15931 MB rounds up to 16128 MB, or 15.75 GB.
            double gBytes = (double)currentMemory / 1024.0d;
            
            // w/ 2 decimal point
            gBytes = (double)((int)(gBytes * 100 + 0.5)) / 100;
            currentMemory = (long)(gBytes * 1024);
            
            if (currentMemory >= requiredMemory) status = 1;
        }
    }
    
    public final String getTitle() {
        return Messages.getString("rule.physical.memory");
    }
    
    public final String getDescription(boolean htmlContent) {
        // Locale-default format with exactly two decimals, so 1536 MB shows as 1.50 GB in locales
        // using a dot.
        NumberFormat nf = DecimalFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        
        // The HTML form is a table of status, recommended and current values; status 1 reads as
        // met and any other status, including unchecked 0, as not met.
        if (htmlContent) {
            StringBuffer buf = new StringBuffer();
            buf.append("<html>");
            buf.append("<body>");
            buf.append("<table>");
            String ruleName = getTitle();
            String ruleStatus = ruleName + ": ";
            if (this.status == 1) {
                ruleStatus += Messages.getString("require.is.met");
            }
            else {
                ruleStatus += Messages.getString("require.not.met");
            }
            buf.append("<tr><td colspan=4 nowrap height=35 valign=top>" + ruleStatus + "</td></tr>");
            buf.append("<tr><td nowrap>" + Messages.getString("rule.recommended.value") + "</td>");
            buf.append("<td width=10></td>");
            buf.append("<td nowrap>" + nf.format(requiredMemory / 1024.0) + " GB</td></tr>");
            buf.append("<tr><td nowrap>" + Messages.getString("rule.current.value") + "</td>");
            buf.append("<td width=10></td>");
            buf.append("<td nowrap>" + nf.format(currentMemory / 1024.0) + " GB</td></tr>");
            buf.append("</table>");
            buf.append("</body>");
            buf.append("</html>");
            return buf.toString();
        }
        else {
            String ruleName = getTitle();
            String ruleStatus = ruleName + ": ";
            if (this.status == 1) {
                ruleStatus += Messages.getString("require.is.met");
            }
            else {
                ruleStatus += Messages.getString("require.not.met");
            }
            
            String recommendedLabel = Messages.getString("rule.recommended.value");
            String currentLabel = Messages.getString("rule.current.value");
            
            // Labels are padded to 23 characters and each value is left-padded to the other's
            // width, so the two GB figures line up in plain text.
            recommendedLabel = pad(recommendedLabel, 23, false);
            currentLabel = pad(currentLabel, 23, false);
            
            String recommendedValue = nf.format(requiredMemory / 1024.0);
            String currentValue = nf.format(this.currentMemory / 1024.0);
            // recommendedValue is padded first to the current width, then currentValue to that
            // result, so both end at the length of the longer one.
            recommendedValue = pad(recommendedValue, currentValue.length(), true);
            currentValue = pad(currentValue, recommendedValue.length(), true);
            
            return ruleStatus + "\n\n" + recommendedLabel + " " + recommendedValue + " GB" + "\n" + currentLabel + " " + currentValue + " GB"; 
        }
    }
    
    public final boolean isApplicable() {
        // The rule applies only when the product's section has a Memory key, even though the
        // constructor falls back to 1 GB.
        String sectionName = getSectionName(productType);
        IniStore settings = getSettings();
        return settings.containsKey(sectionName, "Memory");
    }

    public final String getCurrentValue() {
        NumberFormat nf = DecimalFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // Before check() runs this reports zero.
        return nf.format(this.currentMemory / 1024.0) + " GB";
    }
}
