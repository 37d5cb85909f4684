/*
 * Runs AsyncTasks on a shared fixed pool of twice the processor count, for example 8 threads on 4
 * cores, instead of AsyncTask's default executor; null tasks are ignored.
 */
package com.zalvafen.tv189.manager;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {
	
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final int poolSize = cpuCount*2;
	private static final Executor executor = Executors.newFixedThreadPool(poolSize);
	
	public static void execute(AsyncTask task){
		if(task!=null){
			task.executeOnExecutor(executor);
		}
	}
	
}
