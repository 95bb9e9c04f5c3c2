/*
 * Wraps android.util.Log behind static switches. Each call writes to Logcat when the build is
 * marked debug and logging is not disabled, or when logging is forced; it returns Log's result, or
 * 0 when nothing is written. The build mode starts Undefined, which counts as not debug, so
 * setBuildConfigDebug must run early for debug output. Separately, each message can be shown as a
 * short Toast once setEnableToast supplies a context.
 */
package com.telmera.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
	
	static BuildConfigMode buildDebug = BuildConfigMode.Undefined;
	private static boolean mDisabled = false; // Disabled log even on debug
	private static boolean mForceLog = false; // Enable log even on release

	private static boolean mEnableToast = false;
	private static Context mContext = null; // Needed for Toast
	
	public LogUtil() {
	}
	
	public static void setDisabled(boolean disabled) { mDisabled = disabled; }
	public static void setForceLog(boolean forceLog) { mForceLog = forceLog; }
	
	/**
	 * The context stays in a static field for later toasts until replaced.
	 */
	public static void setEnableToast(Context context, boolean enableToast) { mContext = context; mEnableToast = enableToast; }
	
	@SuppressWarnings("unused")
	protected enum BuildConfigMode {
		Undefined,
		Debug,
		Release
	}
	
	private static void showToast(String message) {
		if(mEnableToast && mContext != null && message != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * While the mode is Undefined, every log call prints a reminder stack trace and then reports
	 * false.
	 */
	private static boolean isDebugMode() {
		if(buildDebug==BuildConfigMode.Undefined) {
			Exception trace = new Exception("In your Application, please set: LogUtil.setBuildConfigDebug(BuildConfig.DEBUG);");
			trace.printStackTrace();
		}
		
		return buildDebug==BuildConfigMode.Debug;
	}
	
	public static void setBuildConfigDebug(boolean debug) {
		buildDebug = debug ? BuildConfigMode.Debug : BuildConfigMode.Release;
	}
  
	public static int v(String tag, String msg) {
		showToast(msg);
		// The toast comes first and ignores the debug, disabled and forced flags, so enabled
		// toasts appear even when this returns 0 and nothing reaches Logcat.
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.v(tag, msg) : 0;
	}

   
	public static int v(String tag, String msg, Throwable tr) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.v(tag, msg, tr) : 0;
	}

	
	public static int d(String tag, String msg) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.d(tag, msg) : 0;
	}

	
	public static int d(String tag, String msg, Throwable tr) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.d(tag, msg, tr) : 0;
	}

	
	public static int i(String tag, String msg) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.i(tag, msg) : 0;
	}

	
	public static int i(String tag, String msg, Throwable tr) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.i(tag, msg, tr) : 0;
	}

	
	public static int w(String tag, String msg) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.w(tag, msg) : 0;
	}

	
	public static int w(String tag, String msg, Throwable tr) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.w(tag, msg, tr) : 0;
	}

	
	public static int w(String tag, Throwable tr) {
		// A throwable with a null message shows no toast, since showToast skips null.
		showToast(tr.getMessage());
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.w(tag, tr) : 0;
	}

	
	public static int e(String tag, String msg) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.e(tag, msg) : 0;
	}

	
	public static int e(String tag, String msg, Throwable tr) {
		showToast(msg);
		return (isDebugMode() && !mDisabled) || mForceLog ? Log.e(tag, msg, tr) : 0;
	}
}
