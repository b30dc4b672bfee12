package com.dalvenor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.User.ForgetPasswordActivity;
import com.dalvenor.app.User.LoginActivity;
import com.dalvenor.app.User.RegisterActivity;
import com.dalvenor.app.common.AppConfig;
import com.dalvenor.server.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private NewsServer server;
    private SharedPreferences prefs;

    @Before
    public void pointAtServer() throws Exception {
        server = NewsServer.start(0);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS, 0);
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root()).putBoolean("appStarted", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static CharSequence error(android.app.Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError();
    }

    @Test
    public void aNewUserRegistersAndATakenEmailIsRefused() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.findViewById(R.id.register_button).performClick();
        assertEquals("الزامی است.", error(screen, R.id.register_name).toString());
        assertEquals("الزامی است.", error(screen, R.id.register_password).toString());

        type(screen, R.id.register_name, "علی");
        type(screen, R.id.register_email, "sara@example.com");
        type(screen, R.id.register_password, "pass22");
        screen.findViewById(R.id.register_button).performClick();
        assertTrue(await(() -> error(screen, R.id.register_email) != null
                && error(screen, R.id.register_email).toString().equals("این ایمیل پیش از این ثبت شده است.")));
        assertFalse(MainApplication.getUserSession().isLoggedIn());

        type(screen, R.id.register_email, "ali@example.com");
        screen.findViewById(R.id.register_button).performClick();
        assertTrue(await(screen::isFinishing));
        assertEquals(104, shadowOf(screen).getResultCode());
        assertEquals("علی", MainApplication.getUserSession().getUser().getName());
        assertTrue(MainApplication.getUserSession().isLoggedIn());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        prefs.edit().putString("user_email", "sara@example.com").commit();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("sara@example.com", ((EditText) screen.findViewById(R.id.email)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.forget_pass_button).getVisibility());

        type(screen, R.id.password, "wrong");
        screen.findViewById(R.id.login_button).performClick();
        TextView message = (TextView) screen.findViewById(R.id.login_message);
        assertTrue(await(() -> message.getVisibility() == View.VISIBLE));
        assertEquals("ایمیل یا کلمه عبور نادرست است.", message.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.forget_pass_button).getVisibility());
        assertFalse(MainApplication.getUserSession().isLoggedIn());

        type(screen, R.id.password, "secret1");
        screen.findViewById(R.id.login_button).performClick();
        assertTrue(await(screen::isFinishing));
        assertEquals(104, shadowOf(screen).getResultCode());
        assertEquals(1, MainApplication.getUserSession().getUser().getUid());

        screen.findViewById(R.id.register_button).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForgottenPasswordSendsAResetLinkToAKnownEmail() throws Exception {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.email, "not-an-email");
        screen.findViewById(R.id.send_button).performClick();
        assertEquals("آدرس ایمیل وارد شده معتبر نیست !", error(screen, R.id.email).toString());

        type(screen, R.id.email, "nobody@example.com");
        screen.findViewById(R.id.send_button).performClick();
        TextView refused = (TextView) screen.findViewById(R.id.change_password_error);
        assertTrue(await(() -> refused.getVisibility() == View.VISIBLE));

        type(screen, R.id.email, "sara@example.com");
        screen.findViewById(R.id.send_button).performClick();
        TextView sent = (TextView) screen.findViewById(R.id.message_success);
        assertTrue(await(() -> sent.getVisibility() == View.VISIBLE));
        assertEquals(Collections.singletonList("sara@example.com"), server.resetRequests());
    }
}
