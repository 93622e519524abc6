package com.obnonor.common.util;

import java.util.LinkedList;

/**
 * An unbounded first-in first-out queue whose dequeue waits until an element is there.
 */
public class BlockingQueue
{
	private final LinkedList<Object> _elements = new LinkedList<Object>();

	public synchronized void enqueue(Object element)
	{
		_elements.addLast(element);
		// notifyAll wakes every waiting dequeue.
		notifyAll();
	}

	/**
	 * The oldest element, waiting as long as the queue is empty. An interrupt is kept in the
	 * thread's status and the wait goes on.
	 */
	public synchronized Object dequeue()
	{
		boolean interrupted = false;
		// A loop, not an if, because a woken thread may find the element already taken by another.
		while (_elements.isEmpty())
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
		return _elements.removeFirst();
	}

}
