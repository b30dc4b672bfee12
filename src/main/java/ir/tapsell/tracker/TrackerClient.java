/*
 * Reports an app install to a remote endpoint, once per installation. initialize validates its
 * arguments, keeps the application context, opens local storage and stores the key, then queues
 * tryInitialize on logThread. tryInitialize persists the key and loads the stored install_reported
 * flag before calling sendInstallEvent. sendInstallEvent gathers device and advertising data on
 * httpThread and posts the report; a 2xx or 3xx response marks the install reported in memory and
 * in storage.
 */
package ir.tapsell.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class TrackerClient {
    /**
     * The logger comes from Logger.getInstance() in a static field, so enableLogging and
     * setLogLevel act on it for every TrackerClient.
     */
    private static final Logger logger    = Logger.getInstance();
    private static final String TAG       = "ir.tapsell.tracker.TrackerClient";

    /**
     * Used as HttpClient.installUrl whenever that static is still null, so any earlier value set
     * there takes precedence.
     */
    private static final String defaultRootUrl   = "https://tracker.tapsell.ir/install";

    /**
     * Holds the application context set by initialize. While it is null,
     * checkValidityOfInstanceInitialization refuses to send.
     */
    private Context context;

    /**
     * Opened in initialize. Every storage helper below dereferences it, so none of them may run
     * before initialize succeeds.
     */
    private LocalStorage storage;

    /**
     * logThread runs initialization and httpThread runs the install report, which keeps both off
     * the caller's thread.
     */
    private WorkerThread logThread  = new WorkerThread("logThread");
    private WorkerThread httpThread = new WorkerThread("httpThread");

    /**
     * Set by initialize and reset to null if tryInitialize hits an InitializationException. When
     * it is null, getAnalyticsApiKey reloads it from storage.
     */
    private String trackerApiKey = null;
    /**
     * Guards against sending the install report twice. It is loaded from "install_reported" and
     * set only after a successful response.
     */
    private boolean installReported =false;
    private DeviceInfo connectionInfo = null;

    private AtomicBoolean updateScheduled = new AtomicBoolean(false);
    private AtomicBoolean uploadingCurrently = new AtomicBoolean(false);

    /**
     * The constructor is package-private, so TapsellTracker.getInstance creates the instance. Both
     * threads are started before any initialize call posts work to them.
     */
    TrackerClient() {
        logThread.start();
        httpThread.start();
    }

    /**
     * Returns the cached key, or otherwise reads "api_key" from storage and caches it.
     * tryInitialize persists that entry.
     */
    private String getAnalyticsApiKey(Context context) {
        if (trackerApiKey == null) {
        	trackerApiKey = storage.getString("api_key");
        }
        return trackerApiKey;
    }

    /**
     * Booleans are stored as longs. Only 1 reads as true, any other stored number reads as false,
     * and a missing key returns def.
     */
    private boolean getBooleanValue(String key, boolean def) {
        Long r = storage.getLong(key);
        if (r != null) {
            return (r == 1);
        }
        return def;
    }

    /**
     * Uses a narrowing conversion, so a stored long outside the int range wraps to a different
     * int.
     */
    private int getIntValue(String key, int def) {
        Long r = storage.getLong(key);
        if (r != null) {
            return r.intValue();
        }
        return def;
    }

    private long getLongValue(String key, long def) {
        Long t = storage.getLong(key);
        if (t != null) {
            return t.longValue();
        }
        return def;
    }

    /**
     * Runs r inline when already on httpThread. Otherwise it queues r there, and the caller
     * continues before r runs.
     */
    private void runOnHttpThread(Runnable r) {
        if (Thread.currentThread() != httpThread) {
            httpThread.post(r);
            return;
        }
        r.run();
    }

    /**
     * Calls from initialize on another thread are queued on logThread here, so tryInitialize runs
     * after initialize returns.
     */
    private void runOnLogThread(Runnable r) {
        if (Thread.currentThread() != logThread) {
            logThread.post(r);
            return;
        }
        r.run();
    }

    /**
     * Writes 1L for true and 0L for false, matching what getBooleanValue reads back.
     */
    private void setBooleanValue(final String key, final boolean value) {
        Long l;
        if (value) l = 1L;
        else l = 0L;
        storage.putLong(key, l);
    }

    private void startNewSession(final int timeoutMillis, final long now) {

    }

    /**
     * Returns early if the install is already reported or the instance is not initialized.
     * Otherwise it queues the report on httpThread; failures leave installReported false, so a
     * later initialize tries again.
     */
    private void sendInstallEvent() {
        if (installReported) {
            logger.info(TAG, "Install already reported");
            return;
        }

        if (!checkValidityOfInstanceInitialization("sendInstallEvent(eventName)")) {
            return;
        }

        if (HttpClient.installUrl == null)
        	HttpClient.installUrl = defaultRootUrl;

        final Handler handler = new Handler(Looper.getMainLooper());

        httpThread.post(new Runnable() {
			@Override
			public void run() {
		        final AdvertisingInfo advInfo = new AdvertisingInfo(context, true);
		        final DeviceInfo deviceInfo = new DeviceInfo(context);
		        
		        
		        // Both callbacks build and send the same request to HttpClient.installUrl. Only
		        // the success path adds the install referrer and click timestamp to the payload.
		        AdvertisingIdFetcher.fetch(context, new AdvertisingIdFetcher.AdvertisingIdCallback() {
		            @Override public void onSuccess(final InstallReferrer installReferrer) {
		            	InstallReportRequest installReportRequest = new InstallReportRequest(context, deviceInfo, advInfo, trackerApiKey);
		            	installReportRequest.getPayload().getReferrerParams().setInstallReferrer(installReferrer.getInstallReferrer());
		            	installReportRequest.getPayload().getReferrerParams().setReferrerClickTimestamp(installReferrer.getReferrerClickTimestamp());
		            	HttpClient.getInstance().
		                	send(context, HttpClient.installUrl, null, installReportRequest, HttpClient.HttpMethod.POST_JSON, new HttpResponseCallback() {
		                    @Override public void onResponse(final int code, final String responseString) {
		                        // Only status codes 200 to 399 count as success. For example, 204
		                        // or 302 marks the install reported, while 199, 404 or 500 only
		                        // logs the response body.
		                        if (code >= 400 || code < 200) {
		                            logger.error(TAG, "Failed Sending Install Report To Tapsell (" + responseString + ")");
		                            return;
		                        }
		                        // The flag is set in memory for this process and also persisted,
		                        // so the next tryInitialize loads true and skips the report.
		                        installReported = true;
		                        setBooleanValue("install_reported", true);
		                        logger.info(TAG, "OK, install reported");
		                    }

		                    // Without a network nothing is recorded, so the report is retried on
		                    // the next initialize.
		                    @Override public void onNoNetwork() {
		                    	logger.error(TAG, "Failed Sending Install Report To Tapsell (No Network)");
		                    }

		                    @Override
		                    public void onFailure(Integer code, Throwable reason) {
		                    	reason.printStackTrace();
		                    	logger.error(TAG, "Failed Sending Install Report To Tapsell (" + reason.getMessage() + ")");
		                    }
		                }, false, null);
		            }

					@Override
					public void onFailure() {
		            	// If no install referrer could be obtained, the report is still sent, just
		            	// without referrer parameters.
		            	InstallReportRequest installReportRequest = new InstallReportRequest(context, deviceInfo, advInfo, trackerApiKey);
		            	HttpClient.getInstance().
		                	send(context, HttpClient.installUrl, null, installReportRequest, HttpClient.HttpMethod.POST_JSON, new HttpResponseCallback() {
		                    @Override public void onResponse(final int code, final String responseString) {
		                        if (code >= 400 || code < 200) {
		                            logger.error(TAG, "Failed Sending Install Report To Tapsell (" + responseString + ")");
		                            return;
		                        }
		                        installReported = true;
		                        setBooleanValue("install_reported", true);
		                        logger.info(TAG, "OK, install reported");
		                    }

		                    @Override public void onNoNetwork() {
		                    	logger.error(TAG, "Failed Sending Install Report To Tapsell (No Network)");
		                    }

		                    @Override
		                    public void onFailure(Integer code, Throwable reason) {
		                    	reason.printStackTrace();
		                    	logger.error(TAG, "Failed Sending Install Report To Tapsell (" + reason.getMessage() + ")");
		                    }
		                }, false, null);
					}
		        });
		       
			}
        	
        });
         

    }

    /**
     * Synchronized on the client like initialize and tryInitialize. It needs both a context and a
     * non-blank key, the key being read from the field or from storage.
     */
    private synchronized boolean checkValidityOfInstanceInitialization (final String methodName) {
        if (context == null) {
        	logger.error(TAG, "context cannot be null, set context with initialize() before calling " + methodName);
        	return false;
        }

        if (StringUtils.isBlank(getAnalyticsApiKey(context))) {
            logger.error(TAG, "apiKey cannot be null or empty, set apiKey with initialize() before calling " + methodName);
            return false;
        }

        return true;
    }

    /**
     * Runs on logThread. The key is persisted first so getAnalyticsApiKey can reload it later, and
     * the stored flag is read before sendInstallEvent so its guard sees what earlier runs saved.
     */
    private synchronized void tryInitialize() {
        try {
        	storage.putString("api_key", this.trackerApiKey);
        	

            installReported = getBooleanValue("install_reported", false);
            
            if (HttpClient.installUrl == null)
            	HttpClient.installUrl = defaultRootUrl;
            
            sendInstallEvent();

        } catch (InitializationException e) {
        	// On failure the key is cleared, and later calls fall back to the stored "api_key".
        	logger.error(TAG, String.format("Failed to initialize TapsellTracker SDK due to: %s", e.getMessage()));
            trackerApiKey = null;
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public TrackerClient enableLogging(final boolean enable) {
    	logger.setEnabled(enable);
        return this;
    }

    /**
     * Null context or blank key only logs and returns, leaving earlier state untouched. A valid
     * call overwrites the context, storage and key, then queues tryInitialize, so it returns
     * before any report is sent. Repeating it re-runs tryInitialize, which does not send again
     * once the install is reported.
     */
    public synchronized TrackerClient initialize(final Context context, final String trackerApiKey) {
    	if (context == null) {
            logger.error(TAG, "Argument context cannot be null in initialize()");

            return this;
        }

        if (StringUtils.isBlank(trackerApiKey)) {
            logger.error(TAG, "Argument apiKey cannot be null or blank in initialize()");

            return this;
        }
        
        this.context       = context.getApplicationContext();
        this.storage       = LocalStorage.open(context, "_default_instance");
        this.trackerApiKey = trackerApiKey;

        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                tryInitialize();
            }
        });
        logger.error(TAG, "Tracker Inititalized");
        return this;
    }

    /**
     * Changes the level on the shared logger and returns this for chaining.
     */
    public TrackerClient setLogLevel(final int logLevel) {
    	logger.setLogLevel(logLevel);
        return this;
    }

}
