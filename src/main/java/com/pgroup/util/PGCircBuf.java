package com.pgroup.util;

import java.util.ArrayDeque;

/**
 * Keeps the last N items added; get() takes them out oldest first. Safe to use from any thread.
 */
public class PGCircBuf
{
	private final int capacity;
	private final ArrayDeque<String> items;

	public PGCircBuf(int capacity)
	{
		this.capacity = capacity;
		items = new ArrayDeque<String>(capacity);
	}

	public synchronized void add(String item)
	{
		// A full buffer drops its oldest item so the newest one always fits.
		if (items.size() == capacity) {
			items.removeFirst();
		}
		items.addLast(item);
	}

	public synchronized boolean hasItem()
	{
		return !items.isEmpty();
	}

	public synchronized String get()
	{
		// Returns null when the buffer is empty.
		return items.pollFirst();
	}
}
