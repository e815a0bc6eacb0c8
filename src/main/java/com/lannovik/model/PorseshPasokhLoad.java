/*
 * Downloads FAQ records from a web service with Volley in windows of ids, turns each JSON array
 * into a List<FAQ> with Gson, and writes every record through LannovikDataContext.InsertToFAQs.
 * The loaders differ in how they pick the window and whether they chain. requestJSON fetches once,
 * requestJSONMoreFromZero walks upward from a given id, and requestJSONMoreFromTop walks downward
 * toward FirstFaqId. requestJSONMoreFromFirstWithProgress walks upward from startId while
 * advancing a progress bar, then notifies the registered listeners. Each chain continues by
 * calling its own method again from the success callback, and stops on a Volley error or an
 * exception. The startId, endId and runCount fields are shared between loaders, so running two
 * chains at once lets each move the other's window.
 */
package com.lannovik.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PorseshPasokhLoad {

    /**
     * Lowest id the loaders use. The constructor sets startId to it, requestJSONMoreFromZero
     * substitutes it for 0, and the downward chain stops once its next window end is no longer
     * above it.
     */
    public static final int FirstFaqId = 30015;
    public static final String TAG = "PorseshPasokhLoad";
    /**
     * Base address for requestJSON: the last id is appended directly after lastID=, and the result
     * is passed through Utils.serviceUrl.
     */
    public static final String Url = "http://mob.faqsite.example/api/faq?siteid=1" +
            "&licence=YOUR_LICENCE&culture=fa-IR&lastID=";
    Context context;
    /**
     * Called only when requestJSONMoreFromFirstWithProgress reaches lastFaqIdInWebSite; a chain
     * that ends on an error or exception never calls them.
     */
    private List<FaqLoadFinishedListener> listeners =
            new ArrayList<FaqLoadFinishedListener>();
    /**
     * Added to progressPos after each window stored by requestJSONMoreFromFirstWithProgress. The
     * dialog shows the integer part, and the finishing step sets the bar to 100 whatever
     * progressPos holds.
     */
    public float  Step = 1;
    public float   progressPos = 0;

    /**
     * Width of the id window used by requestJSONMoreFromTop and
     * requestJSONMoreFromFirstWithProgress.
     */
    public static final int qtyEachLoad = 300;

    /**
     * Upper bound of the upward chains: requestJSONMoreFromZero runs only while this is above the
     * given id, and requestJSONMoreFromFirstWithProgress finishes once endId reaches it.
     */
    long lastFaqIdInWebSite;
    ListView listView;
    FAQAdapter faqAdapter;
    /**
     * Dialog used by requestJSONMoreFromTop and requestJSONMoreFromFirstWithProgress; requestJSON
     * and requestJSONMoreFromZero create their own local dialog instead.
     */
    ProgressDialog pDialog;

    /**
     * Bounds of the current id window, written by the loaders.
     * requestJSONMoreFromFirstWithProgress resumes from whatever values an earlier chain left
     * here.
     */
    public long endId = 0;
    public long startId = 0;

    public PorseshPasokhLoad(Context applicationContext,ListView listView, FAQAdapter adapter,long lastFaqIdInWebSite,ProgressDialog pDialog){
        this.context = applicationContext;
        this.listView = listView;
        this.faqAdapter = adapter;
        this.lastFaqIdInWebSite = lastFaqIdInWebSite;
        this.pDialog = pDialog;
        // Makes the first window of requestJSONMoreFromFirstWithProgress begin at FirstFaqId.
        // endId starts at 0, so the finish check does not fire before the first request unless
        // lastFaqIdInWebSite is 0 or less.
        this.startId = FirstFaqId;
    }


    public void addFaqLoadFinishedListener(FaqLoadFinishedListener toAdd) {
        listeners.add(toAdd);
    }

    public void removeFaqLoadFinishedListener(FaqLoadFinishedListener toRemove){
        listeners.remove(toRemove);
    }


    /**
     * The error listeners use this toast, placed at the top centre, for connection failures and
     * other Volley errors.
     */
    public void show_message(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Fetches the records after lastId in one request, stores them all, and puts at most the last
     * 19 of the response at the top of the list. The dialog created here is dismissed after
     * success, after a caught exception and after a Volley error.
     */
    public void requestJSON(long lastId) {
        String tag_json_obj = "json_obj_req";
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.faqs_load_waite));
        pDialog.show();
        String url = Utils.serviceUrl(Url + Long.toString(lastId));
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.GET,url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass carries the generic List<FAQ> type,
                            // which Gson cannot get from a plain class literal.
                            Type collectionType = new TypeToken<List<FAQ>>() {
                            }.getType();
                            List<FAQ> faqs = gson.fromJson(response.toString(), collectionType);
                            LannovikDataContext db = new LannovikDataContext(context);
                            for (FAQ faq : faqs) {
                                db.InsertToFAQs(faq);
                            }
                            // Walks the response from its end backward, taking at most 19 entries
                            // (i stays above size - 20), and inserts each at position 0, so they
                            // end up at the top in response order. For 5 records, i runs 4 down to
                            // 0 and the i < 0 check ends the loop. For 30 records, it stops after
                            // index 11.
                            for (int i = faqs.size() - 1; i > faqs.size() - 20; i--) {
                                if (i < 0)
                                    break;
                                FAQ faq = faqs.get(i);
                                // Only creation times containing "T" are passed to the converter;
                                // others are shown unchanged.
                                if (faq.getCreationTime().contains("T"))
                                    faq.setCreationTime(Utils.ConvertMiladiDateTimeToPersianDate(faq.getCreationTime()));
                                faqAdapter.insert(faq, 0);
                            }
                            listView.invalidateViews();
                        } catch (Exception e) {
                            Log.d(TAG, String.valueOf(e.getMessage()));
                        }
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            show_message(context.getResources().getString(R.string.no_connection_internet));
                        } else {
                            show_message(error.toString());
                        }
                        pDialog.dismiss();
                    }
                });
        // Timeout of 5000 ms with 0 retries: each request is tried once, and a slow reply goes to
        // the error listener.
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LannovikApp.getInstance().addToRequestQueue(jsonArrayReq, tag_json_obj);
    }

    /**
     * Counts completed windows of requestJSONMoreFromZero, which shows its dialog and fills the
     * list only while this is below 1. That method never resets it, while requestJSONMoreFromTop
     * sets it to 0 or 1 on each call.
     */
    int runCount = 0;
    /**
     * Walks ids upward from lastId until lastFaqIdInWebSite, one request per window. Each window
     * starts at the previous endId, so the boundary id is requested twice. A lastId of 0 gives
     * FirstFaqId..50100, and any other id gives lastId..lastId+100. Example: 0, then 50100..50200,
     * then 50200..50300, until endId is no longer below lastFaqIdInWebSite.
     */
    public void requestJSONMoreFromZero(long lastId) { //loaded from last index
        String tag_json_obj = "json_obj_req";
        if (lastFaqIdInWebSite > lastId) {

            // This local shadows the startId field, so the chain writes only the endId field.
            long startId = lastId;
            endId = 0;
            if (startId == 0) {
                startId = FirstFaqId;
                endId = 50100;
            }else
                endId = startId + 100;

            final ProgressDialog pDialog = new ProgressDialog(context);
            pDialog.setMessage(context.getResources().getString(R.string.faqs_load_waite));
            if (runCount < 1)
                pDialog.show();
            String url = Utils.makeGetFaqsUrl(startId, endId);
            JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.GET, url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                Gson gson = new Gson();
                                Type collectionType = new TypeToken<List<FAQ>>() {
                                }.getType();
                                List<FAQ> faqs = gson.fromJson(response.toString(), collectionType);
                                LannovikDataContext db = new LannovikDataContext(context);
                                for (FAQ faq : faqs) {
                                    db.InsertToFAQs(faq);
                                }
                                // Only a window reached while runCount is still 0 fills the list
                                // and closes the dialog; later windows are stored silently.
                                if (runCount < 1) {
                                    for (int i = faqs.size() - 1; i > faqs.size() - 20; i--) {
                                        if (i < 0)
                                            break;
                                        FAQ faq = faqs.get(i);
                                        if (faq.getCreationTime().contains("T"))
                                            faq.setCreationTime(Utils.ConvertMiladiDateTimeToPersianDate(faq.getCreationTime()));
                                        faqAdapter.insert(faq, 0);
                                    }
                                    listView.invalidateViews();
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                }
                                runCount++;


                                // The next window starts from the endId field, which another
                                // loader running at the same time can change.
                                requestJSONMoreFromZero(endId);
                            } catch (Exception e) {
                                // The recursive call is skipped, so an exception ends the chain.
                                Log.d(TAG, String.valueOf(e.getMessage()));
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        show_message(context.getResources().getString(R.string.no_connection_internet));
                    } else {
                        show_message(error.toString());
                    }
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            });
            jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            LannovikApp.getInstance().addToRequestQueue(jsonArrayReq, tag_json_obj);
        }
    }


    /**
     * Running total of records received by requestJSONMoreFromTop. It is never reset, so once
     * above 20 it stays there for later calls.
     */
    int countloaded = 0;
    /**
     * Walks ids downward from lastIdLoaded in windows of qtyEachLoad, writing the startId and
     * endId fields; each window's start becomes the next window's end. Example: 31000 gives
     * 30700..31000, 30400..30700, 30100..30400 and 29800..30100. The chain then ends because 29800
     * is not above 30015, so the last window reaches below FirstFaqId.
     */
    public void requestJSONMoreFromTop(long lastIdLoaded,boolean showProgress) { //loaded from last index
        try {

        String tag_json_obj = "json_obj_req";
        if (lastIdLoaded > FirstFaqId) {
            endId = lastIdLoaded;
            startId = (endId - qtyEachLoad);

            pDialog.setMessage(context.getResources().getString(R.string.faqs_load_waite));
            // showProgress only picks the starting runCount. With true, runCount is 0, so this
            // window fills the list and may show the dialog; with false, it is 1.
            if (showProgress)
                runCount = 0;
            else
                runCount = 1;

            if (runCount < 1) {
                if (!pDialog.isShowing())
                    pDialog.show();
            }
            String url = Utils.makeGetFaqsUrl(startId, endId);
            JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.GET, url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {

                                Gson gson = new Gson();
                                Type collectionType = new TypeToken<List<FAQ>>() {
                                }.getType();
                                List<FAQ> faqs = gson.fromJson(response.toString(), collectionType);
                                LannovikDataContext db = new LannovikDataContext(context);
                                for (FAQ faq : faqs) {
                                    db.InsertToFAQs(faq);
                                }
                                countloaded += faqs.size();
                                if (runCount < 1) {
                                    for (int i = faqs.size() - 1; i > faqs.size() - 20; i--) {
                                        if (i < 0)
                                            break;
                                        FAQ faq = faqs.get(i);
                                        if (faq.getCreationTime().contains("T"))
                                            faq.setCreationTime(Utils.ConvertMiladiDateTimeToPersianDate(faq.getCreationTime()));
                                        faqAdapter.insert(faq, 0);
                                    }
                                    listView.invalidateViews();

                                }
                                // After more than 20 records in total, runCount moves past 0. When
                                // it becomes exactly 1 the dialog is hidden, and every later call
                                // passes false, so later windows are stored but not listed. If the
                                // call started with showProgress false, the increment gives 2 and
                                // nothing is hidden.
                                if (countloaded > 20) {
                                    runCount++;
                                    if (runCount == 1) {
                                        if (pDialog.isShowing())
                                            pDialog.hide();
                                    }
                                }

                                requestJSONMoreFromTop(startId, runCount == 0);
                            } catch (Exception e) {
                                Log.d(TAG, String.valueOf(e.getMessage()));
                                if (pDialog.isShowing()) {
                                    pDialog.hide();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        show_message(context.getResources().getString(R.string.no_connection_internet));
                    } else {
                        show_message(error.toString());
                    }
                    if (pDialog.isShowing())
                        pDialog.hide();
                }
            });
            jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            LannovikApp.getInstance().addToRequestQueue(jsonArrayReq, tag_json_obj);
        }
    } catch (Exception e) {
        // Exceptions while building or queueing the request are logged here and end the chain.
        Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
    }
    }


    /**
     * Loads ids upward from startId in non-overlapping windows of qtyEachLoad and advances the
     * shared dialog's progress after each one. On reaching lastFaqIdInWebSite it sets the progress
     * to 100, dismisses the dialog and calls every listener. Example with startId 30015 and
     * lastFaqIdInWebSite 30700: 30015..30315, 30316..30616 and 30617..30917, then 30917 >= 30700
     * finishes.
     */
    public void requestJSONMoreFromFirstWithProgress() {
        try {

        String tag_json_obj = "json_obj_req";
        if (endId >= lastFaqIdInWebSite) {
            pDialog.setProgress(100);
            pDialog.dismiss();
            for (FaqLoadFinishedListener listener : listeners)
                listener.FaqLoadFinished();
            return;
        }


        endId = startId + qtyEachLoad;

        String url = Utils.makeGetFaqsUrl(startId, endId);
        JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Gson gson = new Gson();
                            Type collectionType = new TypeToken<List<FAQ>>() {
                            }.getType();
                            List<FAQ> faqs = gson.fromJson(response.toString(), collectionType);
                            LannovikDataContext db = new LannovikDataContext(context);
                            for (FAQ faq : faqs) {
                                db.InsertToFAQs(faq);
                            }
                            // The next window starts one past this end, so unlike the other two
                            // chains, no id is requested twice.
                            startId = endId + 1;
                            progressPos += Step;
                            pDialog.setProgress((int) progressPos);
                            requestJSONMoreFromFirstWithProgress();
                        } catch (Exception e) {
                            Log.d(TAG, String.valueOf(e.getMessage()));
                            if (pDialog.isShowing())
                                pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error dismisses the dialog without calling the listeners.
                if (error instanceof NoConnectionError) {
                    show_message(context.getResources().getString(R.string.no_connection_internet));
                } else {
                    show_message(error.toString());
                }
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
        // Longer 30000 ms timeout, still with no retry.
        jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        LannovikApp.getInstance().addToRequestQueue(jsonArrayReq, tag_json_obj);
    } catch (Exception e) {
        Log.d(TAG, String.valueOf(e.getLocalizedMessage()));
    }
    }

}
