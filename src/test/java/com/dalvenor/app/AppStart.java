package com.dalvenor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.app.common.AppConfig;
import com.dalvenor.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, with Robolectric as its host: starts the replacement server
 * (stubs/server), points the app at it, opens the launcher screen, or the one that -Dscreen
 * names under com.dalvenor.app (and the screen it
 * hands over to), prints the texts it shows and writes its picture to target/start.png.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsServer server = NewsServer.start(0);
        System.out.println("Server: " + server.root());
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS, 0).edit()
                .putString(AppConfig.SERVER_KEY, server.root()).commit();
        String start = System.getProperty("screen", "Dashboard.DashboardActivity");
        Activity screen = Robolectric.buildActivity(Class.forName("com.dalvenor.app." + start).asSubclass(Activity.class)).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null)
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        StartTest.await(() -> false);
        View root = screen.getWindow().getDecorView();
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/start.png");
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
