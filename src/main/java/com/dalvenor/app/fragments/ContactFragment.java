/*
 * Builds a contact form, prefills name and email from the logged-in session or from values saved
 * earlier in shared preferences, and posts the fields through Api on submit. onCreateView must run
 * before sendFeedback, because sendFeedback reads the views and the api, common and settings
 * objects set there. A valid submit shows a loading overlay on the inflated root. On success it
 * shows a confirmation crouton and calls finish to leave through MainActivity.
 */
package com.dalvenor.app.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvenor.app.R;
import com.dalvenor.app.common.Common;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.skeleton.BaseFragment;
import com.dalvenor.app.user.SessionManager;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

public class ContactFragment extends BaseFragment {

	/**
	 * Root of the inflated layout, kept because the request handler's overlay calls in
	 * sendFeedback need it.
	 */
	View inflate;
	Api api;
	Common common;
	SessionManager sessionManager;
	/**
	 * Read only when a session exists, by the keys "name" and "email".
	 */
	HashMap<String, String> currentUser;
	/**
	 * Holds the name, email and telephone remembered by sendFeedback, so later visits can refill
	 * the form.
	 */
	SharedPreferences settings;
	TextView TextViewTitle, pageTitle;
	EditText EditTextName, EditTextFeedbackBody, EditTextEmail, EditTextTel;
	Spinner SpinnerFeedbackType;
	/**
	 * Spinner labels; the request sends the selected index, not the label text.
	 */
	String[] items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflate = inflater.inflate(R.layout.contact_form, container, false);

		this.api = new Api(getActivity());
		this.common = new Common(getActivity());
		this.sessionManager = new SessionManager(getActivity());
		this.currentUser = this.sessionManager.getCurrentUser();
		this.settings = common.getSharedPreferences();

		// Initialize UI
		TextViewTitle = (TextView) inflate
				.findViewById(R.id.TextViewTitle);
		EditTextName = (EditText) inflate
				.findViewById(R.id.EditTextName);
		EditTextFeedbackBody = (EditText) inflate
				.findViewById(R.id.EditTextFeedbackBody);
		EditTextEmail = (EditText) inflate
				.findViewById(R.id.EditTextEmail);
		EditTextTel = (EditText) inflate.findViewById(R.id.EditTextTel);
		Button ButtonSendFeedback = (Button) inflate
				.findViewById(R.id.ButtonSendFeedback);

		SpinnerFeedbackType = (Spinner) inflate
				.findViewById(R.id.SpinnerFeedbackType);

		final Typeface faceYekan = Utilities
				.getFont(this.getActivity(), "yekan");
		TextViewTitle.setText("برای ارتباط با ما از فرم زیر استفاده کنید یا مستقیما با ایمیل ما تماس بگیرید : \n info@sample.example");

		EditTextName.setHint("نام شما (الزامی)");
		
		// A session's name takes priority. Otherwise the name last saved by sendFeedback is used,
		// and an empty saved value leaves the field blank so the hint shows.
		if (sessionManager.isLoggedIn()) {
			EditTextName.setText(currentUser.get("name"));
		} else {
			String user_name = settings.getString("user_name", "");
			if (!user_name.equals("")) {
				EditTextName.setText(user_name);
			}
		}

		EditTextFeedbackBody.setHint("پیغام (الزامی)");
		EditTextEmail.setHint("ایمیل شما (الزامی)");

		if (sessionManager.isLoggedIn()) {
			EditTextEmail.setText(currentUser.get("email"));
		} else {
			String user_email = settings.getString("user_email", "");
			if (!user_email.equals("")) {
				EditTextEmail.setText(user_email);
			}
		}
		EditTextTel.setHint("شماره تماس");
		// Telephone has no session source, so only the saved value is tried.
		String user_tel = settings.getString("user_tel", "");
		if (!user_tel.equals("")) {
			EditTextTel.setText(user_tel);
		}
		

		ButtonSendFeedback.setTypeface(faceYekan);
		ButtonSendFeedback.setText("ارسال");
		ButtonSendFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});

		// Feedback types
		items = new String[] { "گزارش خطا", "ارائه پیشنهاد", "سفارش تبلیغ",
				"سفارش نرم افزار", "درخواست درج مطالب سایت شما" };

		// getView styles the closed spinner and getDropDownView styles each row of the open list;
		// both casts assume spinner_item's root is a TextView.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.getActivity(), R.layout.spinner_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((TextView) v).setTypeface(faceYekan);
				return v;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				((TextView) v).setTypeface(faceYekan);
				return v;
			}
		};

		SpinnerFeedbackType.setAdapter(adapter);

		return inflate;
	}

	/**
	 * Checks every required field before deciding, so all empty fields get an error mark at once.
	 * A non-empty name, email or tel is saved to preferences even when another field fails, so it
	 * refills the form next time.
	 */
	public void sendFeedback() {

		Boolean error = false;
		String name = EditTextName.getText().toString();
		String email = EditTextEmail.getText().toString();
		String tel = EditTextTel.getText().toString();
		String feedback = EditTextFeedbackBody.getText().toString();


		// Validate form
		if (name.equals("")) {
			EditTextName.setError("الزامی است.");
			error = true;
		}else{
			settings.edit().putString("user_name", name).commit();
		}

		if (email.equals("")) {
			EditTextEmail.setError("الزامی است.");
			error = true;
		}else{
			settings.edit().putString("user_email", email).commit();
		}

		if (feedback.equals("")) {
			EditTextFeedbackBody.setError("الزامی است.");
			error = true;
		}
		
		if(!tel.equals("")){
			settings.edit().putString("user_tel", tel).commit();
		}
		
		if (!error) {

			// Type is the spinner position as text; for example, choosing the second entry sends
			// "1".
			Map<String, String> params = new HashMap<String, String>();

			params.put("name", EditTextName.getText().toString());
			params.put("email", EditTextEmail.getText().toString());
			params.put("tel", EditTextTel.getText().toString());
			params.put("type",
					String.valueOf(SpinnerFeedbackType.getSelectedItemPosition()));
			params.put("message", EditTextFeedbackBody.getText()
					.toString());

			String url = this.api.getAbsoluteUrl("post/form/contact");

			this.api.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					api.cancelRequests();
					// Shows the overlay on this form's root with the sending message; both
					// onSuccess and onFailure remove it.
					common.showPageLoading(inflate, getString(R.string.sending_contact));
				}

				@Override
				public void onSuccess(String response) {
					common.hidePageLoading(inflate);
					// the user may have left the form while it was sent
					if (getActivity() == null) return;
					Crouton.makeText(getActivity(),
							"پیغام شما ارسال شد، در صورت نیاز با شما تماس گرفته خواهد شد.",
							Style.CONFIRM).show();
					finish();
				}

				@Override
				public void onFailure(Throwable error,
									   String content) {
					// Failure only removes the overlay, so the typed text stays in the form for
					// another try.
					common.hidePageLoading(inflate);
				}
			});
		}

	}
	
	/**
	 * Same exit as after a successful send; requires the fragment to be attached to a
	 * MainActivity.
	 */
	public void finish() {

		MainActivity activity = (MainActivity) getActivity();

		activity.backInStack();
	}
}
