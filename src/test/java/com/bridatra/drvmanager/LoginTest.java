/*
 * Starts the app at EnterPage against the local DrivingApiServer and checks log-in and what
 * follows it. The checks cover the saved manager id, a refused password, a rebuilt old database,
 * and the first-run path from school to manager to the signature screen. Each test begins from the
 * state that AppTest's setup resets.
 */
package com.bridatra.drvmanager;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log-in, and the first-run screens that follow it. */
public class LoginTest extends AppTest {

    @Test
    public void rightAccountKeepsTheManagersIdAndOpensTheMainWindow() {
        MainActivity main = logIn(launch(), EMAIL, PASSWORD);
        // The manager's id is kept under the_user_id, and the first name is kept on its own.
        assertEquals("501", app.getSharedPreferences(EnterPage.PREFS_NAME, MODE_PRIVATE).getString("the_user_id", ""));
        assertEquals("רונית", EnterPage.mgr_FirstName);
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void wrongPasswordShowsTheToastAndOpensNothing() {
        // A successful log-in first leaves an id behind, so the checks that follow show a wrong
        // password does not fall back on it.
        logIn(launch(), EMAIL, PASSWORD);
        EnterPage enter = launch();
        ((EditText) enter.findViewById(R.id.editText2)).setText(EMAIL);
        ((EditText) enter.findViewById(R.id.editText1)).setText("wrong");
        enter.findViewById(R.id.button1).performClick();
        waitFor(() -> "שם משתמש או סיסמא לא נכונים!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(enter).getNextStartedActivity());
        // A reply without a user id lets no earlier log-in's id through.
        enter.load_data_login_detail("{\"ProfessionalMangerDetails\":{}}");
        assertNull(shadowOf(enter).getNextStartedActivity());
    }

    @Test
    public void aVersionOneDatabaseIsRebuiltOnStart() {
        File path = app.getDatabasePath("drv_manager_v8");
        path.getParentFile().mkdirs();
        // A database under the app's file name is built with the current schema but marked version
        // 1, so the app sees an older version than its own when it opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        new DBHandler(app).onCreate(old);
        old.setVersion(1);
        old.close();
        launch();
        // After the rebuild, tblManager must hold exactly one row.
        assertEquals("1", value("select count(*) from tblManager"));
    }

    @Test
    public void firstRunOpensSchoolThenManagerThenLaterLogInsLandOnSettings() {
        MainActivity main = logIn(launch(), EMAIL, PASSWORD);
        // With no school saved, the first log-in lands on the school screen.
        assertEquals(R.id.nav_school, destination(main));

        View school = screen(main).getView();
        school.findViewById(R.id.button_district).performClick();
        // The district picker is a dialog, and its second button fills in the district.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_district2).performClick();
        ((EditText) school.findViewById(R.id.editText_name)).setText("אור ירוק");
        ((EditText) school.findViewById(R.id.editText_number)).setText("123");
        school.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(R.id.nav_manager, destination(main));

        View manager = screen(main).getView();
        ((EditText) manager.findViewById(R.id.editText_name)).setText("רונית כהן");
        ((EditText) manager.findViewById(R.id.editText_number)).setText("77");
        ((EditText) manager.findViewById(R.id.editText_phone)).setText("050-1234567");
        ((EditText) manager.findViewById(R.id.editText_email)).setText("m@x.example");
        manager.findViewById(R.id.button_save).performClick();
        idle();
        // Saving the manager opens Painter for the signature instead of another drawer screen.
        assertEquals(Painter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second log-in, with school and manager now stored, lands on settings.
        MainActivity later = logIn(launch(), EMAIL, PASSWORD);
        assertEquals(R.id.nav_setting, destination(later));
    }
}
