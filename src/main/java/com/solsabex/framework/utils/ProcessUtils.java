/*
 * Finds a process name, by default the current process's, by matching its pid against the system's
 * list of running app processes. It returns "" when the context, ActivityManager or process list
 * is unavailable, but null when no entry matches.
 */
package com.solsabex.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {
	public static String getProcessName(Context context){
		return context == null ? "": getProcessNameByPid(context, getPid());
	}

	public static int getPid() {
		return Process.myPid();
	}
	
	public static String getProcessNameByPid(Context context, int pid){
		if (context == null) {
			return "";
		}
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if (mActivityManager == null) {
			return "";
		}
		List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
		if (processes == null || processes.isEmpty()) {
			return "";
		}
		// Linear scan; the first entry with a matching pid wins.
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			try{
				if (info.pid == pid){
					return info.processName;
				}
			}catch (Exception e){
			}
		}
		return null;
	}
}
