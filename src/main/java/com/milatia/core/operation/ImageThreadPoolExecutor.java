/*
 * Holds one lazily created, app-wide thread pool for image tasks, with 7 core threads and a queue
 * bounded at 5000 tasks. shutDownThreadPool stops it and clears the instance, so the next
 * getInstance call builds a new pool.
 */
package com.milatia.core.operation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageThreadPoolExecutor {
	
	private ExecutorService threadPool = null;
	private static ImageThreadPoolExecutor instance = null;
	
	public static ImageThreadPoolExecutor getInstance() {
		if(instance == null)
			instance = new ImageThreadPoolExecutor();
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	private ImageThreadPoolExecutor() {
		/* The queue holds up to 5000 tasks; threads beyond the
		 * minimum pool size are only created once it is full.
		 */
		int minPoolSize = 7;
		int maxPoolSize = 5000;
		// Interpreted as seconds, per the TimeUnit below; it applies to idle threads above the
		// core size.
		int keepAliveTime = 1000;
		
		BlockingQueue queue = new LinkedBlockingQueue(5000);
		
		threadPool =  new ThreadPoolExecutor(minPoolSize,maxPoolSize,keepAliveTime,TimeUnit.SECONDS,queue);
	}
	
	public void shutDownThreadPool(){
		// Interrupts running tasks and drops queued ones; callers still holding the old instance
		// then get null from getThreadPool.
		threadPool.shutdownNow();
		threadPool = null;
		instance = null;
	}
	
	public ExecutorService getThreadPool(){
		return threadPool;
	}
}
