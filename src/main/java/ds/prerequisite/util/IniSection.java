/*
 * Holds one section's name and its IniEntry list, filled by IniStore.
 */
package ds.prerequisite.util;

import java.util.LinkedList;

final class IniSection
{
	/** セクション名 */
	public String name;

	/** エントリの連結リスト */
	public LinkedList entries;
}
