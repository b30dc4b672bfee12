/*
 * Builds the JSON body of the install report that HttpClient writes for a POST_JSON request. A
 * request holds an API key and a Payload that wraps DeviceInfo, AdvertisingInfo and mutable
 * ReferrerParams. Callers fill the params through getPayload().getReferrerParams() before
 * serializing. toJson nests everything as apiKey plus payload with device, app, androidId and
 * referrer, reading the fields at the moment it is called.
 */
package ir.tapsell.tracker;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReportRequest {

    public static class ReferrerParams {
        private String installReferrer;
        /**
         * Stay null and 0 until the setters run; a null referrer string leaves its key out of the
         * JSON.
         */
        private long referrerClickTimestamp;

        public void setInstallReferrer(String installReferrer) {
            this.installReferrer = installReferrer;
        }

        public void setReferrerClickTimestamp(long referrerClickTimestamp) {
            this.referrerClickTimestamp = referrerClickTimestamp;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("installReferrer", installReferrer)
                    .put("referrerClickTimestamp", referrerClickTimestamp);
        }
    }

    public static class Payload {
        private final DeviceInfo device;
        private final AdvertisingInfo advertising;
        private final ReferrerParams referrerParams = new ReferrerParams();

        Payload(DeviceInfo device, AdvertisingInfo advertising) {
            this.device = device;
            this.advertising = advertising;
        }

        public ReferrerParams getReferrerParams() {
            return referrerParams;
        }

        /**
         * org.json drops a key whose value is null, so a null versionName or androidId is omitted
         * rather than written as null.
         */
        JSONObject toJson() throws JSONException {
            JSONObject d = new JSONObject()
                    .put("manufacturer", device.manufacturer)
                    .put("brand", device.brand)
                    .put("model", device.model)
                    .put("osVersion", device.osVersion)
                    .put("sdkVersion", device.sdkVersion)
                    .put("language", device.language)
                    .put("country", device.country)
                    .put("screenWidth", device.screenWidth)
                    .put("screenHeight", device.screenHeight)
                    .put("screenDensity", device.screenDensity);
            JSONObject app = new JSONObject()
                    .put("packageName", device.packageName)
                    .put("versionName", device.appVersionName)
                    .put("versionCode", device.appVersionCode)
                    .put("firstInstallTime", device.firstInstallTime);
            return new JSONObject()
                    .put("device", d)
                    .put("app", app)
                    .put("androidId", advertising.androidId)
                    .put("referrer", referrerParams.toJson());
        }
    }

    private final String apiKey;
    private final Payload payload;

    public InstallReportRequest(Context context, DeviceInfo deviceInfo, AdvertisingInfo advertisingInfo, String apiKey) {
        this.apiKey = apiKey;
        this.payload = new Payload(deviceInfo, advertisingInfo);
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * A JSONException propagates; inside HttpClient.send it is caught and reported through
     * onFailure.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("apiKey", apiKey)
                .put("payload", payload.toJson());
    }
}
