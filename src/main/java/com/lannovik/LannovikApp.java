/*
 * Application subclass that publishes itself through a static instance in onCreate and lazily
 * builds one shared data context and one Volley request queue. Each is created on first use inside
 * a synchronized method, so callers on any thread get the same object.
 */
package com.lannovik;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lannovik.model.LannovikDataContext;

/**
 * The application: holds the one data context and the one Volley request queue.
 */
public class LannovikApp extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static LannovikApp instance;

	private LannovikDataContext dataContext;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static LannovikApp getInstance() {
		return instance;
	}

	public synchronized LannovikDataContext getDataContext() {
		if (dataContext == null) {
			dataContext = new LannovikDataContext(this);
		}
		return dataContext;
	}

	public synchronized <T> void addToRequestQueue(Request<T> request, String tag) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		request.setTag(tag);
		requestQueue.add(request);
	}
}
