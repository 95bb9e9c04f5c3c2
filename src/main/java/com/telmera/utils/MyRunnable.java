package com.telmera.utils;

import android.content.Context;

/**
 * Stores a name, context, priority and callback when built, but its run() does nothing, so
 * executing an instance performs no work.
 */
public class MyRunnable implements Runnable {
	private String name;
	private final ThreadBlock.Priority priority;

	private final Context context;
	private final Object callback;

	public MyRunnable(String name, Context context, ThreadBlock.Priority priority, Object callback) {
		this.context = context;
		this.name = name;
		this.priority = priority;
		this.callback = callback;
	}

	@Override
	public void run() { }
}
