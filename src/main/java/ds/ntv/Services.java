/*
 * Declares native helper calls and, on Windows, loads the library that implements them from a
 * directory beside the class path entries. findFilePath builds the candidate paths, and the static
 * initializer tries two library names in turn.
 */
package ds.ntv;

import java.io.File;

/**
 * Native DS services
 */

public class Services {

    public native String GetAdminGroup();

    public native String GetUserFullName();

    public native String GetUserLocalGroups(String group);

    public native int StartService(String service);

    public native int StopService(String service);

    public native String GetErrorText(int errorcode);

    public native String ReadRegistryString(String objectName, String key);

    public native String ReadRegistryKey(String object_name);

    public native long GetTotalMemory();

    public native boolean isNT();

    public native int WinExec(String path);

    public native void CloseWindow(String caption);

    public native int GetMemoryMapState(String dllName);

    /** Finds the file 'filePath' in the directories of the java.class.path entries */
    public static String findFilePath(String filePath) {
	String[] cpList = System.getProperty("java.class.path").split(File.pathSeparator);
	String result = filePath;
	// Each entry's parent directory plus filePath is tried in class path order, and the first
	// existing file wins; if none exists, the last candidate built is returned. For example, entry
	// C:\app\lib\ds.jar gives C:\app\lib\nativedsserv.dll.
	for (int i = 0; i < cpList.length; i++) {
	    File cpFile = new File(cpList[i]);
	    String parentPath = cpFile.getAbsolutePath();
	    int separatorIndex = parentPath.indexOf(File.separatorChar);
	    if (separatorIndex >= 0) {
		parentPath = parentPath.substring(0, parentPath.lastIndexOf(File.separatorChar));
		result = parentPath + File.separatorChar + filePath;
	    }

	    File checkFile = new File(result);
	    if (checkFile.exists()) {
		break;
	    }
	}
	return result;
    }

    static {
	if (File.separatorChar == '\\') {
	    // Windows
	    try {
		System.load(findFilePath("nativedsserv.dll"));
	    } catch (Throwable t1) {
		try {
		    // A failure of this second attempt is swallowed so class initialization still
		    // completes.
		    System.load(findFilePath("nativedsserv_x64.dll"));
		} catch (Throwable t2) {
		}
	    }
	}
    }
}
