/*
 * The app's start under Robolectric, its host here: starts the driving-school API stand-in
 * (stubs/drivingapi), points the app's "api_base" setting at it, launches EnterPage the way the
 * launcher does and prints what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridatra.drvmanager.EnterPage;

import drivingapi.DrivingApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.content.Context.MODE_PRIVATE;

/**
 * Robolectric's runner supplies an emulated Android application, so EnterPage is created and laid
 * out inside this JVM with no device attached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DrivingApiServer api = new DrivingApiServer(0);
        // The address has to be stored before the activity is built, because setup() creates it at
        // once; commit() writes synchronously, where apply() would not.
        RuntimeEnvironment.getApplication().getSharedPreferences(EnterPage.PREFS_NAME, MODE_PRIVATE)
                .edit().putString("api_base", api.baseUrl()).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.bridatra.drvmanager", EnterPage.class.getName());
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // whole view tree exists when it is printed.
        Activity screen = Robolectric.buildActivity(EnterPage.class, launch).setup().get();
        System.out.println("API stand-in: " + api.baseUrl());
        print(screen.getWindow().getDecorView());
        api.stop();
    }

    private static void print(View v) {
        // A view that is not VISIBLE returns before its children are reached, so a hidden layout
        // hides its whole subtree from the printout.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText is tested first because it is itself a TextView, and the next branch would
        // print its text without the hint.
        if (v instanceof EditText) {
            System.out.println("[field] " + ((EditText) v).getHint() + ": " + ((EditText) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            System.out.println("[button] " + v.getContentDescription());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
