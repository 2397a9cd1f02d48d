// Stand-in for the mediation host's bid request (host API, not in the repository): the OpenRTB
// fields that the host knows, written into a network's own request.
package com.cleversolutions.ads.bidding;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cleversolutions.ads.AdsSettings;

import org.json.JSONException;
import org.json.JSONStringer;

import java.util.Locale;

public class BidRequest {
    private final Context context;
    private final AdsSettings settings;
    private final double floor;

    public BidRequest(Context context, AdsSettings settings, double floor) {
        this.context = context;
        this.settings = settings;
        this.floor = floor;
    }

    public Context getContext() {
        return context;
    }

    public double getFloor() {
        return floor;
    }

    public String getFloorStr() {
        return String.format(Locale.US, "%.4f", floor);
    }

    public void appendImpInfo(JSONStringer json) throws JSONException {
        if (floor > 0.0) json.key("bidfloor").value(floor).key("bidfloorcur").value("USD");
        json.key("secure").value(1L);
    }

    public void appendAppInfo(JSONStringer json) throws JSONException {
        json.key("bundle").value(context.getPackageName());
    }

    public void appendDeviceInfo(JSONStringer json) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        json.key("os").value("android")
                .key("osv").value(Build.VERSION.RELEASE)
                .key("make").value(Build.MANUFACTURER)
                .key("model").value(Build.MODEL)
                .key("w").value(metrics.widthPixels)
                .key("h").value(metrics.heightPixels)
                .key("language").value(Locale.getDefault().getLanguage());
    }

    public void appendRegsInfo(JSONStringer json) throws JSONException {
        json.key("coppa").value(settings.getTaggedAudience() == 1 ? 1L : 0L);
        json.key("ext").object();
        if (settings.getUserConsent() != 0) json.key("gdpr").value(1L);
        if (settings.getCcpaStatus() != 0)
            json.key("us_privacy").value(settings.getCcpaStatus() == 1 ? "1YY-" : "1YN-");
        json.endObject();
    }

    public void appendUserInfo(JSONStringer json) throws JSONException {
        if (settings.getUserConsent() != 0)
            json.key("ext").object().key("consent").value(settings.getUserConsent() == 1 ? "1" : "0").endObject();
    }

    public void appendBodyInfo(JSONStringer json) throws JSONException {
        json.key("tmax").value(3000L);
        json.key("cur").array().value("USD").endArray();
    }
}
