/*
 * Settings screen that records an analytics screen view when it is created and again on every
 * resume, shows the app version in the about row, and wires each settings row to an action. The
 * rate row opens one of two app-store comment pages, chosen by AppConfig.isCafeBazaar, and shows a
 * toast if no app can open it. The contact, terms and about rows open their own activities. The
 * city row opens a picker dialog whose OK button stores the chosen city in preferences, updates
 * the row text and, for logged-in users, also sends the city to the server.
 */
package com.dalvenor.app.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.app.common.CityUtils;
import com.dalvenor.app.dialog.CityPickerDialog;

import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SettingsActivity extends BaseActivity {


    /**
     * Set in onCreate before super.onCreate and reused by onResume, so onResume depends on
     * onCreate having run first.
     */
    Tracker tracker;
    /**
     * One value serves as both the toolbar title and the analytics screen name.
     */
    final String title = "تنظیمات";

    /**
     * Builds the toolbar with the title and a close button that calls navigateBack; onCreate calls
     * it last, after the layout has been set.
     */
    private void setupToolbar() {
        ToolbarBuilder toolbar = new ToolbarBuilder();

        toolbar.setTitle(title);
        toolbar.setCloseButton(R.drawable.ic_action_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        //START GOOGLE-ANALYTICS
        MainApplication application = (MainApplication) getApplication();
        // The cast throws ClassCastException unless the application object is a MainApplication.
        tracker = application.getTracker();
        tracker.setScreenName(title);
        // onResume sends another screen view, so a fresh open records one here and one on the
        // first resume.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        //END GOOGLE-ANALYTICS

        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById calls below, or they return null.
        setContentView(R.layout.settings);

        ((TextView) findViewById(R.id.about_title)).setText("درباره ExampleApp " + helper.getAppVersion());

        RelativeLayout rateApp = (RelativeLayout) findViewById(R.id.rate_app_container);
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message follows the same flag as the intent below, so the toast names the
                // store whose app was tried.
                String errorMessage = "";
                if (AppConfig.isCafeBazaar) {
                    errorMessage = "برای نظردهی باید نرم افزار کافه بازار را نصب داشته باشید!";
                } else {
                    errorMessage = "برای نظردهی باید نرم افزار مایکت را نصب داشته باشید!";
                }

                // startActivity throws ActivityNotFoundException when no installed app accepts the
                // intent; the catch turns that failure into the toast instead of a crash.
                try {
                    Intent intent = new Intent();
                    if (AppConfig.isCafeBazaar)
                    {
                        // This branch sends an http URI with ACTION_EDIT, so only an app that
                        // registers for that action and URI can open it.
                        intent.setData(Uri.parse("http://cafebazaar.ir/app/?id=com.exampleapp.app"));
                        intent.setAction(Intent.ACTION_EDIT);
                        startActivity(intent);
                    }
                    else{
                        // A custom URI scheme with ACTION_VIEW resolves only if an installed app
                        // registers that scheme.
                        intent.setData(Uri.parse("myket://comment?id=com.exampleapp.app"));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(SettingsActivity.this, helper.translate(errorMessage), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The contact, terms and about rows each start a separate activity and pass no extras.
        RelativeLayout contactContainer = (RelativeLayout) findViewById(R.id.contact_container);
        contactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ContactActivity.class));
            }
        });

        RelativeLayout termConditionContainer = (RelativeLayout) findViewById(R.id.term_condition_container);
        termConditionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, TermOfServiceActivity.class));
            }
        });

        RelativeLayout aboutContainer = (RelativeLayout) findViewById(R.id.about_container);
        aboutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        });

        RelativeLayout cityContainer = (RelativeLayout) findViewById(R.id.city_container);
        // Declared final so the OK listener below can update the row text after the user picks a
        // city.
        final TextView cityDescription = (TextView) findViewById(R.id.city_description);
        // Shows the saved city name, or the default name when none has been saved yet.
        cityDescription.setText(helper.getPreferences().getString("cityName", "تهران"));
        cityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is created on each tap; its listeners close over this instance to
                // read the selection and dismiss it.
                final CityPickerDialog cityPicker = new CityPickerDialog(SettingsActivity.this);
                cityPicker.show();
                cityPicker.setTitle("تغییر شهر");
                cityPicker.setMessage("لطفا مرکز استان خود را انتخاب نمایید");
                // Preselects the saved cityKey, with "Tehran" as the default key.
                cityPicker.setSelectedCity(helper.getPreferences().getString("cityKey", "Tehran"));
                cityPicker.setCities(CityUtils.getCityList());
                cityPicker.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set on every OK, even when the same city is picked again.
                        AppConfig.cityChanged = true;

                        String cityName = cityPicker.getSelectedCity();
                        // The name comes from the dialog, and the key is looked up from that name
                        // with CityUtils.getCityId.
                        String cityKey = CityUtils.getCityId(cityName);

                        // only logged-in users store the city on the server
                        if (userSession.isLoggedIn()) {
                            // Both handlers are empty, so the server result is ignored, and the
                            // local save below runs without waiting for the response.
                            HashMap<String, String> httpParams = new HashMap<String, String>();
                            httpParams.put("city_name", cityName);
                            httpParams.put("city_id", cityKey);
                            apiClient.request("user/set/city", httpParams, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBytes, Throwable error) {
                                }
                            });
                        }

                        cityDescription.setText(cityName);
                        // Each edit().apply() is a separate asynchronous write, one for the key
                        // and one for the name.
                        helper.getPreferences().edit().putString("cityKey", cityKey).apply();
                        helper.getPreferences().edit().putString("cityName", cityName).apply();
                        cityPicker.dismiss();
                    }
                });
                // Cancel only closes the dialog, so the preferences and the row text stay
                // unchanged.
                cityPicker.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityPicker.dismiss();
                    }
                });
            }
        });



        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate has set tracker, and again each time the screen returns to the
        // foreground.
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
