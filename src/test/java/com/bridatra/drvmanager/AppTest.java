package com.bridatra.drvmanager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import drivingapi.DrivingApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.content.Context.MODE_PRIVATE;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start with the API stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String EMAIL = "manager@school.example";
    static final String PASSWORD = "drive2026";

    DrivingApiServer api;
    Context app;

    @Before
    public void startApi() throws Exception {
        api = new DrivingApiServer(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        app.getSharedPreferences(EnterPage.PREFS_NAME, MODE_PRIVATE).edit().putString("api_base", api.baseUrl()).commit();
        // The app's statics, the broadcast manager's receivers and the file provider's roots outlive
        // a test in Robolectric's sandbox.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        EnterPage.share_test = false;
        EnterPage.Token = "";
        EnterPage.UserId = "";
        EnterPage.z_teacher_id = "";
        EnterPage.z_teacher_name = "";
        EnterPage.z_test_name = "";
        EnterPage.Date_to_pass = "";
    }

    @After
    public void stopApi() {
        // The share screen's one-second timer and the API's replies land before the next test.
        pause(1500);
        api.stop();
    }

    /** Runs the main looper for the given real time. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until check holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier check) {
        long end = System.currentTimeMillis() + 10000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** EnterPage, as the launcher starts it. */
    EnterPage launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EnterPage.class);
        return Robolectric.buildActivity(EnterPage.class, intent).setup().get();
    }

    MainActivity logIn(EnterPage enter, String email, String password) {
        ((EditText) enter.findViewById(R.id.editText2)).setText(email);
        ((EditText) enter.findViewById(R.id.editText1)).setText(password);
        enter.findViewById(R.id.button1).performClick();
        waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(enter).getNextStartedActivity()).setup().get();
    }

    /** Logs in with the school, the manager and the manager's signature already filled in. */
    MainActivity logInFilled() {
        EnterPage enter = launch();
        DBHandler db = new DBHandler(app);
        db.update_sql("update tblschool set district='מחוז חיפה והצפון', name='אור', number='55', phone='04-5555555', email='s@x.example'");
        db.update_sql("update tblManager set name='רונית כהן', number='77', phone='050-1234567', email='m@x.example', mgr_number_id='501'");
        signature("manger.jpg");
        return logIn(enter, EMAIL, PASSWORD);
    }

    /** A signature file under App_path, as the signature screen leaves it. */
    static void signature(String name) {
        try (FileOutputStream out = new FileOutputStream(EnterPage.App_path + "/" + name)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void send(MainActivity main, String whatScreen) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("message_subject_intent").putExtra("what_screen", whatScreen));
        idle();
    }

    /** Picks a drawer item, as a tap on it does. */
    static void open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static int destination(MainActivity main) {
        return main.navController.getCurrentDestination().getId();
    }

    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The latest dialog, once it shows the view id. */
    static Dialog dialog(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of each row a list screen built, top to bottom. */
    static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((ViewGroup) list.getChildAt(i)).getChildAt(0));
        return rows;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static List<View> teachers(View screen) {
        screen.findViewById(R.id.imgbtn_teacher).performClick();
        return rows(dialog(R.id.Layout_scroll_Teacher).findViewById(R.id.Layout_scroll_Teacher));
    }

    static List<View> students(View screen) {
        screen.findViewById(R.id.imgbtn_student).performClick();
        return rows(dialog(R.id.Layout_scroll_student).findViewById(R.id.Layout_scroll_student));
    }

    /** The inner-test screen with teacher 7001 and one of the teacher's students picked. */
    static View innerTestWith(MainActivity main, int student) {
        send(main, "inner_test");
        View screen = screen(main).getView();
        signature("sig7001.jpg");
        teachers(screen).get(0).performClick();
        signature("sig900" + (student + 1) + ".jpg");
        students(screen).get(student).performClick();
        return screen;
    }

    /** A running inner test of student 9001 (B Manual) with teacher 7001, on the active-test screen. */
    static void startInnerTest(MainActivity main) {
        innerTestWith(main, 0).findViewById(R.id.imgbtn_start).performClick();
        idle();
    }

    /** The first column of the first row the query gives, or null. */
    String value(String sql) {
        try (Cursor c = new DBHandler(app).select_sql(sql)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
