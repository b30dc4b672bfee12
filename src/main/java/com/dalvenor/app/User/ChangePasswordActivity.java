/*
 * Dialog-sized screen for changing the password: three masked fields, a show-password toggle, and
 * a button that validates locally before posting. A valid click puts the old and new passwords
 * into the shared params map and calls sendChangePassword. The retry listener calls the same
 * method, so a retry resends whatever params holds. The JSON reply's status and message decide
 * whether the success text shows alone or the form returns with the server's error text.
 */
package com.dalvenor.app.User;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class ChangePasswordActivity extends BaseActivity2 {
	
	private EditText oldPassword; 
	private EditText newPassword;
	private EditText renewPassword;
	private TextView errorText;
	private TextView successText;
	private LinearLayout container;
	private LinearLayout contentWrapper;
	/**
	 * Filled only by the change click before sending, and read by every send including retries;
	 * later clicks overwrite the same two keys.
	 */
	private HashMap<String, String> params;
	private LoadingHelper.RetryListener retryListener = new LoadingHelper.RetryListener() {
		@Override
		public void onRetry() {
			sendChangePassword();
		}
	};
	final String title = "تغییر رمزعبور";
	Tracker tracker;
	
	private void sendChangePassword() {
		// onStart swaps the form for a full loading overlay that already offers retry.
		apiClient.post("user/change_password", params, new JsonHttpResponseHandler(){
			public void onStart() {
				LoadingHelper.showLoadingWithRetry(container, LoadingHelper.STYLE_FULL, getString(R.string.connecting_to_server), retryListener);
				contentWrapper.setVisibility(View.GONE);
			}
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
            	// A connection failure keeps the form hidden and offers a retry that resends the
            	// same params.
            	LoadingHelper.showErrorWithRetry(container, LoadingHelper.STYLE_FULL, getString(R.string.loading_connection_failed_with_retry), retryListener);
            }
			// The reply must carry both "status" and "message"; if either is missing the
			// JSONException is only logged and neither text is shown.
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				LoadingHelper.hideLoading(container);
				try {
					String status = res.getString("status");
					String message = res.getString("message");
					// On success the form stays hidden so only the server's message remains; any
					// other status brings the form back with that message as the error.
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
		// requestWindowFeature must run before content is added, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_password);
		// The window takes 6/7 of the screen width with integer math left to right; for example, a
		// width of 1080 gives 6480 / 7 = 925.
		getWindow().setLayout(ScreenUtils.getScreenWidth(this) * 6/7, LayoutParams.WRAP_CONTENT);
		
		params = new HashMap<String, String>();
		
		container = (LinearLayout)findViewById(R.id.container);
		contentWrapper = (LinearLayout)findViewById(R.id.content_wrapper);
		errorText = (TextView)findViewById(R.id.change_password_error);	
		successText = (TextView)findViewById(R.id.change_password_success);
		CheckBox showPassword = (CheckBox)findViewById(R.id.show_password);
		oldPassword = (EditText)findViewById(R.id.old_password);
		newPassword = (EditText)findViewById(R.id.new_password);
		renewPassword = (EditText)findViewById(R.id.renew_password);
		TextView changeButton = (TextView)findViewById(R.id.change_button);
		
		oldPassword.setTypeface(fontHelper.typeface);
		newPassword.setTypeface(fontHelper.typeface);
		renewPassword.setTypeface(fontHelper.typeface);
		
		oldPassword.setHint(fontHelper.applyFont("کلمه عبور فعلی"));
		newPassword.setHint(fontHelper.applyFont("کلمه عبور جدید"));
		renewPassword.setHint(fontHelper.applyFont("تکرار کلمه عبور جدید"));
		
		oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		renewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    	    public void onCheckedChanged(CompoundButton buttonView, boolean checked) { 
    	    	// setInputType can switch a password field to a monospace face, so the custom
    	    	// typeface is set again after each change in both branches.
    	    	if(checked) {
    	    		oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    oldPassword.setTypeface(fontHelper.typeface);
    	    		newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPassword.setTypeface(fontHelper.typeface);
    	    		renewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    renewPassword.setTypeface(fontHelper.typeface);
    	    	}
    	    	else {
    	    		oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPassword.setTypeface(fontHelper.typeface);
    	    		newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPassword.setTypeface(fontHelper.typeface);
    	    		renewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    renewPassword.setTypeface(fontHelper.typeface);
    	    	}
    	    }
    	});
		
		changeButton.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	
    	    	String oldPass = oldPassword.getText().toString();
    	    	String newPass = newPassword.getText().toString();
    	    	String renewPass = renewPassword.getText().toString();
    	    	
    	    	// Every check runs, so all bad fields are flagged at once. The mismatch check
    	    	// comes last and can overwrite the "required" error; for example, a new password
    	    	// "abc" with an empty confirmation ends showing the mismatch message.
    	    	Boolean error = false;
    	    	if(oldPass.equals("")){
    	    		oldPassword.setError("الزامی است.");
    	    		error = true;
    	    	}
    	    	if(newPass.equals("")){
    	    		newPassword.setError("الزامی است.");
    	    		error = true;
    	    	}
    	    	if(renewPass.equals("")){
    	    		renewPassword.setError("الزامی است.");
    	    		error = true;
    	    	}
    	    	if(!renewPass.equals(newPass)){
    	    		renewPassword.setError("کلمه عبور مطابقت ندارد!");
    	    		error = true;
    	    	}
    	    	if(!error) {
    	    		// Only the old and new values are sent; the confirmation is checked locally
    	    		// and never posted.
    	    		params.put("old_password", oldPass);
    	    		params.put("new_password", newPass);
    	    		sendChangePassword();
    	    	}
    	    }
    	});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName(title);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
}
