/*
 * Runs callbacks off the main thread and reports back on it, in three styles: a fresh Thread per
 * task, tasks posted to a HandlerThread through a MyHandler that callers keep and pass back in,
 * and delayed or rate-limited runs. OnThread tasks return a value that is handed, together with
 * any exception, to onTerminate on the main looper. Overloads returning a MyHandler create a new
 * HandlerThread when given null; the Pair overloads also replace a HandlerThread that was never
 * started or was interrupted by a QUIT message. Rate limiting keeps the last run time per action
 * in SharedPreferences.
 */
package com.telmera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

public class ThreadBlock {
	/**
	 * Message what value that handlers built here treat as a request to interrupt and quit their
	 * HandlerThread.
	 */
	public static final int QUIT = 5;
	private final static String TAG = "ThreadBlock";
	
	/**
	 * Mapped by castPriority to Thread.MAX_PRIORITY, MIN_PRIORITY and NORM_PRIORITY.
	 */
	public enum Priority {
		Max,
		Min,
		Normal
	}

	public interface OnThread {
		Object run();
		/**
		 * Called on the main thread with run's result and a null exception, or with a null result
		 * and the exception run threw.
		 */
		void onTerminate(Object result, Exception e);
	}

	public interface OnSimpleThread {
		/**
		 * Runs with no completion callback.
		 */
		void run();
	}

	public interface OnDelay {
		void run();
	}
	
	public interface OnInterval {
		void run();
	}
	

	public static Thread newThread(String threadName, final Context context, final OnSimpleThread onThread) {
		return executeNewThread(threadName, context, Priority.Normal, onThread);
	}

	public static Thread newThread(String threadName, final Context context, Priority priority, final OnSimpleThread onThread) {
		return executeNewThread(threadName, context, priority, onThread);
	}


	public static Thread newThread(String threadName, final Context context, final OnThread onThread) {
		return executeNewThread(threadName, context, Priority.Normal, onThread);
	}


	public static Thread newThread(String threadName, final Context context, Priority priority, final OnThread onThread) {
		return executeNewThread(threadName, context, priority, onThread);
	}

	/**
	 * onThread is either an OnThread or an OnSimpleThread; any other object is accepted but
	 * nothing is run.
	 */
	private static Thread executeNewThread(String threadName, final Context context, final Priority priority, final Object onThread) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Exception exception 	= null;
				Object 	  executeResult = null;
				try {
					if (onThread != null) {
						if (onThread instanceof OnThread) {
							executeResult = ((OnThread) onThread).run();
						} else if (onThread instanceof OnSimpleThread) {
							((OnSimpleThread) onThread).run();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The exception is kept so onTerminate receives it instead of it ending the
					// thread.
					exception = e;
				}

				// Thread.interrupted() also clears the flag; a thread interrupted while running
				// skips onTerminate entirely.
				if (onThread != null && !Thread.interrupted()) {
					final Object 	  finalResult = executeResult;
					final Exception   finalE		 	  = exception;
					// onTerminate runs on the main looper, which needs no context.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								if (onThread != null) {
									if (onThread instanceof OnThread) {
										OnThread thread = (OnThread) onThread;
										thread.onTerminate(finalResult, finalE);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
		thread.setName(threadName);
		// Priority and name are set before start, so they apply from the first instruction.
		thread.setPriority(castPriority(priority));
		thread.start();
		return thread;
	}

	private static int castPriority(Priority priority) {
		if (priority == Priority.Max) {
			return Thread.MAX_PRIORITY;
		}
		if (priority == Priority.Min) {
			return Thread.MIN_PRIORITY;
		}
		// A null priority also falls through to normal.
		return Thread.NORM_PRIORITY;
	}

	public static MyHandler addSingleTask(MyHandler h, final String handlerName, final Context context, final OnThread onThread) {
		return addSingleTask(h, handlerName, context, false, onThread);
	}

	public static Pair<HandlerThread, MyHandler> addSingleTask(MyHandler h, HandlerThread t, final String handlerName, final Context context, final OnThread onThread) {
		return addSingleTask(h, t, handlerName, context, false, onThread);
	}


	@SuppressLint("NewApi") 
	public static MyHandler addSingleTask(MyHandler h, final String handlerName, final Context context, boolean force, final OnThread onThread) {
		if (h == null) {
			h = createHandlerThread(handlerName);
		}
		// MessageQueue.isIdle exists only from API 23, so below that a task is always queued; from
		// API 23 a busy queue drops the task unless force is set, and onTerminate is never called
		// for it.
		if (!force && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) && !h.getLooper().getQueue().isIdle()) {
			LogUtil.d(TAG, "Queue is busy");
			return h;
		}
		h.post(new Runnable() {
			@Override
			public void run() {
				if (onThread != null) {
					try {
						final Object threadResult = onThread.run();
						// An exception from run() reaches onTerminate through the catch below; the
						// error path here covers failures inside onTerminate itself.
						new Handler(context.getMainLooper()).post(new Runnable() {
							@Override    
							public void run() {
								try {
									onThread.onTerminate(threadResult, null);
								} catch (Exception e) {
									e.printStackTrace();
									// If onTerminate throws, it is called a second time with that
									// exception and a null result.
									onThread.onTerminate(null, e);
								}
							}
						});
					} catch (final Exception e) {
						e.printStackTrace();
						// Here run itself threw, so onTerminate gets only the exception.
						runOnUiThread(context, new Runnable() {
							@Override
							public void run() {
								onThread.onTerminate(null, e);
							}
						});
					}
				}
			}
		});
		return h;
	}


	@SuppressLint("NewApi") 
	public static Pair<HandlerThread, MyHandler> addSingleTask(MyHandler h, HandlerThread t, final String handlerName, final Context context, boolean force, final OnThread onThread) {
		// HandlerThread.getLooper returns null for a thread that is not alive, and a QUIT message
		// leaves the thread interrupted; either way a new thread and handler replace the given
		// ones, including any handler passed in.
		if (t == null || t.getLooper() == null || t.getLooper().getThread().isInterrupted()) {
			Pair<HandlerThread, MyHandler> result = ThreadBlock.createHandlerThread2(handlerName);
			t = result.first;
			h = result.second;
		}
		if (h == null) {
			// A handler is attached only when the thread was reused but no handler came with it.
			h = ThreadBlock.associateMyHandler(t);
		}
		if (!force && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) && !h.getLooper().getQueue().isIdle()) {
			LogUtil.d(TAG, "Queue is busy");
			return new Pair<HandlerThread, MyHandler>(t, h);
		}
		h.post(new Runnable() {
			@Override
			public void run() {
				if (onThread != null) {
					try {
						final Object threadResult = onThread.run();
						new Handler(context.getMainLooper()).post(new Runnable() {
							@Override    
							public void run() {
								try {
									onThread.onTerminate(threadResult, null);
								} catch (Exception e) {
									e.printStackTrace();
									onThread.onTerminate(null, e);
								}
							}
						});
					} catch (final Exception e) {
						e.printStackTrace();
						runOnUiThread(context, new Runnable() {
							@Override
							public void run() {
								onThread.onTerminate(null, e);
							}
						});
					}
				}
			}
		});
		// Callers must keep both returned objects and pass them back to reuse the same thread.
		return new Pair<HandlerThread, MyHandler>(t, h);
	}


	public static MyHandler postDelay(MyHandler h, final String handlerName, final long delay, final OnDelay onDelay) {
		if (h == null) {
			h = createHandlerThread(handlerName);
		}
		// The delay is in milliseconds, as with Handler.postDelayed.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onDelay != null) {
					onDelay.run();
				}
			}
		}, delay);
		return h;
	} 

	public static Pair<HandlerThread, MyHandler> postDelay(MyHandler h, HandlerThread thread, final String handlerName, final long delay, final OnDelay onDelay) {
		Pair<HandlerThread, MyHandler> result = null;
		// Unlike addSingleTask, a replacement thread gets its own handler only when h is null; a
		// non-null h stays in use.
		if (thread == null || thread.getLooper() == null || thread.getLooper().getThread().isInterrupted()) {
			result = createHandlerThread2(handlerName);
			thread = result.first;
		}
		if (h == null) {
			h = associateMyHandler(thread);
		}
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onDelay != null) {
					onDelay.run();
				}
			}
		}, delay);
		// Returns the newly created pair when a thread was created here, and null when the given
		// thread was reused.
		return result;
	}

	public static MyHandler createHandlerThread(String handlerName) {
		HandlerThread mHandlerThread = new HandlerThread(handlerName);
		// The thread is started before getLooper, which waits until the looper is ready.
		mHandlerThread.start();
		LogUtil.d(TAG, "is same Thread :" + (mHandlerThread == Looper.getMainLooper().getThread())); 
		return new MyHandler(mHandlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
	            // A QUIT message interrupts the thread, which callers detect through isInterrupted(),
	            // and ends its looper.
	            if(msg.what == QUIT) {
	            	mHandlerThread.interrupt();
	            	mHandlerThread.quit();
	            }
			}
		};
	}

	public static Pair<HandlerThread, MyHandler> createHandlerThread2(String handlerName) {
		HandlerThread mHandlerThread = new HandlerThread(handlerName);
		mHandlerThread.start();
		LogUtil.d(TAG, "is same Thread :" + (mHandlerThread == Looper.getMainLooper().getThread())); 
		MyHandler h = associateMyHandler(mHandlerThread);
		return new Pair<HandlerThread, MyHandler>(mHandlerThread, h);
	}

	public static MyHandler associateMyHandler(final HandlerThread mHandlerThread) {
		return new MyHandler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
	            if(msg.what == QUIT) {
	            	mHandlerThread.interrupt();
	            	mHandlerThread.quit();
	            }
			}
		};
	}

	/**
	 * A null context or runnable is ignored, and exceptions from posting are printed and
	 * swallowed.
	 */
	public static void runOnUiThread(final Context context, final Runnable runnable) {
		if (context == null) {
			return;
		}
		if (runnable == null) {
			return;
		}
		try {
			new Handler(context.getMainLooper()).post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	
	@SuppressLint("NewApi") public static MyHandler runWithInterval(MyHandler h, final Context context, final String action, long intervalTimeInSeconds, final OnInterval onInterval) {
		if (context == null) {
			return h;
		}
		if (action == null) {
			return h;
		}
		if (onInterval == null) {
			return h;
		}
		if (h == null) {
			h = createHandlerThread(action);
		}
		// Last-run times live in a private preferences file named after TAG, keyed by action, in
		// seconds since the epoch.
		final SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		long actionDeletedDate 				   = preferences.getLong(action, 0);
		final long currentDate 						 = System.currentTimeMillis() / 1000L;
		// A stored 0 means never run. Example: a last run at 1000 with a 60-second interval is
		// skipped at 1059 and runs at 1060.
		if (actionDeletedDate == 0 || (currentDate - actionDeletedDate ) >= intervalTimeInSeconds) {
			h.post(new Runnable( ) {
				@Override    
				public void run() {
					onInterval.run();
					
					SharedPreferences.Editor editor = preferences.edit();
					// The time saved is the one read when scheduling, written only after
					// onInterval returns, so a throwing callback leaves the old time in place and
					// the next call will run it again.
					editor.putLong(action, currentDate);
					editor.commit();
				}
			});
		}
		
		return h;
	}

	public static Pair<HandlerThread, MyHandler> runWithInterval(MyHandler h, HandlerThread t, final Context context, final String action, long intervalTimeInSeconds, final OnInterval onInterval) {
		if (context == null) {
			return null;
		}
		if (action == null) {
			return null;
		}
		if (onInterval == null) {
			return null;
		}
		Pair<HandlerThread, MyHandler> result = null;
		if (t == null) {
			// Only a null t is replaced here, without the interrupted-thread check of the other
			// Pair overloads; the return is null whenever t was supplied.
			result = ThreadBlock.createHandlerThread2(action);
		}
		if (h == null) {
			h = result != null ? result.second : associateMyHandler(t);
		}
		final SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		long actionDeletedDate 				   = preferences.getLong(action, 0);
		final long currentDate 						 = System.currentTimeMillis() / 1000L;
		if (actionDeletedDate == 0 || (currentDate - actionDeletedDate ) >= intervalTimeInSeconds) {
			h.post(new Runnable( ) {
				@Override    
				public void run() {
					onInterval.run();
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong(action, currentDate);
					editor.commit();
				}
			});
		}
		
		return result;
	}

}
