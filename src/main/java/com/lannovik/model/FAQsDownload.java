/*
 * Downloads FAQs from the service in chunks of 60000 ids, walking downward from a given id, and
 * stores each chunk through LannovikDataContext while a horizontal progress dialog tracks the
 * work. Each run call queues one Volley request. Its response is parsed and inserted on a fresh
 * thread, which then calls run again for the next lower chunk. The loop ends when lastIdLoaded
 * falls to firstFaqId or below: the dialog is dismissed and message 1 "finish" goes to the
 * handler. An error sets errorOccured and cancels the dialog. All dialog work is posted to the
 * handler so it runs on that handler's thread.
 */
package com.lannovik.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lannovik.LannovikApp;
import com.lannovik.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class FAQsDownload extends Thread {
	public static final String TAG = "FAQsDownload";
	Context context ;
	ProgressDialog progressDialog;
	Handler handler;
	public FAQsDownload(Context ctx,Handler handler , long lastIdLoaded) {
		this.handler = handler;
		this.lastIdLoaded = lastIdLoaded;
		context = ctx;
		progressDialog = new ProgressDialog(ctx);
		db = new LannovikDataContext(context);
		
		// Percent of the whole id range that one chunk covers. From lastIdLoaded 150015, (150015 -
		// 30015) / 100 = 1200, and 60000 / 1200 = 50, so two stored chunks reach 100.
		step = (float) qtyEachLoad / ((lastIdLoaded - firstFaqId) / 100.0F);
		
		progressDialog.setMessage(ctx.getResources().getString(R.string.faqs_load_waite));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		// Posted so the dialog is shown on the handler's thread rather than the caller's.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.show();
			}
		});
	}
	
	/**
	 * Number of ids each request covers.
	 */
	public static final int qtyEachLoad = 60000;
	/**
	 * Lowest id the download walks down to.
	 */
	public static final int firstFaqId = 30015;
	
	long lastIdLoaded ;
	long endId = 0;
	long startId = 0;
	float step = 1;
	/**
	 * Shared by the request callbacks and the storing threads; once true, later responses are not
	 * stored.
	 */
	boolean errorOccured = false;
	String message;
	
	float progress = 0;
	  
	LannovikDataContext db;

	@Override
	public void run() {
		try
		{
			String  tag_json_obj = "json_obj_req";
			
			// Stop condition. It is also met on the first pass if the starting id is already at or
			// below firstFaqId, so no request is made.
			if(lastIdLoaded <= firstFaqId ){ 
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
				handler.obtainMessage(1, "finish").sendToTarget();
				return ;
			}
			
			endId = lastIdLoaded;
			// Example: lastIdLoaded 150015 requests 90015 to 150015. endId then keeps 90015, so
			// the next pass starts from 90016.
			startId = endId - qtyEachLoad;
			
			String url = Utils.makeGetFaqsUrl(startId, endId);
			
			endId = startId;
			
			JsonArrayRequest jsonArrayReq = new JsonArrayRequest( Request.Method.GET, url,
			   		 new Response.Listener<JSONArray>() {
			   		        @Override
			   		        public void onResponse(JSONArray response) {
			   		        	// Volley answers on the main thread; storing a chunk can take long, so it
			   		        	// runs on a thread of its own.
			   		        	new Thread() {
			   		        		@Override
			   		        		public void run() {
			   		        	
					   		        	// Once any chunk has failed, later responses are dropped
					   		        	// without being stored.
					   		        	if(!errorOccured)
					   		        	{
					   		        		try {

					   		        			Gson gson = new Gson();
						   		        		Type listType = new TypeToken<List<FAQ>>() {}.getType();
												List<FAQ> faqs = gson.fromJson( response.toString(), listType);
												for (FAQ faq : faqs) {
													db.InsertToFAQs(faq);
												}

												// The next pass counts down from just above this
												// chunk's start, and progress grows by one step per
												// stored chunk. run is then called directly on this
												// storing thread, because a Thread can be started
												// only once; the call only queues the next request.
												lastIdLoaded  = endId + 1;
												progress = progress + step;
										
										
												handler.post(new Runnable() {
											
													@Override
													public void run() {
														if(!progressDialog.isShowing())
															progressDialog.show();

														// Truncated to int, so with a step of 50 the bar
														// reads 50 and then 100.
														progressDialog.setProgress((int) progress);
													}
												});
										
												// load the next chunk
												FAQsDownload.this.run();
										
											} catch (Exception e) {
												// A parse or insert failure stops the chain: no
												// further run call is made and the dialog is
												// cancelled.
												Log.d(TAG, String.valueOf(e.getMessage()));
												errorOccured = true;
												handler.post(new Runnable() {
											
													@Override
													public void run() {
														if(progressDialog.isShowing())
															progressDialog.cancel();
													}
												});
											}
					   		        	}
			   		        		}
			   		        	}.start();
			   		        	
			   		        }}, new Response.ErrorListener() {

			   		            @Override
			   		            public void onErrorResponse(VolleyError error) {
			   		            	
			   		            	// Marks the download failed so any later response is ignored.
			   		            	errorOccured = true;
			   		            	// A missing connection shows a localized message; any other
			   		            	// error shows the error's own text.
			   		            	if (error instanceof NoConnectionError)
								    {
			   		            		handler.post(new Runnable() {
											
											@Override
											public void run() {
												Utils.show_message(context, context.getResources().getString(R.string.no_connection_internet));
											}
										});
										
									}
								    else
			   		            	{
			   		            		message = error.toString();
			   		            		handler.post(new Runnable() {
											
											@Override
											public void run() {
												Utils.show_message(context, message);
											}
										});
			   		            	}
			   		            	
			   		            	// The dialog is cancelled here, so the handler receives no
			   		            	// "finish" message after an error.
			   		            	if(progressDialog.isShowing())
			   		            	{
			   		            		handler.post(new Runnable() {
											
											@Override
											public void run() {
												progressDialog.cancel();
											}
										});
										
			   		            	}
			   		            }
			   		        });
			   		
			// Adding request to request queue
			jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
			// The request, set above to time out after 5000 ms with no retries, is queued under a
			// shared tag.
			LannovikApp.getInstance().addToRequestQueue(jsonArrayReq, tag_json_obj);
		}catch(Exception ex)
		{
			// Failures while building or queuing the request are only logged; the dialog is left
			// as it is and no message reaches the handler.
			Log.d(TAG, String.valueOf(ex.getLocalizedMessage()));
		}
		
	}
}
