package com.dalvenor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Dashboard.DashboardActivity;
import com.dalvenor.app.Start.StartActivity;
import com.dalvenor.app.User.AccountActivity;
import com.dalvenor.app.User.ChangeImageActivity;
import com.dalvenor.app.User.ChangePasswordActivity;
import com.dalvenor.app.User.ForgetPasswordActivity;
import com.dalvenor.app.User.UserProfileActivity;
import com.dalvenor.app.dialog.ChoiceDialog;
import com.dalvenor.app.dialog.InputDialog;
import com.onesignal.OneSignal;
import com.dalvenor.app.User.LoginActivity;
import com.dalvenor.app.User.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.util.Collections;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends ServerTestCase for the inherited prefs and server, which the tests use to seed state and
 * to read back what the screens sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends ServerTestCase {



    /**
     * Replaces the text of the EditText with the given id on the screen; a view that is not an
     * EditText fails the cast.
     */
    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static CharSequence error(android.app.Activity screen, int field) {
        // Gives null while the field shows no error, so callers that wait on an error that arrives
        // later check for null before calling toString.
        return ((EditText) screen.findViewById(field)).getError();
    }

    @Test
    public void aNewUserRegistersAndATakenEmailIsRefused() throws Exception {
        // setup() takes the activity through create, start and resume, so its listeners are in
        // place before the click.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The form is empty here, so the name and password fields both get the required-field
        // error.
        screen.findViewById(R.id.register_button).performClick();
        assertEquals("الزامی است.", error(screen, R.id.register_name).toString());
        assertEquals("الزامی است.", error(screen, R.id.register_password).toString());

        type(screen, R.id.register_name, "علی");
        type(screen, R.id.register_email, "sara@example.com");
        type(screen, R.id.register_password, "pass22");
        screen.findViewById(R.id.register_button).performClick();
        // The email error appears only once the server's reply arrives, so the null check must
        // come first while await keeps retrying.
        assertTrue(await(() -> error(screen, R.id.register_email) != null
                && error(screen, R.id.register_email).toString().equals("این ایمیل پیش از این ثبت شده است.")));
        // A refused registration must not leave a user in the session.
        assertFalse(MainApplication.getUserSession().isLoggedIn());

        type(screen, R.id.register_email, "ali@example.com");
        screen.findViewById(R.id.register_button).performClick();
        assertTrue(await(screen::isFinishing));
        // A successful registration finishes with 104, the same code a successful login returns
        // below.
        assertEquals(104, shadowOf(screen).getResultCode());
        assertEquals("علی", MainApplication.getUserSession().getUser().getName());
        assertTrue(MainApplication.getUserSession().isLoggedIn());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        // Storing the email first checks that the login form fills its email field from this
        // preference.
        prefs.edit().putString("user_email", "sara@example.com").commit();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("sara@example.com", ((EditText) screen.findViewById(R.id.email)).getText().toString());
        // The forget-password button stays hidden until a login has failed.
        assertEquals(View.GONE, screen.findViewById(R.id.forget_pass_button).getVisibility());

        type(screen, R.id.password, "wrong");
        screen.findViewById(R.id.login_button).performClick();
        TextView message = (TextView) screen.findViewById(R.id.login_message);
        assertTrue(await(() -> message.getVisibility() == View.VISIBLE));
        assertEquals("ایمیل یا کلمه عبور نادرست است.", message.getText().toString());
        // A failed login reveals the forget-password button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.forget_pass_button).getVisibility());
        assertFalse(MainApplication.getUserSession().isLoggedIn());

        type(screen, R.id.password, "secret1");
        screen.findViewById(R.id.login_button).performClick();
        assertTrue(await(screen::isFinishing));
        assertEquals(104, shadowOf(screen).getResultCode());
        // The session now holds the server's user for this account, uid 1.
        assertEquals(1, MainApplication.getUserSession().getUser().getUid());

        screen.findViewById(R.id.register_button).performClick();
        // getNextStartedActivity consumes one started intent, so this checks the register screen
        // started from the login screen.
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theIntroMovesOnWhenALoginReturns() throws Exception {
        // With appStarted false the start screen shows its intro pager, as this test relies on.
        prefs.edit().putBoolean("appStarted", false).commit();
        StartActivity intro = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // Delivering result code 104, the code a successful login returns, moves the pager forward
        // one page: page 1 becomes 2.
        shadowOf(intro).callOnActivityResult(0, 104, new Intent());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void thePasswordChangesWhenTheOldOneIsRight() throws Exception {
        SocialTest.logIn();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.old_password, "secret1");
        type(screen, R.id.new_password, "newpass");
        type(screen, R.id.renew_password, "other");
        screen.findViewById(R.id.change_button).performClick();
        // Asserted right after the click without await, unlike the server-side refusals below, so
        // the mismatch of newpass and other is reported straight away.
        assertEquals("کلمه عبور مطابقت ندارد!", error(screen, R.id.renew_password).toString());

        type(screen, R.id.old_password, "wrong");
        type(screen, R.id.renew_password, "newpass");
        screen.findViewById(R.id.change_button).performClick();
        TextView refused = (TextView) screen.findViewById(R.id.change_password_error);
        assertTrue(await(() -> refused.getVisibility() == View.VISIBLE));
        // The request with the wrong old password is refused, and the refusal shows in
        // change_password_error rather than as a field error.
        assertEquals("کلمه عبور فعلی نادرست است.", refused.getText().toString());

        type(screen, R.id.old_password, "secret1");
        screen.findViewById(R.id.change_button).performClick();
        TextView done = (TextView) screen.findViewById(R.id.change_password_success);
        // isShown needs the view and all its ancestors to be visible, so this is stricter than the
        // visibility checks above.
        assertTrue(await(done::isShown));

        // Logging out and back in with newpass proves the server stored the new password, not only
        // that the screen reported success.
        MainApplication.getUserSession().clearUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "sara@example.com");
        type(login, R.id.password, "newpass");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(await(login::isFinishing));
    }

    private static String text(android.app.Activity screen, int id) {
        // Overload for activities; the View overload further down serves the adapter rows built
        // outside an activity.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountShowsAndEditsTheProfileAndLogsOut() throws Exception {
        SocialTest.logIn();
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen fills in after a load, so the first field is awaited and the others
        // are read straight after.
        assertTrue(await(() -> text(screen, R.id.user_email).equals("sara@example.com")));
        assertEquals("تلفن همراه: 09120000001", text(screen, R.id.user_mobile));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.email_verified).getVisibility());

        screen.findViewById(R.id.user_name).performClick();
        InputDialog name = (InputDialog) ShadowDialog.getLatestDialog();
        assertEquals("سارا رضایی", name.getInputText());
        name.setInputText("سارا");
        ((ViewGroup) name.getButtonBar()).getChildAt(0).performClick();
        assertTrue(await(() -> text(screen, R.id.user_name).equals("نام: سارا")));
        assertEquals("سارا", MainApplication.getUserSession().getUser().getName());
        // Result 106 is set once the name edit has gone through.
        assertEquals(106, shadowOf(screen).getResultCode());

        screen.findViewById(R.id.user_gender).performClick();
        ChoiceDialog gender = (ChoiceDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) gender.getLoadingContainer().getChildAt(0)).getChildAt(1)).setChecked(true);
        String chosen = gender.getSelectedValue();
        ((ViewGroup) gender.getButtonBar()).getChildAt(0).performClick();
        assertTrue(await(() -> text(screen, R.id.user_gender).equals("جنسیت: " + chosen)));

        // a fresh load reads what the server keeps
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(await(() -> text(again, R.id.user_gender).equals("جنسیت: " + chosen)));
        assertEquals("نام: سارا", text(again, R.id.user_name));

        again.findViewById(R.id.logout_button).performClick();
        assertFalse(MainApplication.getUserSession().isLoggedIn());
        // Logout starts the dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // a screen that needs a user now asks for the login
        assertFalse(MainApplication.getUserSession().checkLogin());
        // checkLogin, called without an activity, starts the login screen from the application
        // context, so the intent is read from the application's shadow.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeepLinkOpensTheEmailDialogAndAChangedEmailSendsTheUserToLogInAgain() throws Exception {
        SocialTest.logIn();
        // The deep link carries dialog=email, which makes the account screen open the email input
        // dialog by itself once loaded.
        AccountActivity screen = Robolectric.buildActivity(AccountActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dalvenor://account?dialog=email"))).setup().get();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof InputDialog));
        InputDialog email = (InputDialog) ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the current email.
        assertEquals("sara@example.com", email.getInputText());
        email.setInputText("sara.new@example.com");
        ((ViewGroup) email.getButtonBar()).getChildAt(0).performClick();
        assertTrue(await(screen::isFinishing));
        assertFalse(MainApplication.getUserSession().isLoggedIn());
        // Changing the email ends the session and starts two screens; each getNextStartedActivity
        // call consumes one intent, so both starts are checked.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAvatarPickedFromTheGalleryIsUploadedAndShowsOnTheOwnProfile() throws Exception {
        SocialTest.logIn();
        ChangeImageActivity screen = Robolectric.buildActivity(ChangeImageActivity.class).setup().get();
        screen.findViewById(R.id.select_image).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The select button starts a chooser whose EXTRA_INTENT wraps the ACTION_GET_CONTENT
        // request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Bitmap picked = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the 800 x 600 PNG bytes for this content URI, as the
        // gallery would.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // The picked image comes back as the result of the chooser intent, with the URI as the
        // result data.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.preview).getVisibility());

        screen.findViewById(R.id.upload_image).performClick();
        assertTrue(await(screen::isFinishing));
        // A successful upload finishes with result code 105.
        assertEquals(105, shadowOf(screen).getResultCode());
        // the server keeps a picture that decodes
        assertNotNull(BitmapFactory.decodeByteArray(server.avatar("1"), 0, server.avatar("1").length));

        UserProfileActivity own = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("id", "1").putExtra("title", "سارا رضایی")).setup().get();
        ListView list = (ListView) own.findViewById(R.id.news_list);
        // The same profile must show three rows for both the owner, written 1 + 1 + 1 here, and
        // for the visitor below; row 0 is the header checked next.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 1 + 1));
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("سارا رضایی", text(header, R.id.title));
        // The edit button shows on the header because the logged-in user's uid matches the profile
        // id 1.
        assertEquals(View.VISIBLE, header.findViewById(R.id.edit_button).getVisibility());
        header.findViewById(R.id.avatar).performClick();
        // Clicking the avatar opens an image screen whose "images" list begins with the avatar URL
        // built from the server root and the user id.
        assertEquals(server.root() + "api/v5/get/avatar/1",
                shadowOf(own).getNextStartedActivity().getStringArrayListExtra("images").get(0));

        MainApplication.getUserSession().clearUser();
        UserProfileActivity others = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("id", "1").putExtra("title", "سارا رضایی")).setup().get();
        ListView othersList = (ListView) others.findViewById(R.id.news_list);
        assertTrue(await(() -> othersList.getAdapter() != null && othersList.getAdapter().getCount() == 3));
        // With no user in the session, the same profile hides the edit button.
        assertEquals(View.GONE, othersList.getAdapter().getView(0, null, othersList).findViewById(R.id.edit_button).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraPhotoShowsAfterTheScreenWasRecreatedAndAnInterruptedPermissionAskIsIgnored() throws Exception {
        SocialTest.logIn();
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so a package-manager query for a camera
        // app finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        org.robolectric.android.controller.ActivityController<ChangeImageActivity> controller =
                Robolectric.buildActivity(ChangeImageActivity.class).setup();
        controller.get().findViewById(R.id.capture_image).performClick();
        // Empty permission and result arrays are what Android delivers when a permission request
        // is interrupted; the screen must still have started the capture.
        controller.get().onRequestPermissionsResult(com.dalvenor.app.Utilities.ScreenUtils.REQUEST_CAMERA_PERMISSION, new String[0], new int[0]);
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // the camera writes its photo while the screen is recreated
        for (java.io.File file : controller.get().getCacheDir().listFiles(file -> file.getName().startsWith("JPEG_")))
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        ChangeImageActivity screen = controller.recreate().get();
        // The result arrives at the recreated instance with null data, so the preview has to come
        // from the file chosen by the instance that started the capture.
        shadowOf(screen).callOnActivityResult(321, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upload_image).getVisibility());
        assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.preview)).getDrawable());
    }

    private static String text(View view, int id) {
        // Used for adapter rows, which have no activity.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theLoggedInUserIsTaggedForPushes() throws Exception {
        SocialTest.logIn();
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        OneSignal.getTags(tags -> assertEquals("1", tags.optString("id")));
        MainApplication.getUserSession().clearUser();
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        // After clearUser the same startup leaves no id tag.
        OneSignal.getTags(tags -> assertFalse(tags.has("id")));
    }

    @Test
    public void aForgottenPasswordSendsAResetLinkToAKnownEmail() throws Exception {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.email, "not-an-email");
        screen.findViewById(R.id.send_button).performClick();
        // A malformed address is refused on the form without waiting.
        assertEquals("آدرس ایمیل وارد شده معتبر نیست !", error(screen, R.id.email).toString());

        type(screen, R.id.email, "nobody@example.com");
        screen.findViewById(R.id.send_button).performClick();
        TextView refused = (TextView) screen.findViewById(R.id.change_password_error);
        // An unknown address is refused by the server, shown in the error text view.
        assertTrue(await(() -> refused.getVisibility() == View.VISIBLE));

        type(screen, R.id.email, "sara@example.com");
        screen.findViewById(R.id.send_button).performClick();
        TextView sent = (TextView) screen.findViewById(R.id.message_success);
        assertTrue(await(() -> sent.getVisibility() == View.VISIBLE));
        // Only the known address reaches the server's reset list: the malformed and unknown ones
        // add nothing.
        assertEquals(Collections.singletonList("sara@example.com"), server.resetRequests());
    }
}
