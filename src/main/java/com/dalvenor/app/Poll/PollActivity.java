package com.dalvenor.app.Poll;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Common.Analytics;
import com.dalvenor.app.Model.PollData;
import com.dalvenor.app.R;
import com.dalvenor.app.Skeleton.text.Localizer;
import com.dalvenor.app.base.BaseActivity;
import com.dalvenor.app.callback.ActionCallback;
import com.dalvenor.app.util.AppUtils;

import java.util.HashMap;

public class PollActivity extends BaseActivity {
    /**
     * Stays null until assigned outside this class; submitVote sends whatever it holds as "value".
     */
    String selectedOption;
    private String pollTitle;
    private String pollId;
    LinearLayout containerLayout;
    LinearLayout contentWrapper;
    private TextView descriptionView;
    private RadioGroup optionsGroup;
    private TextView titleView;
    private LinearLayout resultsLayout;
    private Button submitButton;
    private Button cancelButton;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poll);
        Intent intent = getIntent();
        extras = intent.getExtras();
        String data = null;
        if (intent.getData() != null) {
            data = intent.getData().toString();
        }
        if (data != null) {
            if (data.startsWith("dalvenor://")) {
                this.pollId = Uri.parse(data).getQueryParameter("id");
                this.pollTitle = Uri.parse(data).getQueryParameter("title");
            }
        }
        if (this.pollTitle == null && extras != null) {
            this.pollTitle = extras.getString("title");
        }
        if (this.pollId == null && extras != null) {
            this.pollId = extras.getString("id");
        }


        this.containerLayout = (LinearLayout) findViewById(R.id.container);
        this.contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
        this.titleView = (TextView) findViewById(R.id.title);
        this.descriptionView = (TextView) findViewById(R.id.description);
        this.optionsGroup = (RadioGroup) findViewById(R.id.radios);
        this.resultsLayout = (LinearLayout) findViewById(R.id.results);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.submitButton = (Button) findViewById(R.id.submit);
        this.cancelButton.setTypeface(style.typeface);
        this.cancelButton.setText(MainApplication.getApiClient().format("انصراف"));
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
        this.submitButton.setTypeface(style.typeface);
        this.submitButton.setText(MainApplication.getApiClient().format("ارسال"));
        this.submitButton.setOnClickListener(new SubmitClickListener(this));
        // The poll is requested at once, so pollId must already be set by the link or the extras
        // at this point.
        loadPoll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to the foreground is tracked again, not only the
        // first display.
        Analytics.trackScreen("مشاهده نظرسنجی");
    }

    final void submitVote() {
        Analytics.trackEvent("ui_action", "button_press", "شرکت در نظرسنجی", null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("value", this.selectedOption);
        // Path is "set/poll/<pollId>", with the chosen option as the only parameter.
        api.request("set/poll/" + this.pollId, params, new VoteResponseCallback(this));
    }

    final void loadPoll() {
        api.request("get/poll/" + this.pollId, new PollResponseCallback(this));
    }

    /**
     * Buttons are appended to optionsGroup without clearing it, so calling this twice adds the
     * options twice.
     */
    final void showPoll(PollData poll) {
        this.optionsGroup.setVisibility(View.VISIBLE);
        this.resultsLayout.setVisibility(View.GONE);
        this.descriptionView.setText(style.format(poll.getDescription()));
        for (HashMap<String, String> option : poll.getOptions()) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setText(option.get("title"));
            // Padding values are raw pixels, unlike the results layout, which converts through
            // dpToPx.
            radioButton.setPadding(0, 15, 0, 15);
            radioButton.setGravity(Gravity.RIGHT);
            radioButton.setTextColor(Color.parseColor("#000000"));
            radioButton.setTypeface(style.typeface);
            // Each listener gets the whole option map, not just its title.
            radioButton.setOnClickListener(new OptionClickListener(this, option));
            this.optionsGroup.addView(radioButton);
        }
    }

    /**
     * Hides the options and submit button and shows the results; cancel stays, relabelled, as the
     * only way out.
     */
    final void showResults(PollData poll) {
        this.optionsGroup.setVisibility(View.GONE);
        this.resultsLayout.setVisibility(View.VISIBLE);
        this.submitButton.setVisibility(View.GONE);
        this.cancelButton.setText(style.format("بستن"));
        this.descriptionView.setText(style.format(poll.getDescription()));
        for (HashMap<String, String> entry : poll.getOptions()) {
            TextView item = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(5));
            item.setLayoutParams(params);


            String text = entry.get("title") + " (" + entry.get("percent") + "%)";
            // The user's vote is matched against each option's "order" value; getUserVote must be
            // non-null, since equals is called on it.
            if (poll.getUserVote().equals(entry.get("order"))) {
                text += " (رای شما)";
            }
            item.setText(style.format(Localizer.localize(text)));
            item.setTypeface(style.typeface);
            item.setGravity(Gravity.RIGHT);
            item.setTextColor(Color.parseColor("#555555"));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            this.resultsLayout.addView(item);

            // Two weighted bars sharing a total weight of 100
            LinearLayout barContainer = new LinearLayout(this);
            barContainer.setOrientation(LinearLayout.HORIZONTAL);
            barContainer.setWeightSum(100);

            View restBar = new View(this);
            LinearLayout.LayoutParams restBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10));
            // Weights come from the option's "percent" string: "30" gives percentBar weight 30 and
            // restBar weight 70, within the sum of 100. A missing or non-numeric value makes
            // parseFloat throw.
            restBarParams.weight = 100 - Float.parseFloat(entry.get("percent"));
            restBar.setLayoutParams(restBarParams);
            restBar.setBackgroundColor(Color.parseColor("#b50000"));

            View percentBar = new View(this);
            LinearLayout.LayoutParams percentBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10));
            percentBarParams.weight = Float.parseFloat(entry.get("percent"));
            percentBar.setLayoutParams(percentBarParams);
            percentBar.setBackgroundColor(Color.parseColor("#efefef"));

            // percentBar is added first, so it comes before restBar in the row.
            barContainer.addView(percentBar);
            barContainer.addView(restBar);

            this.resultsLayout.addView(barContainer);
        }

        // Added once, after all option rows, so it sits at the bottom of the results.
        TextView totalItem = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        totalItem.setLayoutParams(params);
        totalItem.setText(style.format(Localizer.localize("تعداد کل آرا: " + poll.getTotalVotes())));
        totalItem.setTypeface(style.typeface);
        totalItem.setGravity(Gravity.CENTER);
        totalItem.setTextColor(Color.parseColor("#555555"));
        totalItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        this.resultsLayout.addView(totalItem);
    }

    /**
     * Created when the activity is constructed and holds a reference to this activity.
     */
    ActionCallback callback = new PollActionCallback(this);
}
