/*
 * Base for prerequisite rules: a subclass implements check() to set the shared status field, and
 * callers read it through getStatus(), which reruns the check on every call. Helpers detect the
 * platform, pick an INI section per product and platform, load one INI settings store shared by
 * all rules, run external commands and collect their output lines, read the Windows registry
 * through a native services object or the reg tool, and map the CPU architecture to a small code.
 * Settings are loaded lazily on the first getSettings() call and kept in a static field.
 */
package app.prerequisite.rule;

import ds.ntv.Services;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniLoader;
import ds.prerequisite.util.IniStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public abstract class AbstractRule implements Requirement {
    
    /** Check status: 0 = not checked, 1 = met, 2 = not met. */
    protected int status = 0;
    /**
     * Product whose INI section supplies this rule's settings; see getSectionName.
     */
    protected ProductType productType;
    
    /** Native services ref. */
    private Services services = new Services();
    /**
     * Shared by every rule and loaded only once; null until the first getSettings() call.
     */
    private static IniLoader iniFile;
    
    public AbstractRule(ProductType productType) { this.productType = productType; }
    
    /**
     * Check whether system is windows
     */
    protected static boolean isWindows() {
        // Windows is inferred from a backslash name separator, not from os.name.
        if (File.separatorChar == '\\') return true;
        return false;
    }
    
    /**
     * Check whether system is Mac OS.
     */
    protected static boolean isMacOs() {
        // Only a slash-separator system whose os.name contains "Mac OS" counts as Mac; other Unix
        // systems return false.
        if (File.separatorChar == '/') {
            String os = System.getProperty("os.name");
            return os.contains("Mac OS");
        }
        return false;
    }
    
    /**
     * Pad space
     */
    protected static String pad(String input, int n, boolean left) {
        // Adds spaces one at a time until the length reaches n, so pad("ab", 4, true) gives "
        // ab"; input already n or longer comes back unchanged.
        while(input.length() < n) {
            if (left) input = " " + input;
            else input += " ";
        }
        return input;
    }
    
    /**
     * Subclasses set status here to 1 or 2; any exception thrown is swallowed by getStatus().
     */
    protected abstract void check();
    
    /**
     * Get settings
     */
    protected static IniStore getSettings() {
        // The first caller builds the loader; later calls reuse its store without rereading the
        // file.
        if (iniFile == null) {
            iniFile = new IniLoader();
            // Fallback is a relative name, resolved against the working directory, used when no
            // class path entry yields an existing INI.
            String defaultIni = "DSPrerequisite.ini";
            
            String classPath = System.getProperty("java.class.path");
            String[] paths = classPath.split(File.pathSeparator);
            // Looks for a DSPrerequisite.jar entry (case-insensitive) and uses the
            // DSPrerequisite.ini beside it; if that INI does not exist the loop moves on to later
            // entries.
            for(String p : paths) {
                File f = new File(p);
                if (f.getName().equalsIgnoreCase("DSPrerequisite.jar")) {
                    String path = f.getAbsolutePath();
                    String name = "DSPrerequisite.ini";
                    // A bare jar name with no separator leaves name relative, so the INI is then
                    // looked up in the working directory.
                    if (path.indexOf(File.separatorChar) >= 0) {
                        path = path.substring(0, path.lastIndexOf(File.separatorChar));
                        name = path + File.separatorChar + "DSPrerequisite.ini";
                    }
                    File ini = new File(name);
                    if (!ini.exists()) continue;
                    defaultIni = ini.getAbsolutePath();
                    if (f.getName().equalsIgnoreCase("DSPrerequisite.jar")) {
                        break;
                    }
                }
            }
            iniFile.file = new File(defaultIni);
            try {
                // Any load exception is discarded, and the store is returned in whatever state
                // loading left it.
                iniFile.load();
            }
            catch(Exception ex) {}
        }
        return iniFile.store;
    }
    
    /**
     * Execute a native command and return the output in a string array.
     */
    protected static String[] runCommand(String[] command) {
        InputStream input;
        // Any exception while resolving, starting or reading the process yields an empty array
        // rather than an error.
        try {
            // Off Windows, command[0] is replaced in the caller's array by the first existing file
            // of that name found in PATH, then in the fixed system directories; if none exists the
            // name is left as given.
            if (!AbstractRule.isWindows()) {
                String program = command[0];
                String systemPath = System.getenv("PATH");
                // A missing PATH makes split throw, which the outer catch turns into an empty
                // result.
                String[] paths = systemPath.split(File.pathSeparator);
                ArrayList<String> list = new ArrayList<String>();
                for (int p = 0; p < paths.length; p++) {list.add(paths[p]);}
                String[] optionalPaths = new String[] {"/sbin", "/bin",
                        "/usr/sbin", "/usr/bin", "/usr/local/bin", "/usr/local/sbin", "/usr/X11/bin"};
                for (int p = 0; p < optionalPaths.length; p++) {list.add(optionalPaths[p]);}
                
                String os = System.getProperty("os.name");
                boolean isMacOS = os.contains("Mac OS");
                
                // Add the default PostgreSQL install directory
                if (program.equals("psql")) {
                    list.add("/Library/PostgreSQL8/bin");
                    list.add("/usr/local/pgsql/bin");
                    String postgreSQLPath = isMacOS?  "/Library/PostgreSQL": "/opt/PostgreSQL";
                    File root = new File(postgreSQLPath);
                    // Each entry under the PostgreSQL root is taken as a version and its bin
                    // directory added, walking the listing from last entry to first.
                    String[] versions = root.list();
                    if (versions != null) {
                        for (int v = (versions.length - 1); v >= 0; v--) {
                            list.add(postgreSQLPath + "/" + versions[v] + "/bin");
                        }
                    }
                }
                for (int p  = 0; p < list.size(); p++) {
                    File file = new File(list.get(p) + File.separator + program);
                    if (file.exists()) {
                        command[0] = file.getAbsolutePath();
                        break;
                    }
                }
            }
            
            Runtime runtime = Runtime.getRuntime();
            // Only standard output is read; lines are trimmed and blank ones dropped, so callers
            // see compact non-empty lines.
            Process process = runtime.exec(command);
            input = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            ArrayList<String> list = new ArrayList<String>();
            String temp = reader.readLine();
            while(temp != null) {
                temp = temp.trim();
                if (temp.length() > 0) list.add(temp);
                temp = reader.readLine();
            }
            process.destroy();
            
            String[] output = new String[list.size()];
            list.toArray(output);
            return output;           
        }
        catch(Exception ex) {return new String[0];}
    }
    
    /**
     * Get CPU architecture
     */
    protected final int getArchitecture() {
        // Returns 2 for 64-bit x86, 3 for PowerPC, 1 for 32-bit x86 and 0 when the name is unknown
        // or could not be read.
        String arch = "";
        if (AbstractRule.isWindows()) {
            // On Windows, a non-empty "ProgramFilesDir (x86)" value is taken as a 64-bit system; a
            // null or empty result means x86.
            String registryKey = "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
            String value = "ProgramFilesDir (x86)";
            String output = readRegistryString(registryKey, value);
            if (output != null && output.length() > 0) {
                arch = "amd64";
            }
            else {
                arch = "x86";
            }
        }
        else {
            // Elsewhere the first output line of uname -p is the processor name; no output leaves
            // it empty, giving 0.
            String[] command = new String[] { "uname", "-p" };
            String[] output = runCommand(command);
            if (output.length > 0) arch = output[0];
        }
        
        if (arch == null) arch = "";
        if (arch.equalsIgnoreCase("x86_64") || arch.equalsIgnoreCase("x86-64") || arch.equalsIgnoreCase("amd64")) {
            return 2;
        }
        else if (arch.equalsIgnoreCase("ppc") || arch.equalsIgnoreCase("powerpc")) {
            return 3;
        }
        else if (arch.equals("x86") || arch.equals("i386") || arch.equals("i486") || arch.equals("i586") || arch.equals("i686")) {
            return 1;
        }
        else {
            return 0;
        }
    }
    
    public static String getSectionName(ProductType productType) {
        // A product named P yields "P #Windows", "P #Macintosh", or "P #Linux" for any other
        // system.
        if (AbstractRule.isWindows()) return productType.getProductName() + " #Windows";
        else if (AbstractRule.isMacOs()) return productType.getProductName() + " #Macintosh";
        return productType.getProductName() + " #Linux";
    }
    
    /**
     * Get check status.
     */
    public final int getStatus() {
        // check() runs on every call; if it throws, status keeps whatever value it held or was
        // given before the failure.
        try {check();}catch(Exception ex) {}
        return status;
    }
    
    public abstract String getDescription(boolean htmlContent);
    
    /**
     * Read registry string.
     */
    public final String readRegistryString(String key, String name) {
        // Delegates to the native services object; getArchitecture treats a null or empty result
        // as a missing value.
        return services.ReadRegistryString(key, name);
    }
    
    /**
     * Query Windows registry value.
     */
    public final String queryRegistryValue(String key, String name) {
        String[] command = new String[] {"reg", "query", "\"" + key + "\"", "/v", "\"" + name + "\""};
        String[] output = runCommand(command);
        for(int i = 0; i < output.length; i++) {
            String temp = output[i];
            // The matching line starts with the value name; after stripping it, the type token up
            // to the first tab, or else the first space, is dropped, so "name    REG_SZ    data"
            // returns "data". No matching line gives "".
            if (temp.startsWith(name)) {
                temp = temp.substring(name.length());
                temp = temp.trim();
                if (temp.indexOf("\t") >= 0) {
                    temp = temp.substring(temp.indexOf("\t"));
                    temp = temp.trim();
                }
                else if (temp.indexOf(" ") >= 0) {
                    temp = temp.substring(temp.indexOf(" "));
                    temp = temp.trim();
                }
                return temp;
            }
        }
        return "";
    }
    
    /**
     * Read registry keys.
     */
    public final String[] readRegistryKey(String key) {
        // The native call returns subkey names joined by colons; an empty result gives an empty
        // array.
        String subKeys = services.ReadRegistryKey(key);
        String[] output = (key != null && subKeys.length() > 0)? subKeys.split(":") : new String[0];
        return output;
    }
}
