/*
 * Keeps INI settings as a list of sections, each holding a list of key and value entries, both in
 * order of first insertion. Every lookup scans linearly and compares case-insensitively, trimming
 * only the name being searched for, so a stored name is matched exactly as it was given. setValue
 * creates sections and entries on demand and overwrites existing values. getValue, getKeys and
 * containsKey read through the same two finders and answer a miss with the caller's default, an
 * empty array or false.
 */
package ds.prerequisite.util;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/** INI 設定を記憶する */
public final class IniStore
{
		/** セクション */
		private LinkedList	sections = new LinkedList() ;

		/*-----------------------------------------------------------------------------
		*
		* Names          : private IniSection findSection(String name)
		*
		* Parameters     : name : セクション名
		*
		* Description    : セクションを検索して返す
		-----------------------------------------------------------------------------*/
		private IniSection findSection(String name)
		{
				IniSection    entry = null;
				boolean   found = false;
				for(ListIterator i = sections.listIterator();i.hasNext();)
				{
						entry = (IniSection)i.next();
						if(entry.name.compareToIgnoreCase(name.trim()) == 0)
						{
								found = true;
								break;
						}
				}
				// The found flag is needed because entry still holds the last section visited when
				// nothing matched; an empty list also returns null.
				if(found == false) return(null);
				return(entry);
		}
		/*-----------------------------------------------------------------------------
		*
		* Names          : private IniEntry findEntry(IniSection sec,String name)
		*
		* Parameters     : sec  : 検索するセクション
		*					   name : エントリ名
		*
		* Description    : 指定されたセクション中のエントリを返す
		-----------------------------------------------------------------------------*/
		private static IniEntry findEntry(IniSection sec,String name)
		{
				ListIterator  i = sec.entries.listIterator();
				IniEntry   entry = null;
				boolean   found = false;
				while(i.hasNext() == true)
				{
						entry = (IniEntry)i.next();
						// A stored "Width" matches the query " width ", but a stored " Width"
						// would not, since only the query is trimmed.
						if(entry.name.compareToIgnoreCase(name.trim()) == 0)
						{
								found = true;
								break;
						}
				}
				if(found == false) return(null);
				return(entry);
		}
		// パブリック定義
		/*-----------------------------------------------------------------------------
		*
		* Names          : public final void setValue(String sec,String entry,String value)
		*
		* Parameters     : sec 	: セクション名
		*                : entry	: エントリ名
		*                : value	: 設定する値
		*
		* Description    : 指定されたセクション中のエントリに値を設定する
		*                  すでに設定がある場合は上書き、無ければ追加される
  		*
		-----------------------------------------------------------------------------*/
		public final void setValue(String sec,String entry,String value)
		{
				// A null section, key or value changes nothing, so this method never gives an
				// entry a null value.
				if(sec == null || entry == null || value == null) return;
				IniSection sct;
				IniEntry   etr;
				// Matching ignores case: after setValue("View","Width","10"), a call with
				// ("view","WIDTH","20") finds the same entry and leaves one key "Width" with value
				// "20" under section "View".
				if((sct = findSection(sec)) == null)
				{
						sct = new IniSection();
						sct.name = sec;
						sct.entries = new LinkedList();
						sections.add(sct);
				}
				// New entries go to the end, so getKeys lists keys in the order they were first
				// set.
				if((etr = findEntry(sct,entry)) == null)
				{
						etr = new IniEntry();
						etr.name = entry;
						sct.entries.add(etr);
				}
				etr.value = value;
		}

		/*-----------------------------------------------------------------------------
		*
		* Names          : public final String getValue(String sec,String entry,String defalut)
		*
		* Parameters     : sec     : セクション
		*                : entry   : キー
		*                : defalut : 既定値
		*
        * Description    : 指定されたセクションとキーに関連づけられた値を返す
        *                  見つからなければ defalutで設定された値を
 		*
		-----------------------------------------------------------------------------*/
		public final String getValue(String sec,String entry,String defalut)
		{
				try
				{
						final String keyName = entry;
						final String secName = sec;
						IniSection    sct;
						IniEntry   etr;

						// Both misses throw so that the single catch below returns the default; no
						// other exception is caught here.
						if((sct = findSection(secName)) == null) throw new NoSuchElementException("Section :"+secName);
						if((etr = findEntry(sct,keyName)) == null) throw new NoSuchElementException("Key :"+keyName);
						return(etr.value);
				}
				catch(NoSuchElementException e)
				{
						return(defalut);
				}
		}


		/*-----------------------------------------------------------------------------
		*
		* Names          : public final String[] getKeys(String section)
		* Parameters     : section : セクション
		* Description    : 指定されたセクション中のキーの一覧を返す
 		*
		-----------------------------------------------------------------------------*/
		public final String[] getKeys(String section)
		{
				IniSection sec;
				// An unknown section yields an empty array rather than null.
				if((sec = findSection(section)) == null) return(new String[0]);
				String []  keys = new String[sec.entries.size()];
				for(int i = 0;i < sec.entries.size();i++) keys[i] = ((IniEntry)(sec.entries.get(i))).name;
				return(keys);
		}


		/*-----------------------------------------------------------------------------
		*
		* Names          : public final boolean containsKey(String section,String key)
		* Parameters     : section : セクション
		*				 : key   : キー
		* Description    : 指定されたセクション中にキーが存在するかを返す
 		*
		-----------------------------------------------------------------------------*/
		public final boolean containsKey(String section,String key)
		{
			 	IniSection sec;
				if((sec = findSection(section)) == null) return(false);
				IniEntry e;
				// Uses the same matching as getValue, so true means getValue returns the stored
				// value, not the default.
				if((e = findEntry(sec,key)) == null) return(false);
				return(true);
		}
}
