/*
 * Robolectric tests that drive the school and manager screens through MainActivity by typing into
 * their fields, pressing save and reading the stored rows back with SQL through value. Each test
 * logs in first, then reaches a screen with send or lands on it after logIn, and checks the
 * navigation destination that a save leads to. Refused saves expect the same toast text and leave
 * the stored row unchanged. Valid saves move on to settings or, for a manager without a signature
 * file, start Painter.
 */
package com.bridatra.drvmanager;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The school and the manager details. */
public class SchoolManagerTest extends AppTest {

    /**
     * The cast is unchecked, so the id must belong to an EditText inside root.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void schoolIsSavedShownAgainAndGoesOnToSettings() {
        MainActivity main = logInFilled();
        send(main, "school");
        View school = screen(main).getView();
        school.findViewById(R.id.button_district).performClick();
        Dialog districts = ShadowDialog.getLatestDialog();
        // The fourth district button's label is checked before it is tapped, because the saved
        // district string below must equal that label.
        assertEquals("מחוז בש והנגב", ((Button) districts.findViewById(R.id.button_district4)).getText().toString());
        districts.findViewById(R.id.button_district4).performClick();
        type(school, R.id.editText_name, "אור ירוק");
        type(school, R.id.editText_number, "123");
        type(school, R.id.editText_phone, "08-6666666");
        type(school, R.id.editText_email, "school@x.example");
        school.findViewById(R.id.button_save).performClick();
        // idle lets the save and navigation posted to the main looper run before the destination
        // and the table are read.
        idle();
        assertEquals(R.id.nav_setting, destination(main));
        // The SQL joins the columns with '|', so one string assertion covers every field of the
        // saved school.
        assertEquals("מחוז בש והנגב|אור ירוק|123|08-6666666|school@x.example",
                value("select district||'|'||name||'|'||number||'|'||phone||'|'||email from tblschool"));

        // Opening the screen again must reload the saved row into the district button and the name
        // field.
        send(main, "school");
        assertEquals("מחוז בש והנגב", ((Button) screen(main).getView().findViewById(R.id.button_district)).getText().toString());
        assertEquals("אור ירוק", ((EditText) screen(main).getView().findViewById(R.id.editText_name)).getText().toString());
    }

    @Test
    public void schoolWithShortNameOrNoDistrictIsNotSaved() {
        // A plain log-in, unlike logInFilled, is expected to land on the school screen, as the
        // destination check at the end confirms.
        MainActivity main = logIn(launch(), EMAIL, PASSWORD);
        View school = screen(main).getView();
        // A one-character name must be refused even with a number and a district set.
        type(school, R.id.editText_name, "א");
        type(school, R.id.editText_number, "123");
        school.findViewById(R.id.button_district).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_district1).performClick();
        school.findViewById(R.id.button_save).performClick();
        assertEquals("יש למלא את כל השדות !", ShadowToast.getTextOfLatestToast());

        ((Button) school.findViewById(R.id.button_district)).setText("בחר מחוז");
        type(school, R.id.editText_name, "אור ירוק");
        // The toast is cleared so that the next assertion reads a toast from the second save, not
        // the one left from the first.
        ShadowToast.reset();
        school.findViewById(R.id.button_save).performClick();
        assertEquals("יש למלא את כל השדות !", ShadowToast.getTextOfLatestToast());
        // With both saves refused, tblschool holds no name, which value returns as an empty
        // string.
        assertEquals("", value("select name from tblschool"));
        assertEquals(R.id.nav_school, destination(main));
    }

    @Test
    public void managerIsSavedWithTheUserIdThenSignsWithoutSignature() {
        MainActivity main = logInFilled();
        // Removing manger.jpg leaves the manager without a signature, so a valid save starts
        // Painter instead of going to settings.
        new File(EnterPage.App_path + "/manger.jpg").delete();
        send(main, "manager");
        View manager = screen(main).getView();
        type(manager, R.id.editText_name, "דנה לוי");
        type(manager, R.id.editText_number, "88");
        type(manager, R.id.editText_phone, "052-7654321");
        type(manager, R.id.editText_email, "d@x.example");
        manager.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals("דנה לוי|88|052-7654321|d@x.example|501",
                value("select name||'|'||number||'|'||phone||'|'||email||'|'||mgr_number_id from tblManager"));
        // The static EnterPage fields checked next hold the signer's name and the file that the
        // signature is saved to.
        assertEquals(Painter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("מנהל מקצועי", EnterPage.z_signutrue_name);
        assertEquals(EnterPage.App_path + "/manger.jpg", EnterPage.signutre_file);
    }

    @Test
    public void managerWithSignatureGoesToSettingsAndShortFieldIsRefused() {
        MainActivity main = logInFilled();
        send(main, "manager");
        View manager = screen(main).getView();
        // A one-digit phone must be refused, and the phone already stored, 050-1234567, kept.
        type(manager, R.id.editText_phone, "5");
        manager.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals("יש למלא את כל השדות !", ShadowToast.getTextOfLatestToast());
        assertEquals("050-1234567", value("select phone from tblManager"));
        assertEquals(R.id.nav_manager, destination(main));

        type(manager, R.id.editText_phone, "050-2222222");
        manager.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(R.id.nav_setting, destination(main));
        // manger.jpg is not removed in this test, so after a valid save the app moves to settings
        // and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
