/*
 * Turns a '^' marker in Swing text into a mnemonic: applyMnemonic strips it from one button, and
 * applyMnemonics walks menus by their items and other containers by their children, giving labels
 * a displayed mnemonic instead. The name and value fields carry one IniStore key and its value.
 */
package ds.prerequisite.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** 設定ファイル中のエントリ
  */
public class IniEntry
{
		/** キー名 */
		public String name;
		/** 値 */
		public String value;


		/** ニーモニック設定 ('^' の直後の文字をニーモニックにする) */
		public static void applyMnemonic(AbstractButton l)
		{
			String    t;
			if((t = l.getText()).length() == 0) return;
			StringBuffer str = new StringBuffer(t);
			// Stopping one short of the end ignores a trailing '^', and only the first marker
			// counts, so "^File" becomes "File" with mnemonic 'F'.
			for(int i = 0;i < str.length()-1;i++)
			{
					if(str.charAt(i) == '^')
					{
						char   ch = str.charAt(i+1);
						str.deleteCharAt(i);
						l.setText(str.toString());
						l.setMnemonic(ch);
						break;
					}
			}
		}

		public static void applyMnemonics(Component l)
		{
			// Menu items, buttons and labels are tested before Container because all of them are
			// Containers, and they are not searched for children.
			if(l instanceof JMenuItem)
			{
				applyMnemonic((AbstractButton)l);
				if(l instanceof JMenu)
				{
					JMenu m = (JMenu)l;
					for(int i = 0;i < m.getItemCount();i++) applyMnemonics(m.getItem(i));
				}
			}
			else if(l instanceof AbstractButton)
			{
				applyMnemonic((AbstractButton)l);
			}
			else if(l instanceof JLabel)
			{
				JLabel jl = (JLabel)l;

				String    t;
				if((t = jl.getText()) != null && t.length() != 0)
				{
					StringBuffer str = new StringBuffer(t);
					for(int i = 0;i < str.length()-1;i++)
					{
							if(str.charAt(i) == '^')
							{
								char   ch = str.charAt(i+1);
								str.deleteCharAt(i);
								jl.setText(str.toString());
								jl.setDisplayedMnemonic(ch);
								break;
							}
					}
				}
			}
			else if(l instanceof Container)
			{
				Container	c = (Container)l;
				for(int i = 0;i < c.getComponentCount();i++) applyMnemonics(c.getComponent(i));
			}
		}

}
