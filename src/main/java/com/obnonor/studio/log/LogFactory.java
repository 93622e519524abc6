package com.obnonor.studio.log;

/**
 * A factory for creating applications logs.  A single instance of each
 * types of log (identified by unique name) can be tracked by the factory.
 * 
 */
public class LogFactory
{
	 /**
	  * Get a log instance with the specified name
	  */
	 public static Logger getLog(String name)
	 {
		 // Delegates to Logger, so repeated calls with one name return the same shared instance.
		 return Logger.getInstance(name);
	 }	
}
