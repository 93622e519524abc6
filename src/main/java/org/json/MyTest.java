/*
 * Reads a text file into one string, parses it as a JSONObject and prints each string in its
 * "pluginFiles" array, printing the stack trace of any parse or read failure.
 */
package org.json;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class MyTest
{
	public static String readReader(Reader reader) throws IOException
	{
		char[] arr = new char[8 * 1024];
		StringBuilder buffer = new StringBuilder();
		int numChars;
		// read returns -1 at end of input, which ends the loop, and appending exactly numChars
		// keeps stale characters from earlier reads out of the result.
		while ((numChars = reader.read(arr, 0, arr.length)) >= 0)
		{
			buffer.append(arr, 0, numChars);
		}
		return buffer.toString();
	}

	public static void main(String[] arg)
	{
		JSONArray jsonArray = null;
		FileReader fileReader = null;

		String strTestFile = "C:/Documents and Settings/someuser/Desktop/rhino1_6R5/examples/XapConfig.js";
		try
		{
			File file = new File(strTestFile);
			if(file.exists())
			{
				fileReader = new FileReader(file);
			}
			JSONObject json = new JSONObject(readReader(fileReader));
			jsonArray = json.optJSONArray("pluginFiles");
			System.out.println("PluginFiles: ");
			for (int i=0; i<jsonArray.length(); i++)
			{
				// getString throws JSONException if an entry is not a string.
				System.out.println("PluginFile: " + jsonArray.getString(i));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
