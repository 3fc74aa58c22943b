package ds.prerequisite.gui;

import ds.prerequisite.ProductType;
import app.prerequisite.rule.AdminRightRule;
import app.prerequisite.rule.CpuRule;
import app.prerequisite.rule.CpuSpeedRule;
import app.prerequisite.rule.FreeDiskSpaceRule;
import app.prerequisite.rule.HardwareRule;
import app.prerequisite.rule.LibraryRule;
import app.prerequisite.rule.NetworkRule;
import app.prerequisite.rule.PhysicalMemoryRule;
import app.prerequisite.rule.PlatformRule;
import app.prerequisite.rule.PostgreSqlRule;
import app.prerequisite.rule.Requirement;

import java.util.Locale;
import java.util.Vector;

/**
 * <p>
 * This thread is responsible for verifying prerequisite rules.
 *
 */
public final class VerifyThread
        extends Thread {
    /**
     * The reporter receiving the check items and results.
     */
    private CheckReporter host;

    /**
     * Whether to display the full description.
     */
    private boolean verbose = false;

    /**
     * <p>
     * Create a thread to check prerequisites.
     *
     * @param host    a CheckReporter instance.
     * @param verbose Indicate if the full description is displayed.
     */
    public VerifyThread(final CheckReporter host, final boolean verbose) {
        super();
        this.host = host;
        this.verbose = verbose;
    }

    /**
     * <p>
     * It runs in a new thread.
     */
    public final void run() {
        // Get product type.
        ProductType pt = this.host.getProductType();

        // Create requirements list.
        Vector requirements = new Vector();

        // Get current locale.
        Locale locale = Locale.getDefault();
        // The rule objects are built while the default locale is English, and the caller's locale
        // is put back before any titles are read.
        Locale.setDefault(Locale.ENGLISH);

        // Add hardware check item.
        HardwareRule hwCheck = new HardwareRule(pt);
        if (hwCheck.isApplicable()) {
            requirements.add(hwCheck);
        } else {
            // When the hardware rule does not apply, PlatformRule gets null in its place.
            hwCheck = null;
        }

        // Add operate system check item.
        PlatformRule os = new PlatformRule(pt, hwCheck);
        if (os.isApplicable()) {
            requirements.add(os);
        }

        // Add CPU speed check item.
        CpuSpeedRule cpuSpeedCheck = new CpuSpeedRule(pt);
        if (cpuSpeedCheck.isApplicable()) {
            requirements.add(cpuSpeedCheck);
        }

        // Add CPU cores check item.
        CpuRule cpusCheck = new CpuRule(pt);
        if (cpusCheck.isApplicable()) {
            requirements.add(cpusCheck);
        }

        // Add physical memory check item.
        PhysicalMemoryRule phcMem = new PhysicalMemoryRule(pt);
        if (phcMem.isApplicable()) {
            requirements.add(phcMem);
        }

        // Add free disk space check item.
        FreeDiskSpaceRule freeDiskSpace = new FreeDiskSpaceRule(pt);
        if (freeDiskSpace.isApplicable()) {
            requirements.add(freeDiskSpace);
        }

        // Add Admin rights check item.
        AdminRightRule adminRight = new AdminRightRule(pt);
        if (adminRight.isApplicable()) {
            requirements.add(adminRight);
        }

        // Add PostgreSQL connectivity check item.
        PostgreSqlRule postgresConn = new PostgreSqlRule(pt);
        if (postgresConn.isApplicable()) {
            requirements.add(postgresConn);
        }

        // Add network connect check item.
        NetworkRule nwkConn = new NetworkRule(pt);
        if (nwkConn.isApplicable()) {
            requirements.add(nwkConn);
        }

        // Add dynamic library check rule.
        LibraryRule libCheck = new LibraryRule(pt);
        if (libCheck.isApplicable()) {
            requirements.add(libCheck);
        }

        // Recover locale.
        Locale.setDefault(locale);

        // Populate to the list.
        for (int i = 0; i < requirements.size(); i++) {
            Requirement current = (Requirement) requirements.get(i);
            // Rows are added in the same order as the list, and start() clears the table first, so
            // list index i always matches table row i in reportResult.
            this.host.addItem(current.getTitle());
        }


        // If cancelled before any check, every row stays waiting. markFinished then counts zero
        // failures.
        if (this.host.isCancelled()) {
            // Cancelled before checking.
            this.host.markFinished();
            requirements.clear();
            return;
        }

        for (int i = 0; i < requirements.size(); i++) {
            // Sleep a while
            try {
                // There is a 100 ms pause before each rule, so 10 rules add at least one second.
                this.sleep(100);
            } catch (Exception e) {
                // ignore
            }

            // A break still reaches markFinished below, so getCheckResult is released even when
            // the run is cancelled.
            if (this.host.isCancelled()) {
                // Cancelled, we break now.
                break;
            }

            // Perform verification
            try {
                Requirement r = (Requirement) requirements.get(i);
                // If a rule throws anything, its row is reported as failed with the error as its
                // description. The loop goes on to the next rule.
                int status = r.getStatus();
                String currentValue = r.getCurrentValue();
                // This description becomes the entry message shown in the details dialog, not the
                // row title.
                String description = r.getDescription(!verbose);

                // Report the result
                this.host.reportResult(i, status, description, currentValue);
            } catch (Throwable tr) {
                this.host.reportResult(i, 3, String.valueOf(tr), null);
            }
        }

        // Mark finished.
        this.host.markFinished();
        requirements.clear();
    }
}
