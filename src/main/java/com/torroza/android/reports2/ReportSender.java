/*
 * Uploads queued ad report records to the report servlet. startFlush creates a fresh AdReport2,
 * asks ReportPersistMgr to update and read records, turns the report into JSON and tags its zones
 * with impression groups. It then schedules a one-shot timer task that runs buildParams and
 * doHttpConnection off the calling thread. These steps share the static fields report, reportJson
 * and paramsBuilder, so buildParams must come after the JSON is built and before the post. Each
 * completed post is reported to ReportManager.reportFlushFinished, and the static totals grow only
 * on a 200 or 201 response.
 */
package com.torroza.android.reports2;

import android.content.Context;
import android.net.Uri;

import com.torroza.android.TorrozaAdManager;
import com.torroza.android.internal.HttpUtils;
import com.torroza.android.internal.TorrozaContext;
import com.torroza.android.internal.TorrozaLog;
import com.torroza.android.internal.TRUSTeManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

class ReportSender {

	static final String TAG = "ReportSender";

	/**
	 * Running totals of records sent, increased only after a 200 or 201 response.
	 */
	static int totalReqs = 0;
	static int totalDisplays = 0;
	static int totalClicks = 0;
	
	static String reportJson;
	static AdReport2 report;
	static StringBuilder paramsBuilder;

    static TRUSTeManager trusteManager;
    static TRUSTeManager.Listener trusteListener;
    
	public static void startFlush(final Context context) {
		TorrozaLog.d(TAG, "startFlush");
        report = new AdReport2();
        ReportPersistMgr.updateAndReadRecords();
        int reqsCount = report.reqs.size();
        int displayCount = report.displays.size();
        int clickCount = report.clicks.size();
        // With no records of any kind the flush ends at once as unsuccessful, and the flushing
        // flag is not set.
        if (reqsCount == 0 && displayCount == 0 && clickCount == 0) {
        	TorrozaLog.d(TAG, "nothing to flush");
        	ReportManager.reportFlushFinished(false);
        	return;
        }
        try {
        	TorrozaLog.d(TAG, "generating JSON report");
			reportJson = report.toJson();
			addImpressionGroupsToReport();
			TorrozaLog.d(TAG, "flushing: " + reportJson);
			if(reportJson !=null){
				final Timer timer = new Timer();
				// The task runs once after 100 ms on the timer's own thread; cancelling the timer
				// after that single run lets the thread end.
				timer.schedule(new TimerTask() {
					public void run() {
						buildParams(context);
						doHttpConnection(paramsBuilder.toString());
						timer.cancel();
					}
				}, 100);
				ReportManager.setFlushing(true);
			}
		} catch (JSONException e) {
			// A serialization failure returns without calling reportFlushFinished.
			TorrozaLog.e(TAG, "JSON exception", e);
			return;
		}
	}

	static private void addImpressionGroupsToReport(){
		TorrozaLog.d(TAG,"addImpressionGroupsToReport");
		Hashtable<String, String>impGroups = TorrozaAdManager.getImpressionsGroups();
		if(impGroups==null || impGroups.size()==0){
			TorrozaLog.d(TAG, "no impression groups found");
			return;
		}
		TorrozaLog.d(TAG, "adding impression groups...");
		// Each zone that has a group gets ,"grp":"<group>" inserted right after its match, so
		// "zone":"z1" with group g becomes "zone":"z1","grp":"g"; zones with no group are left
		// unchanged.
		StringBuffer sb = new StringBuffer(reportJson);
		{
			Pattern p = Pattern.compile("\"zone\":\"([^\"]+)\"");
			Matcher m = p.matcher(sb);
			int end = 0;
			// continue searching after the previous match so each zone is tagged once
			while(m.find(end)!=false){
				String rxFull = m.group(0);
				String zone = m.group(1);
				int start = m.start();
				end = m.end();
				String group = impGroups.get(zone);
				if(group!=null){
					sb = sb.replace(start, end, rxFull+",\"grp\":\""+group+"\"");
					// The buffer has changed, so the matcher is rebuilt; end still marks the spot
					// just past the original match, which is where the inserted text begins.
					m = p.matcher(sb);
				}
			}
		}
		reportJson = sb.toString();
	}

	/**
	 * Builds params
	 */
	static void buildParams(Context c){

		paramsBuilder = HttpUtils.getTorrozaRequestParams();
		// The JSON is URL-encoded, as the form content type asks.
		paramsBuilder.append("&data=").append(Uri.encode(reportJson));
		paramsBuilder.append("&vr=2");

        trusteManager = TRUSTeManager.getInstance(c);
        // The listener is created once and reused; it is added on every call and removes itself
        // when either callback runs.
        if (trusteListener == null) {
            trusteListener = new TRUSTeManager.Listener() {

                public void onSuccess(String TRUSTePCookie) {
                    // The eprivacy parameter reaches the request only if this callback runs before
                    // doHttpConnection turns paramsBuilder into a string.
                    paramsBuilder.append("&eprivacy=").append(TRUSTePCookie);
                    trusteManager.removeListener(trusteListener);
                }

                public void onFailure(TRUSTeManager.ErrorCode errorCode, String description) {
                    TorrozaLog.d(TAG, "Problems retrieving data from TRUSTe SDK. Error code: " + errorCode.toString());
                    trusteManager.removeListener(trusteListener);
                }
            };
        }
        trusteManager.addListener(trusteListener);
        trusteManager.getTRUSTeTPID();
	}

    /**
     * Do http connection
     */
    static void doHttpConnection(String params) {

        TorrozaLog.d(TAG, "doHttpConnection");
        TorrozaLog.d(TAG, "params: " + params);
        String reportServlet = ReportManager.getReportServlet();
        HttpURLConnection connection = null;
		OutputStream out = null;
		boolean commitSuccess = false;
		int responseCode = -1;
		try {
			TorrozaLog.d(TAG, "open URL connection");
			URL url = new URL(reportServlet);
			// This static setter changes the redirect default for every HttpURLConnection in the
			// process, not just this one.
			HttpURLConnection.setFollowRedirects(true);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "close");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			connection.setRequestMethod("POST");

			if (TorrozaContext.s_UserAgent != null && TorrozaContext.s_UserAgent.length() > 0) {
				connection.setRequestProperty("User-Agent", TorrozaContext.s_UserAgent);
			}

			HttpUtils.setCookies(connection);

			out = connection.getOutputStream();

			out.write(params.getBytes("UTF-8"));

			
			HttpUtils.saveCookies(connection, TAG);

			responseCode = connection.getResponseCode();

			TorrozaLog.i(TAG, "Report upload status = " + responseCode);
		} catch (Exception e) {
			TorrozaLog.i(TAG, "Report upload exception: " + e.getMessage() + ":" + e.toString());
		} finally {
			try {
				// responseCode stays -1 when an exception happened before the status was read, so
				// that case counts as a failure, like any status other than 200 or 201.
				if (responseCode == 200 || responseCode == 201) {
					TorrozaLog.i(TAG, "sent this time: reqs:" + report.reqs.size() + " disp:" + report.displays.size() + " clicks:" + report.clicks.size());
					totalReqs += report.reqs.size();
					totalDisplays += report.displays.size();
					totalClicks += report.clicks.size();
					commitSuccess = true;
				} else {
					// connection failure or hard error
					TorrozaLog.i(TAG, "submission failed, rollback");
				}


				// Called on both success and failure, so ReportManager learns the outcome of every
				// post that reaches this point.
				ReportManager.reportFlushFinished(commitSuccess);
			} catch (Exception e) {
				TorrozaLog.e(TAG, "commit block failed", e);
			} finally {
				try {
					if (out != null) {
						out.close();
						TorrozaLog.d(TAG, "close out");
					}
				} catch (Exception e) {
				}

				try {
					if (connection != null) {
						connection.disconnect();
						TorrozaLog.d(TAG, "disconnect connection");
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
