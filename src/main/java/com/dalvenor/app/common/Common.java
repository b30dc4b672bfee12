/*
 * Shared helper that each screen builds around its Activity to keep app state in the "dalvenor"
 * SharedPreferences and to drive common UI. On launch, checkFirstRunTime decides between first
 * run, upgrade and normal start; the first two paths seed topics and the dashboard from bundled
 * XML through initialApp. The loading and error methods toggle visibility on fixed view ids, so
 * the root view passed in must contain those ids. Night mode, fullscreen, dashboard type and font
 * size are stored as preference flags, with a toggle that applies the change and then saves it.
 * The badge is static, so every instance shares one.
 */
package com.dalvenor.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenor.app.NewsList.NewsListTermActivity;
import com.dalvenor.app.R;
import com.dalvenor.app.database.DashboardHandler;
import com.dalvenor.app.database.DatabaseHandler;
import com.dalvenor.app.election.ElectionFragment;
import com.dalvenor.app.main.MainActivity;
import com.dalvenor.app.news_list.NewsListFragment;
import com.dalvenor.app.utilities.Api;
import com.dalvenor.app.utilities.Utilities;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Every method reads and writes the same preference file through getSharedPreferences, so keys
 * such as "night_mode" or "fontSize" must match across calls.
 */
public class Common {
	Context mContext;
	Activity activity;
	DatabaseHandler databaseHandler;
	private static final String PREF_TAG = "dalvenor";
	/**
	 * Static so the view registered by setBadge on one instance is reached by the badge methods on
	 * any other; those methods need setBadge to have run first.
	 */
	public static BadgeView badge;
	public static BadgeView messagesBadgeView;
	public static int RUN_TIME_FIRST = 1;
	public static int RUN_TIME_UPGRADE = 2;
	/**
	 * Set to true by checkFirstRunTime on a first run or an upgrade, and never reset here.
	 */
	public static boolean FIRST_RUN_TIME_OR_UPGRADE = false;

	public Common(Context context) {
		this.mContext = context;
		// The context must be an Activity; the cast throws otherwise, even for callers that only
		// need preferences or toasts.
		this.activity = (Activity) context;
		this.databaseHandler = new DatabaseHandler(this.mContext);
	}

	public SharedPreferences getSharedPreferences() {
		return mContext.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
	}

	public void goToPage(Context context, HashMap<String, String> item) {
		// Outside MainActivity a separate term screen opens with the item's id and title; inside
		// it the id "election" selects the election fragment and any other id a news list for that
		// id. The item must have an "id" entry when the context is a MainActivity.
		if (!(context instanceof MainActivity)) {
			context.startActivity(new Intent(context, NewsListTermActivity.class).putExtra("id", item.get("id")).putExtra("title", item.get("title")));
		} else if (item.get("id").equals("election")) {
			MainActivity mainActivity = (MainActivity) context;
			mainActivity.switchContent(new ElectionFragment(), item.get("title"));
		} else {
			MainActivity mainActivity = (MainActivity) context;
			mainActivity.switchToNews(new NewsListFragment(item.get("id")), item.get("title"));
		}
	}

	public void shortMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	public void longMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * mark as read
	 */
	public void read(String nid) {
		this.databaseHandler.read(nid);
	}

	/**
	 * Returns RUN_TIME_FIRST (1), RUN_TIME_UPGRADE (2) or 0 for a normal start. The stored version
	 * is read before either branch writes a new one, so the upgrade check compares against the
	 * previous run.
	 */
	public int checkFirstRunTime() {
		int res = 0;
		int newVersionCode = Utilities.getAppVersionCode(mContext);
		int oldVersionCode = this.getSharedPreferences().getInt("appVersionCode", 0);
		if (getSharedPreferences().getBoolean("isFirstRun", true)) {
			// First run goes here
			getUUID();
			initialApp();
			getSharedPreferences().edit().putBoolean("isFirstRun", false).commit();
			getSharedPreferences().edit().putInt("appVersionCode", newVersionCode).commit();
			FIRST_RUN_TIME_OR_UPGRADE = true;
			res = RUN_TIME_FIRST;
		} else {
			boolean isUpgrade = checkUpgrade(newVersionCode, oldVersionCode);
			if (isUpgrade) {
				FIRST_RUN_TIME_OR_UPGRADE = true;
				res = RUN_TIME_UPGRADE;
			} else {
				// clean  double_tap_toast_count
				SharedPreferences s = mContext.getSharedPreferences("WebViewSettings", Context.MODE_PRIVATE);
				int count = s.getInt("double_tap_toast_count", 1);
				if (count > 0) {
					s.edit().putInt("double_tap_toast_count", 0).commit() ;
				}
			}
		}
		return res;
	}

	/**
	 * Only a higher version code counts as an upgrade. Example: old 8, new 12 reseeds defaults
	 * because 8 is below 10, stores 12 and returns true; old 12, new 12 writes nothing and returns
	 * false.
	 */
	public boolean checkUpgrade(int newVersionCode, int oldVersionCode) {
		boolean result = false;
		if (oldVersionCode < newVersionCode) {
			if (oldVersionCode < 10) {
				initialApp();
			}
			getSharedPreferences().edit().putInt("appVersionCode", newVersionCode).commit();
			result = true;
		}

		return result;
	}

	/**
	 * Reads each bundled "__def__" XML for the four topic kinds, parses it with NewsParser and
	 * saves it under that kind, then seeds the dashboard grid the same way.
	 */
	public void initialApp() {
		DashboardHandler dbh = new DashboardHandler(mContext);
		String[] topics = new String[] { "category", "province", "special", "source" };
		for (String topic : topics) {
			String topicXml = Utilities.readLocalXml(mContext, "__def__" + topic);
			ArrayList<HashMap<String, String>> topicItems = NewsParser.topicListXmlToArray(topicXml);
			dbh.saveTopics(topic, topicItems);
		}
		// dashboard
		String dashboard = Utilities.readLocalXml(mContext, "__def__dashboard");
		ArrayList<HashMap<String, String>> gridItems = NewsParser.newsListXmlToArray(dashboard);
		dbh.initialDashboard(gridItems);

	}

	/**
	 * An empty stored string counts as no UUID; a random one is then created and committed, so
	 * later calls return the same value.
	 */
	public String getUUID() {
		SharedPreferences pref = getSharedPreferences();
		String mUUID = pref.getString("uuid", "");
		if (mUUID.length() > 0) {
			return mUUID;
		} else {
			mUUID = UUID.randomUUID().toString();
			SharedPreferences.Editor sharedPreferencesEditor = pref.edit();
			sharedPreferencesEditor.putString("uuid", mUUID);
			// Commit changes to shared preferences
			sharedPreferencesEditor.commit();
			return mUUID;
		}
	}

	public void showPageLoading(View rootView) {
		showPageLoading(rootView, mContext.getString(R.string.loading_data), null);
	}

	public void showPageLoading(View rootView, View.OnClickListener tryAgain) {
		showPageLoading(rootView, mContext.getString(R.string.loading_data), tryAgain);
	}

	public void showPageLoading(View rootView, String message) {
		showPageLoading(rootView, message, null);
	}

	/**
	 * All the other overloads end here. Without a connection it shows the error block with the
	 * enable-data and enable-wireless hints and hides the spinner text; the retry button appears
	 * only when a listener is given. With a connection it hides the error block and spins the
	 * loading icon beside the message.
	 */
	public void showPageLoading(View rootView, String message, View.OnClickListener tryAgain) {
		LinearLayout loadingWrapper = (LinearLayout) rootView.findViewById(R.id.loading_wrapper);
		LinearLayout loadingMessageWrapper = (LinearLayout) rootView.findViewById(R.id.loading_message_wrapper);
		loadingWrapper.setVisibility(View.VISIBLE);

		if (!Utilities.connectionAvailable(mContext)) {
			LinearLayout errorWrapper = (LinearLayout) rootView.findViewById(R.id.error_occurred);
			rootView.findViewById(R.id.enable_data).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.enable_wireless).setVisibility(View.VISIBLE);
			errorWrapper.setVisibility(View.VISIBLE);
			Button tryAgainButton = (Button) rootView.findViewById(R.id.try_again);

			if (tryAgain != null) {
				tryAgainButton.setVisibility(View.VISIBLE);
				tryAgainButton.setOnClickListener(tryAgain);
			} else {
				tryAgainButton.setVisibility(View.GONE);
			}
			loadingMessageWrapper.setVisibility(View.GONE);
		} else {
			loadingMessageWrapper.setVisibility(View.VISIBLE);
			LinearLayout errorWrapper = (LinearLayout) rootView.findViewById(R.id.error_occurred);
			errorWrapper.setVisibility(View.GONE);
			ImageView loadingImage = (ImageView) rootView.findViewById(R.id.loading_icon);
			TextView loadingText = (TextView) rootView.findViewById(R.id.loading_text);
			loadingText.setText(message);
			Animation anim = AnimationUtils.loadAnimation(loadingImage.getContext(), R.anim.rotate);
			loadingImage.startAnimation(anim);
		}
	}

	public void showPageErrorWithTry(View rootView, View.OnClickListener tryAgain) {
		this.showPageErrorWithTry(rootView, mContext.getString(R.string.connection_error_occurred), tryAgain);
	}
	
	/**
	 * Unlike the offline branch of showPageLoading, this hides the enable-data and enable-wireless
	 * hints and shows only the message, plus a retry button when a listener is given.
	 */
	public void showPageErrorWithTry(View rootView, String message,View.OnClickListener tryAgain) {
		LinearLayout loadingWrapper = (LinearLayout) rootView.findViewById(R.id.loading_wrapper);
		loadingWrapper.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.enable_data).setVisibility(View.GONE);
		rootView.findViewById(R.id.enable_wireless).setVisibility(View.GONE);

		Button tryAgainButton = (Button) rootView.findViewById(R.id.try_again);
		LinearLayout errorWrapper = (LinearLayout) rootView.findViewById(R.id.error_occurred);
		errorWrapper.setVisibility(View.VISIBLE);
		TextView loadingText = (TextView) rootView.findViewById(R.id.error_text);
		loadingText.setText(message);

		if (tryAgain != null) {
			tryAgainButton.setVisibility(View.VISIBLE);
			tryAgainButton.setOnClickListener(tryAgain);
		} else {
			tryAgainButton.setVisibility(View.GONE);
		}
		LinearLayout loadingMessageWrapper = (LinearLayout) rootView.findViewById(R.id.loading_message_wrapper);
		loadingMessageWrapper.setVisibility(View.GONE);
	}

	public void hidePageLoading(View rootView) {
		LinearLayout loadingWrapper = (LinearLayout) rootView.findViewById(R.id.loading_wrapper);
		loadingWrapper.setVisibility(View.GONE);
	}

	public void showPageMessage(View rootView, String message) {
		TextView newsListMessage = (TextView) rootView.findViewById(R.id.page_message);
		newsListMessage.setVisibility(View.VISIBLE);
		// The message passes through Utilities.reshape and is set in the "yekan" font.
		newsListMessage.setText(Utilities.reshape(message));
		newsListMessage.setTypeface(Utilities.getFont(rootView.getContext(), "yekan"));
	}

	public boolean isInNightMode() {
		return getSharedPreferences().getBoolean("night_mode", false);
	}

	/**
	 * Applies the opposite mode first and then saves the new flag, so the flag always records the
	 * mode last applied.
	 */
	public void toggleNightMode() {
		if (isInNightMode()) {
			disableNightMode();
			getSharedPreferences().edit().putBoolean("night_mode", false).commit();
		} else {
			enableNightMode();
			getSharedPreferences().edit().putBoolean("night_mode", true).commit();
		}
	}

	public void enableNightMode() {
		// Requires the current activity to contain R.id.main_page_layout.
		LinearLayout mainPageLayout = (LinearLayout) activity.findViewById(R.id.main_page_layout);
		mainPageLayout.setBackgroundColor(Color.parseColor("#000000"));
		activity.setTheme(R.style.Dalvenor_Night);
	}

	public void disableNightMode() {
		LinearLayout mainPageLayout = (LinearLayout) activity.findViewById(R.id.main_page_layout);
		mainPageLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		activity.setTheme(R.style.Dalvenor);
	}

	public boolean isInFullscreenMode() {
		return getSharedPreferences().getBoolean("fullscreen_mode", false);
	}

	public void toggleFullscreen() {
		if (isInFullscreenMode()) {
			disableFullscreen();
			getSharedPreferences().edit().putBoolean("fullscreen_mode", false).commit();
		} else {
			enableFullscreen();
			getSharedPreferences().edit().putBoolean("fullscreen_mode", true).commit();
		}
	}

	public void enableFullscreen() {
		// Sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN; disableFullscreen does the
		// reverse so the two flags never stay set together.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	public void disableFullscreen() {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void fadeOut(View view) {
		if (view != null) {
			// FadeOut
			Animation mAnimation = new AlphaAnimation(1, 0);
			mAnimation.setInterpolator(new AccelerateInterpolator());
			mAnimation.setDuration(200);
			view.startAnimation(mAnimation);
			view.setVisibility(View.GONE);
		}
	}

	public void fadeIn(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			// FadeIn
			Animation mAnimation = new AlphaAnimation(0, 1);
			mAnimation.setInterpolator(new AccelerateInterpolator());
			mAnimation.setDuration(200);
			view.startAnimation(mAnimation);
		}
	}

	public void setBadge(BadgeView badgeView) {
		badge = badgeView;
	}

	public BadgeView getBadge() {
		return badge;
	}

	public void resetBadge() {
		badge.setText("0");
	}

	/**
	 * The badge is shown only when it is hidden and the count is nonzero, so an increment of 0
	 * leaves a hidden badge hidden.
	 */
	public void badgeIncrement(int count) {
		if ((!badge.isShown()) && (count != 0)) {
			badge.show();
		}
		badge.increment(count);

	}

	public void badgeDecrement(int i) {
		badge.decrement(i);
	}

	public void checkForAsyncOperation() {
		// The Handler binds to the calling thread's looper, so this must run on a thread that has
		// one; the four Api checks run 7000 ms later, in this order.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Api api = new Api(mContext);
				api.checkNewVersionIfNeeded();
				api.updateListIfNeeded();
				api.showMessageIfNeeded();
				api.checkNewMessageIfNeeded();
			}
		}, 7 * 1000);
	}

	/**
	 * True only when a stored "latestVersion" is above the installed code and "forceToUpgrade" is
	 * set; with neither stored, the default 0 gives false.
	 */
	public boolean newVersionAvailableforceToUpgrade() {
		SharedPreferences prefs = this.getSharedPreferences();
		int latestVersion = prefs.getInt("latestVersion", 0);
		return ((latestVersion > Utilities.getAppVersionCode(mContext)) && (prefs.getBoolean("forceToUpgrade", false)));
	}

	public void createDashboardPager() {
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.createDashboardPager();
		}

	}

	public void checkReshape() {
		if (getSharedPreferences().getBoolean("reshape", false)) {
			Utilities.setReshape(true);
		}
	}

	public int getDashboardType() {
		return getSharedPreferences().getInt("dashboard_type", 2);
	}

	/**
	 * Flips between 1 and 2; any other stored value also becomes 2, the default.
	 */
	public void dashboardTypeToggle() {
		if (this.getDashboardType() == 2) {
			getSharedPreferences().edit().putInt("dashboard_type", 1).commit();
		} else {
			getSharedPreferences().edit().putInt("dashboard_type", 2).commit();
		}
	}

	public boolean isInTablet() {
		return activity.getString(R.string.screen_type).equals("tablet");
	}

	/**
	 * The stored size runs 1 to 5 while the dialog list is 0 to 4, hence selected - 1 and item +
	 * 1; the default 3 checks the middle item.
	 */
	public void changeFontSizeDialog() {
		final CharSequence[] items = { "خیلی کوچک", "کوچک", "معمولی", "بزرگ", "خیلی بزرگ" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("اندازه فونت را انتخاب کنید");
		int selected = getSharedPreferences().getInt("fontSize", 3);
		builder.setSingleChoiceItems(items, selected - 1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				getSharedPreferences().edit().putInt("fontSize", item + 1).commit();
				if (activity instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) activity;
					if (isInTablet()) {
						mainActivity.clearNewsDetail();
					}
					// Redraws the open news detail at its current position so the new size shows
					// at once; on tablets the old detail is cleared first.
					mainActivity.switchToNewsDetail(mainActivity.newsDetailListData, mainActivity.newsDetailPosition);
				}
				dialog.dismiss();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The stored size picks an offset added to the resource base size. Example: with a base of 1.0
	 * and size 4, the result is 1.1; a size outside 1 to 5 adds 0.
	 */
	public double getFontSize() {
		String baseSize = mContext.getString(R.string.news_detail_size);
		int selectedSize = getSharedPreferences().getInt("fontSize", 3);
		double selectedFontSize = 0;
		switch (selectedSize) {
		case 1:
			selectedFontSize = -0.3;
			break;
		case 2:
			selectedFontSize = -0.1;
			break;
		case 3:
			selectedFontSize = 0;
			break;
		case 4:
			selectedFontSize = 0.1;
			break;
		case 5:
			selectedFontSize = 0.3;
			break;
		default:
			break;
		}
		return Double.parseDouble(baseSize) + selectedFontSize;
	}

	public String getLineHeight() {
		return mContext.getString(R.string.news_detail_lineheight);
	}
	
	public void clearCache(Context context) {

		long lastClearCacheCheck = getSharedPreferences().getLong("lastClearCache", 0);
		// The interval is 3*24*60*60 = 259200, three days if Utilities.time() counts seconds; the
		// same clock is stored after clearing, so the units always match.
		if (lastClearCacheCheck + (3 * 24 * 60 * 60) < Utilities.time()) {
			File dir = new File(Environment.getExternalStorageDirectory() + "/dalvenor/cache");
			Utilities.DeleteRecursive(dir);
			// The "images" preference file is wiped together with the cache folder, so no stored
			// entries outlive the deleted files.
			SharedPreferences settings = context.getSharedPreferences("images", Context.MODE_PRIVATE);
			settings.edit().clear().commit();
			getSharedPreferences().edit().putLong("lastClearCache", Utilities.time()).commit();
		}
	}

}
