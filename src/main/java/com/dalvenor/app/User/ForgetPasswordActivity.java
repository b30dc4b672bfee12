/*
 * Dialog-sized screen that asks for an email address and posts it to request a password reset. The
 * send click validates the address, stores it in the shared params map and calls sendResetRequest.
 * The retry listener calls the same method, so a retry resends the stored address. The reply's
 * status and message choose between showing the success text alone or bringing the form back with
 * the server's error message.
 */
package com.dalvenor.app.User;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.R;
import com.dalvenor.app.base.BaseActivity2;
import com.dalvenor.app.ui.LoadingHelper;
import com.dalvenor.app.Utilities.ScreenUtils;

import java.util.HashMap;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity2 {
	
	private EditText email;
	private TextView sendButton;
	private TextView successText;
	private TextView errorText;
	private LinearLayout container;
	private LinearLayout contentWrapper;
	private HashMap<String, String> params;
	private LoadingHelper.RetryListener retryListener = new LoadingHelper.RetryListener() {
		@Override
		public void onRetry() {
			sendResetRequest();
		}
	};
	final String title = "فراموشی رمزعبور";
	Tracker tracker;
	
	private void sendResetRequest() {
		// onStart hides the form behind a loading overlay with retry. A connection failure keeps
		// the form hidden and offers retry. A reply needs both "status" and "message" keys, or the
		// JSONException is only logged.
		apiClient.post("user/forget_password", params, new JsonHttpResponseHandler(){
			public void onStart() {
				LoadingHelper.showLoadingWithRetry(container, LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server), retryListener);
				contentWrapper.setVisibility(View.GONE);
			}
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
            	LoadingHelper.showErrorWithRetry(container, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), retryListener);
            }
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				LoadingHelper.hideLoading(container);
				try {
					String status = res.getString("status");
					String message = res.getString("message");
					if(status.equals("success")) {
						successText.setText(message);
						successText.setVisibility(View.VISIBLE);
					}
					else {
						contentWrapper.setVisibility(View.VISIBLE);
						errorText.setText(message);
						errorText.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) { e.printStackTrace(); }
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		tracker = ((MainApplication) getApplication()).getTracker();
        tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_password);
		// Window width is 6/7 of the screen in integer math; for example, 1080 gives 925.
		getWindow().setLayout(ScreenUtils.getScreenWidth(this) * 6/7, LayoutParams.WRAP_CONTENT);
		
		params = new HashMap<String, String>();
		
		container = (LinearLayout)findViewById(R.id.container);
		contentWrapper = (LinearLayout)findViewById(R.id.content_wrapper);
		errorText = (TextView)findViewById(R.id.change_password_error);	
		successText = (TextView)findViewById(R.id.message_success);
		email = (EditText)findViewById(R.id.email);
		sendButton = (TextView)findViewById(R.id.send_button);
		sendButton.setText(fontHelper.applyFont("ارسال لینک تغییر"));
		
		email.setTypeface(fontHelper.typeface);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	
    	    	String mail = email.getText().toString();
    	    	
    	    	Boolean error = false;
    	    	// The else-if means the format check runs only on non-empty input, so a blank
    	    	// field shows just the required message.
    	    	if(mail.equals("")){
        	    		email.setError("الزامی است.");
        	    		error = true;
    	    	}
    	    	else if(!ScreenUtils.isValidEmail(mail)) {
	    	    		email.setError("آدرس ایمیل وارد شده معتبر نیست !");
	    	    		error = true;
	    	    }
    	    	
    	    	if(!error) {
    	    		// Replaces any earlier address under the same key, so a later retry sends this
    	    		// value.
    	    		params.put("email", mail);
    	    		sendResetRequest();
    	    	}
    	    }
    	});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume sends another screen view, on top of the one from onCreate at first launch.
		tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
