package com.obnonor.studio.log;

import com.obnonor.common.util.BlockingQueue;
import com.obnonor.studio.log.consumer.AbstractLogConsumer;
import com.obnonor.util.AbstractLog;
import com.obnonor.util.LogConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The logger class.
 * 
 */
public class Logger extends AbstractLog 
{
	// the queue to hold all log events
	final static BlockingQueue QUEUE = new BlockingQueue();
	static LogProcessor s_queueProcessor = null;
	
	static {
		try {
			// The processor thread starts when the class is first loaded, before any consumer is
			// registered; as a daemon it does not keep the JVM alive.
			s_queueProcessor = new LogProcessor();
			Thread QUEUE_PROCESSOR_THREAD = new Thread(s_queueProcessor);
			QUEUE_PROCESSOR_THREAD.setDaemon(true);
			QUEUE_PROCESSOR_THREAD.setName("LogQueueProcessor");
			QUEUE_PROCESSOR_THREAD.start();
		}
		catch (java.lang.Throwable t) { t.printStackTrace();}
	}
	
	// all logs
	private static Map<String, Logger> s_instances = new HashMap<String, Logger>();
	
	// all consumers (against all logs)
	static Map<String, LogConsumer> s_consumers = new HashMap<String, LogConsumer>(3);
	
	public static final String LOG_CONSUMER_EXTENSION = "com.obnonor.log.LogConsumer"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$
	private static final String LOG_LEVEL_ATTRIBUTE = "logLevel";
	private static final String ENABLED_ATTRIBUTE = "enabled";

	
	/**
	 * Get the names of the log instances.
	 * 
	 * @return 	Log instances.
	 */
	public static Set<String> getAllLogNames()
	{
		synchronized(s_instances)
		{
			final Set<String> names = new HashSet<String>();
			names.addAll(s_instances.keySet());
			return names;
		}
	}
	
	/**
	 * Get the instance of the named log.
	 * 
	 * @param 	name Name of the logger to retrieve.
	 * @return	Logger with the given name.
	 */
	public static Logger getInstance(String name)
	{
		 synchronized(s_instances)
		 {
			 // Creation and lookup share one lock, so two callers asking for the same new name get
			 // one instance.
			 if (!s_instances.containsKey(name))
			 {
				 s_instances.put(name, new Logger(name));
			 }
			 return s_instances.get(name);
		 }
	}
	
	/**
	 * Shuts down the static log resources.
	 */
	public static void shutdown()
	{
		// done() queues a wake-up event, then wait() releases this lock until run() calls notify()
		// after destroying and clearing consumers.
		synchronized(s_queueProcessor)
		{
			if (s_queueProcessor._done)
			{
				return;
			}
			s_queueProcessor.done();
			try
			{
				s_queueProcessor.wait();
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
		synchronized(s_instances)
		{
			// Later getInstance() calls create fresh loggers, but no processor thread is running
			// any more, so their events are only queued.
			s_instances.clear();
		}
	}
	
	/**
	 * Evaluate level: debug is 1, info 2, exception 3 and error 4;
	 * unknown names map to info.
	 */
	public static short evaluateLevel( String sLevel ) {
		short result = 1;
		// Throws NullPointerException on a null name; matching ignores case, so "DEBUG" gives 1.
		String level = sLevel.toLowerCase();
		
		if( "debug".equals(level)) {
			result = 1;
		}
		else if( "info".equals(level)) {
			result = 2;
		}
		else if( "error".equals(level)) {
			result = 4;
		}
		else if( "exception".equals(level)) {
			result = 3;
		}
		else {
			result = 2;
		}
		return result;
	}
	
	/**
	 * Shuts down the static log resources when collected.
	 */
	public void finalize()
	{
		// Runs when any single Logger is collected, which shuts down the queue shared by all
		// loggers.
		shutdown();
	}
	
	/**
	 * Private constructor.  All developers 
	 * should use getInstance() to get a reference.
	 * 
	 * @param 	name	The name of the logger to retrieve.
	 */
	private Logger(String name)
	{
		super(name);
	}
	
	/**
	 * Add a consumer static
	 * 
	 * @param name the name
	 * @param consumer the consumer instance
	 */
	public static void addStaticLogConsumer(String name, LogConsumer consumer)
	{
		synchronized(s_consumers)
		{
			// A second consumer under the same id replaces the first.
			s_consumers.put(name, consumer);
		}
	}
	
	/**
	 * Remove a consumer static
	 */
	public static void removeStaticLogConsumer(LogConsumer instance)
	{
		synchronized(s_consumers)
		{
			// consumers are keyed by name, so remove by value
			s_consumers.values().remove(instance);
		}
	}
	
	/**
	 * Get all consumers.
	 * 
	 * @return Map of all consumers.
	 */
	public static Map<String, LogConsumer> getAllConsumers()
	{
		// Returns the live map, not a copy; iterate it only while holding its lock, as the
		// processor does.
		return s_consumers;
	}
	
	/**
	 * Loads the configuration information for the logger from the 
	 * log consumer extensions.
	 */
	public static void loadConfiguration() {
		initializeConsumers();		 
	}
	
	/**
	 * Initialize consumers.
	 */
	private static void initializeConsumers() {
		final IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(LOG_CONSUMER_EXTENSION);
		
		for( int i = 0; i < elements.length; i += 1 ) {
			try {
				// A CoreException skips only this element; the others are still loaded.
				AbstractLogConsumer consumer = (AbstractLogConsumer)elements[i].createExecutableExtension(CLASS_ATTRIBUTE);
				String id = elements[i].getAttribute(ID_ATTRIBUTE);
				consumer.setName(id);
				consumer.setLabel(elements[i].getAttribute(LABEL_ATTRIBUTE));
				// A stored preference for the id overrides the extension's "enabled" attribute;
				// with neither, the consumer keeps its own default.
				if (LogPlugin.getDefault().getPreferenceStore() != null && LogPlugin.getDefault().getPreferenceStore().contains(id)){
					consumer.setEnabled(LogPlugin.getDefault().getPreferenceStore().getBoolean(id)); 
				}
				else {
					String enabled = elements[i].getAttribute(ENABLED_ATTRIBUTE);
					if (enabled != null) {
						consumer.setEnabled(enabled.equalsIgnoreCase("true")); //$NON-NLS-1$
					}
				}
				// Preference key is the id plus "_log_level", holding the numeric level, for
				// example 4 for error.
				if (LogPlugin.getDefault().getPreferenceStore() != null && LogPlugin.getDefault().getPreferenceStore().contains(id + "_log_level"))
				{
					consumer.setLogLevel((short) LogPlugin.getDefault().getPreferenceStore().getInt(id + "_log_level")); //$NON-NLS-1$
				}
				else
				{
					final String levelId = elements[i].getAttribute(LOG_LEVEL_ATTRIBUTE);
					if (levelId != null)
					{
						consumer.setLogLevel(Logger.evaluateLevel(levelId));
					}
				}
				Logger.addStaticLogConsumer(id, consumer);
			}
			catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void debug(String message)
	{
		this.debug(message, null);
	}
	
	public void debug(String message, IResource resource)
	{
		this.log((short) 1, message, null, resource);
	}
	
	public void info(String message)
	{
		this.info(message, null);
	}
	
	public void info(String message, boolean alwayShow) {
		this.info(message, null, alwayShow);
	}

	public void info(String message, IResource resource) {
	this.info(message, resource, false);	
	}

	public void info(String message, IResource resource, boolean alwayShow) {
		this.log((short) 2, message, null, resource, alwayShow);
	}
	
	public void error(String message)
	{
		this.error(message, false);
	}
	
	public void error(String message, boolean alwayShow)
	{
		this.error(message, null, null, alwayShow);
	}
	
	public void error(String message, Throwable t)
	{
		this.error(message, t, null, false);
	}
	
	public void error(String message, IResource resource)
	{
		this.error(message, null, resource, false);
	}

	public void error(String message, Throwable t, IResource resource)
	{
		this.error(message, t, resource, false);
	}
	
	public void error(String message, Throwable t, boolean alwayShow)
	{
		this.error(message, t, null, alwayShow);
	}
	
	public void error(String message, IResource resource, boolean alwayShow)
	{
		this.error(message, null, resource, alwayShow);
	}
	
	public void error(String message, Throwable t, IResource resource, boolean alwayShow)
	{
		this.log((short) 4, message, t, resource, alwayShow);
	}
	
	public void exception(Throwable t)
	{
		this.exception(null, t);
	}
	
	public void exception(String message, Throwable t)
	{
		this.exception(message, t, null, false);
	}
	
	public void exception(Throwable t, IResource resource)
	{
		this.exception(t, resource, false);
	}
	
	public void  exception(Throwable t, IResource resource, boolean alwayShow)
	{
		this.exception(null, t, resource, alwayShow);
	}
	
	public void exception(String message, Throwable t, boolean alwayShow)
	{
		this.exception(message, t, null, alwayShow);
	}
	
	public void exception(String message, Throwable t, IResource resource)
	{
		this.exception(message, t, resource, false);
	}
	
	public void exception(String message, Throwable t, IResource resource, boolean alwayShow)
	{
		this.log((short) 3, message, t, resource, alwayShow);
	}
	
	/**
	 * Log method
	 * 
	 * @param level		Level of the log event.
	 * @param message	Message for the log event.
	 * @param t			Throwable of the log event.
	 * @param attachedObject 	An optional object to bind to the log event.
	 */
	public void log(short level, String message, Throwable t, Object attachedObject) {
		log(level, message, t, attachedObject, false);
	}
	
	/**
	 * Log method
	 * 
	 * @param level		Level of the log event.
	 * @param message	Message for the log event.
	 * @param t			Throwable of the log event.
	 * @param attachedObject 	An optional object to bind to the log event.
	 * @param alwayShow optional flag indicate always show.
	 */
	public void log(short level, String message, Throwable t, Object attachedObject, boolean alwayShow) {
		// A null message falls back to the throwable's message, or to "" when there is none, so
		// events never carry a null message from here.
		if( null == message) {
			if( null != t ) {
				message = t.getMessage();
			}
			else {
				message = "";
			}
		}
		// Events are only queued; consumers see them later on the processor thread, in enqueue
		// order.
		QUEUE.enqueue(new StudioLogEvent(this.getName(), level, message, t, attachedObject, alwayShow));
	}
	
	/**
	 * Internal class to handle the work of processing
	 * all of the events in the queue.
	 */
	private final static class LogProcessor implements Runnable
	{
		private boolean _done = false;
		
		public void run()
		{
			while (!_done)
			{
				final StudioLogEvent event = (StudioLogEvent) QUEUE.dequeue();
				// Rechecked after dequeue so the shutdown event queued by done() is not passed to
				// consumers.
				if( !_done ) {
					// Holding the consumer lock while logging keeps add and remove from changing
					// the map mid-iteration.
					synchronized(s_consumers)
					{
						final Iterator<LogConsumer> iterator = s_consumers.values().iterator();
						while (iterator.hasNext())
						{
							final LogConsumer consumer = iterator.next();
							try {
								// A failing consumer is reported but does not stop delivery to the
								// rest or end the loop.
								consumer.log(event);
							}
							catch( java.lang.Throwable t ) {
								t.printStackTrace();
							}
						}
					}
				}
			}
			synchronized(s_consumers)
			{
				final Iterator<LogConsumer> iterator = s_consumers.values().iterator();
				while (iterator.hasNext())
				{
					final LogConsumer consumer = iterator.next();
					try {
						consumer.destroy();
					}
					catch( java.lang.Throwable t ) {
						t.printStackTrace();
					}
				}
			}
			synchronized(s_consumers)
			{
				s_consumers.clear();
			}
			// Wakes shutdown(), which waits on this same processor object.
			synchronized(s_queueProcessor)
			{
				s_queueProcessor.notify();
			}
		}
		
		public void done()
		{
			// The flag is set before enqueueing so the loop sees it once dequeue returns the
			// wake-up event.
			_done = true;
			QUEUE.enqueue(new StudioLogEvent("LogShutdown", (short) 2, "Shutting down the log.", null, null, false));
		}
	}
}
