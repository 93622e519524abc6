/*
 * Loads a text template once from a resource found next to this class, keeping every line followed
 * by a newline, and fills its first placeholder with a given string through MessageFormat. The
 * single instance is created on the first getInstance call and reused after that; a missing
 * resource leaves the template empty.
 */
package com.obnonor.designer.decorators;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

public class DescriptionFormatter{
	
	private final static String WRAPPER = "description_wrapper.xml";
	
	private static DescriptionFormatter formatter;
	
	private final String wrapper;
	
	private DescriptionFormatter(){
		StringBuilder sb = new StringBuilder();
		InputStream in = getClass().getResourceAsStream(WRAPPER);
		if(in != null){
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		    String line;
		    
		    try{
			    while((line = reader.readLine()) != null){
			    	sb.append(line);
			    	sb.append('\n');
			    }
		    }catch(IOException e){
		    	e.printStackTrace();
		    }
		}
		wrapper = sb.toString();
	}	
	
	public static DescriptionFormatter getInstance(){
		if(formatter == null){
			formatter = new DescriptionFormatter();
		}
		return formatter;
	}
	
	/**
	 * Format the specified input string
	 * @param str the String that needs to be formatted
	 * @return the formated String.
	 */
	public String format(String str){
		if(str != null && str.length() > 0){
			// The template is parsed as a MessageFormat pattern, so {0} marks where str goes and
			// single quotes in the resource act as escapes, while str itself is inserted as given.
			return MessageFormat.format(wrapper, str);
		}else{
			// An empty or null input still yields the full template, with a fixed placeholder
			// sentence in place of the description.
			return MessageFormat.format(wrapper, "No description.");
		}
	}
	
	public static void main(String[] args){
		DescriptionFormatter f = DescriptionFormatter.getInstance();
		String str = "<b>Hello</b>";
		
		System.out.println(f.format(str));
	}
}
