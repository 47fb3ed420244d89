/*
 * Abstract Android service that, once created, keeps a task rescheduling itself on a Handler every
 * 30000 ms until onDestroy removes it; the task's run only reposts itself.
 */
package com.zalbetec.ormob.lib;

import android.app.Service;
import android.os.Handler;

public abstract class Posicionamento extends Service {

	private final int PERIODIC_EVENT_TIMEOUT = 30000;	// 30 segundos

	private Handler mPeriodicEventHandler;	
	private Runnable doPeriodicTask = new Runnable() {
		public void run() {
			// execute method every 30 seconds
			mPeriodicEventHandler.postDelayed(doPeriodicTask, PERIODIC_EVENT_TIMEOUT);
		}};

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Initiate the performing periodic event
		mPeriodicEventHandler = new Handler();
		// This first post starts the loop; each run then posts the next one.
		mPeriodicEventHandler.postDelayed(doPeriodicTask, PERIODIC_EVENT_TIMEOUT);
		
	}

	@Override
	public void onDestroy() {
		// Without this, the task would keep reposting after the service is destroyed.
		mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
		super.onDestroy();
	}
	
}
