package ds.prerequisite.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** IniStoreを使ったローダ */
public final class IniLoader
{
		/** 読み込むファイル */
		public File    file;

		/** 保持する値 */
		public IniStore		store = new IniStore();


		/** ファイルから設定を読み込む
		  */
		public final synchronized void load()
		{
			InputStreamReader reader = null;
			BufferedReader br = null;
			try
			{
				reader = new FileReader(file);
				br = new BufferedReader(reader);
				// 保持しているデータをクリア
				store = new IniStore();

				String currentSection = null;
				boolean inBlockComment = false;
				String line;
				while((line = br.readLine()) != null)
				{
					String buf;
					if(( buf = line.trim()).length() == 0) continue;

					if(buf.startsWith("/*"))
					{
						// A comment that closes on its opening line ends there.
						inBlockComment = buf.indexOf("*/",2) == -1;
						continue;
					}
					if(inBlockComment)
					{
						if(buf.endsWith("*/")) inBlockComment = false;
						continue;
					}
					switch(buf.charAt(0))
					{
						case ';':	continue;
						case '[':
							// A header without a closing ']' leaves the current section unchanged. The name is
							// trimmed, as IniStore trims the names it looks up.
							if(buf.charAt(buf.length()-1) == ']') currentSection = buf.substring(1,buf.length()-1).trim();
						break;
						default:
							int index;
							// Lines with no '=' are ignored. With "a = b", both key and value are
							// trimmed, giving "a" and "b". A trailing '=' gives an empty value.
							if((index = buf.indexOf('=')) != -1)
							{
								String key = buf.substring(0,index).trim();
								String value;
								if(buf.length() > index)
								{
									value = buf.substring(index+1,buf.length()).trim();
								}
								else
								{
									value = "";
								}
								store.setValue(currentSection,key,value);
							}
						break;
					}
				}
			}
			catch(IOException e)
			{}
			catch(NullPointerException e) // ファイル未指定
			{}
			try
			{	// リソースを解放
				if(br != null) br.close();
				if(reader != null) reader.close();
			}
			catch(Exception e)
			{}
			return;
		}

}
