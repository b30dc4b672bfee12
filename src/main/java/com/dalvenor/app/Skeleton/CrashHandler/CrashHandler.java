/*
 * Shows a crash screen launched with the stack trace of an uncaught exception and lets the user
 * upload it to the server together with device and app details. install hands the starting
 * activity to CrashHandlerClosure, whose default uncaught-exception handler starts this activity
 * with the trace under the "stackTrace" extra and then exits the process. onCreate reads that
 * extra into stackTrace, which buildReportParams later puts into the posted form. The report
 * button runs ReportTask only when a network is available; the task shows a progress dialog, posts
 * the form in the background, shows a toast on success and then finishes the activity.
 */
package com.dalvenor.app.Skeleton.CrashHandler;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalvenor.app.R;
import com.dalvenor.app.Utilities.ScreenUtils;
import com.dalvenor.app.data.ApiClient;
import com.dalvenor.app.common.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Class for displaying a crash report screen, different than the default android one for crashes. Also it has the
 * capability to send its report to the server to help the developers to fix their bugs.
 * 
 */
public class CrashHandler extends Activity {

    /**
     * Filled in onCreate from the "stackTrace" extra and sent as the stacktrace form field.
     */
    String stackTrace;

    /** From now on an uncaught exception opens this screen, started from the given activity. */
    public static void install(Activity activity) {
        // run is called directly rather than started as a thread, so the handler is set before
        // install returns; a default uncaught-exception handler applies to every thread in the
        // process.
        CrashHandlerClosure closure = new CrashHandlerClosure();
        closure.activity = activity;
        closure.run();
    }

    private long availableBytes(StatFs stat) {

        // The cast makes the multiplication use long; 4096-byte blocks times 1,000,000 available
        // blocks is 4,096,000,000, which is beyond the int maximum of 2,147,483,647.
        return stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }

    /**
     * Returns "0" when the package lookup fails, since versionCode keeps its initial value.
     */
    public static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.valueOf(versionCode);
    }

    /**
     * Builds the form fields of the report: the stored trace, app version and package, Build
     * values for the OS and device, total and free bytes of the data partition, and available RAM
     * from ActivityManager. Both storage figures come from one StatFs snapshot.
     */
    private List<NameValuePair> buildReportParams() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("stacktrace", stackTrace));
        params.add(new BasicNameValuePair("os", "android"));
        params.add(new BasicNameValuePair("version_code", CrashHandler.getVersionCode(this)));
        params.add(new BasicNameValuePair("version_name", CrashHandler.getVersionName(this)));
        params.add(new BasicNameValuePair("package", CrashHandler.getAppPackage(this)));
        params.add(new BasicNameValuePair("os_version", android.os.Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("phone_model", android.os.Build.MODEL));
        params.add(new BasicNameValuePair("brand", android.os.Build.BRAND));
        params.add(new BasicNameValuePair("device", android.os.Build.DEVICE));
        params.add(new BasicNameValuePair("product", android.os.Build.PRODUCT));

        StatFs dataStatFs = getDataStatFs();

        params.add(new BasicNameValuePair("total_memory", String.valueOf(totalBytes(dataStatFs))));
        params.add(new BasicNameValuePair("free_memory", String.valueOf(availableBytes(dataStatFs))));

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // availMem is in bytes, like the two storage figures above.
        params.add(new BasicNameValuePair("free_ram", String.valueOf(memoryInfo.availMem)));

        return params;
    }

    private long totalBytes(StatFs stat) {

        return stat.getBlockSize() * (long) stat.getBlockCount();
    }

    private StatFs getDataStatFs() {
        File path = Environment.getDataDirectory();
        return new StatFs(path.getPath());
    }

    /**
     * Returns null when the lookup fails, while getVersionCode falls back to "0" and getAppPackage
     * to an empty string.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getAppPackage(Context context) {

        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.crash_handler);

        // The trace comes from the intent built by CrashHandlerClosure's handler under the
        // "stackTrace" key.
        stackTrace = this.getIntent().getExtras().getString("stackTrace");

        Button report = (Button) findViewById(R.id.report);

        // Setting typeface
        report.setTypeface(ApiClient.getTypeface(this));

        report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a network the screen shows a toast and closes without sending anything.
                if (ScreenUtils.isNetworkAvailable(CrashHandler.this)) {
                    new ReportTask().execute("");
                } else {
                    Toast.makeText(CrashHandler.this, getString(R.string.no_connection_full), Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }
        });

        Button close = (Button) findViewById(R.id.close);

        // Setting typeface
        close.setTypeface(ApiClient.getTypeface(this));

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish alone would only close this screen; System.exit(1) also ends the process
                // with a nonzero status.
                finish();
                System.exit(1);
            }
        });
    }

    /**
     * Posts the report off the UI thread: onPreExecute shows a cancelable progress dialog,
     * doInBackground uploads, and onPostExecute dismisses the dialog and finishes the activity.
     */
    private class ReportTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        /**
         * Set by uploadReport on both the success and the IOException path, then read on the UI
         * thread in onUploadFinished.
         */
        Boolean succeeded;

        /**
         * Endpoint path appended to the configured base URL.
         */
        String reportUrl = AppConfig.getBaseUrl() + "report/crash";

        /**
         * The parameters passed to execute are not used; the request body always comes from
         * buildReportParams.
         */
        protected String uploadReport(String... params) {

            DefaultHttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

            // Protocol version
            client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            try {
                HttpPost requestPost = new HttpPost(reportUrl);
                // Adds a header asking the server for a gzip-compressed response.
                AndroidHttpClient.modifyRequestToAcceptGzipResponse(requestPost);

                List<NameValuePair> crashReport = buildReportParams();

                requestPost.setEntity(new UrlEncodedFormEntity(crashReport, HTTP.UTF_8));

                HttpResponse response = client.execute(requestPost);
                String content = EntityUtils.toString(response.getEntity());
                // Success means the body is exactly the text true; any other text, such as an
                // error page, counts as failure.
                succeeded = content.equals("true");

            } catch (IOException e) {
                e.printStackTrace();
                succeeded = false;
            }

            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute; the activity finishes whether or not the
         * upload worked, and the toast uses the application context so it can still show after
         * this screen closes.
         */
        protected void onUploadFinished(String result) {
            progressDialog.dismiss();

            if (succeeded) {
                final String message = getString(R.string.crash_report_successful);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
            }

            finish();
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadReport(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onUploadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            // Being cancelable lets back dismiss the dialog, but the upload keeps running and
            // still finishes the activity when it is done.
            progressDialog = ProgressDialog.show(CrashHandler.this, null, "لطفا منتظر بمانید ...");
            progressDialog.setCancelable(true);
        }
    }
}
