/*
 * Builds a SettingsHelper on the Robolectric application, turns the package's launch intent into a
 * class, and builds that activity with setup so it has run through resume before its views are
 * read. print walks the decor view depth first. The drawing block catches any Throwable, including
 * the lack of native graphics support, and only prints it, so the test passes with or without a
 * picture.
 */
package com.obbedor.atriuummobileinterface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import obbedor.settingshelpermodule.SettingsHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone. Saves any -Dserver, -Dport, -Dlibrary given into the
 * phone's settings, starts the manifest's launcher activity, prints the text of the visible views
 * and saves a picture of the screen as target/launch-screen.png. Run it with
 * mvn test -Dtest=LaunchApp; a plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"server", "port", "library"}) {
            // Only the properties actually given are written, so any others leave those settings
            // as they are.
            if (System.getProperty(name) != null) {
                settings.setSetting(name, System.getProperty(name));
            }
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's class name is loaded by reflection, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(screen);
        try {
            // measure and layout must run before draw, or the decor view has no size to draw.
            // EXACTLY fixes the size at 480 by 800 pixels, the same as the bitmap.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/launch-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: target/launch-screen.png");
        } catch (Throwable noNativeGraphics) {
            System.out.println("== no picture: " + noNativeGraphics);
        }
    }

    /**
     * isShown is false for a view with any hidden ancestor, so a hidden view skips its whole
     * subtree. EditText is tested before TextView because it is a TextView too. A field prints in
     * brackets, showing its text, or its hint when empty, while other TextViews print only
     * non-empty text.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("[" + (field.getText().length() > 0 ? field.getText() : field.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
