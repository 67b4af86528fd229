/*
 * Tests for starting inner and outer driving tests: choosing a teacher and a student, the payment
 * dialog, and the start button. Start writes a tbltest_new row and one tbltestStatus row per
 * target of the car type. When the chosen person has no signature yet, Painter opens on that
 * person's file; assertPainterOpened checks both the started activity and EnterPage.signutre_file,
 * and the tests then call signature for that file before continuing. Parts that depend on the api,
 * such as the payment status and token renewal, complete later, so the tests poll with waitFor or
 * pause. The last test feeds a drvmanager link to MainActivity and checks the outer test form it
 * fills.
 */
package com.bridatra.drvmanager;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Starting an inner and an outer test. */
public class StartTestTest extends AppTest {

    /**
     * idle runs the click's posted work first. getNextStartedActivity also removes the intent it
     * returns, so each call checks a new start.
     */
    static void assertPainterOpened(MainActivity main, String file) {
        idle();
        assertEquals(Painter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EnterPage.App_path + "/" + file, EnterPage.signutre_file);
    }

    @Test
    public void innerTestListsSearchesPaysAndStarts() {
        MainActivity main = logInFilled();
        send(main, "inner_test");
        View screen = screen(main).getView();
        List<View> teachers = teachers(screen);
        assertEquals(2, teachers.size());
        // Teacher rows carry a leading and a trailing space.
        assertEquals(" דני לוי ", text(teachers.get(0)));
        ((EditText) dialog(R.id.editText_search).findViewById(R.id.editText_search)).setText("מיכל");
        // Typing into the search field refilters the teacher rows at once: "מיכל" leaves one row,
        // and clearing the field on the next line brings both back.
        assertEquals(List.of(" מיכל אברהם "), rows(dialog(R.id.Layout_scroll_Teacher).findViewById(R.id.Layout_scroll_Teacher)).stream().map(AppTest::text).toList());
        ((EditText) dialog(R.id.editText_search).findViewById(R.id.editText_search)).setText("");

        // The first teacher has no signature yet, so the tap opens Painter for sig7001.jpg;
        // signature then provides that file before the students are read.
        teachers.get(0).performClick();
        assertPainterOpened(main, "sig7001.jpg");
        signature("sig7001.jpg");
        List<View> students = students(screen);
        assertEquals(2, students.size());
        ((EditText) dialog(R.id.editText_search_student).findViewById(R.id.editText_search_student)).setText("נועה");
        assertEquals(1, rows(dialog(R.id.Layout_scroll_student).findViewById(R.id.Layout_scroll_student)).size());
        ((EditText) dialog(R.id.editText_search_student).findViewById(R.id.editText_search_student)).setText("");

        // The pay button stays hidden until a student is picked.
        assertEquals(View.GONE, screen.findViewById(R.id.imgbtn_student_pay).getVisibility());
        // Picking a student opens Painter for that student's signature and fills the id, name and
        // car labels, which reveals the pay button.
        students.get(0).performClick();
        assertPainterOpened(main, "sig9001.jpg");
        assertEquals("123456789", text(screen.findViewById(R.id.textViewtaz)));
        assertEquals("אבי מזרחי", text(screen.findViewById(R.id.textViewstudent)));
        assertEquals("פרטי", text(screen.findViewById(R.id.textViewcar)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgbtn_student_pay).getVisibility());

        screen.findViewById(R.id.imgbtn_student_pay).performClick();
        Dialog pay = dialog(R.id.textView_fee);
        // Waits until the test label has text, because its status arrives after the dialog opens.
        waitFor(() -> text(pay.findViewById(R.id.textView_test)).length() > 0);
        assertEquals("שולם", text(pay.findViewById(R.id.textView_fee)));
        assertEquals("שולם", text(pay.findViewById(R.id.textView_test)));

        signature("sig9001.jpg");
        // With both signatures present, start writes the test and moves to the active test screen.
        screen.findViewById(R.id.imgbtn_start).performClick();
        idle();
        assertEquals(R.id.nav_active_test, destination(main));
        String id = value("select max(testid) from tbltest_new");
        // EnterPage.z_testid must hold the id of the row just written, which is the highest
        // testid.
        assertEquals(id, "" + EnterPage.z_testid);
        // The stored type is "B Manual" while the screen showed "פרטי"; teacherid, studentid and
        // carid come from the chosen rows.
        assertEquals("in|B Manual|דני לוי|7001|9001|3301|123456789", value("select testtype||'|'||type||'|'||teacher||'|'||teacherid||'|'||studentid||'|'||carid||'|'||taz from tbltest_new"));
        // There is one status row per target of the car type. For example, if tbltarget has 12
        // targets with car_type 'פרטי', then 12 status rows carry this testid and teacher 7001.
        assertEquals(value("select count(*) from tbltarget where car_type = 'פרטי'"), value("select count(*) from tbltestStatus where teacherid = 7001 and testid = " + id));
    }

    @Test
    public void eLicenceTakesTruckTargetsAndAMissingFieldWritesNothing() {
        MainActivity main = logInFilled();
        View screen = innerTestWith(main, 1);
        screen.findViewById(R.id.imgbtn_student_pay).performClick();
        Dialog pay = dialog(R.id.textView_fee);
        waitFor(() -> text(pay.findViewById(R.id.textView_test)).length() > 0);
        assertEquals("שולם", text(pay.findViewById(R.id.textView_fee)));
        // For this student the fee is paid but the test is not.
        assertEquals("לא שולם", text(pay.findViewById(R.id.textView_test)));

        String student = text(screen.findViewById(R.id.textViewstudent));
        ((android.widget.TextView) screen.findViewById(R.id.textViewstudent)).setText("");
        screen.findViewById(R.id.imgbtn_start).performClick();
        assertEquals("יש למלא את כל השדות", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("select count(*) from tbltest_new"));

        ((android.widget.TextView) screen.findViewById(R.id.textViewstudent)).setText(student);
        screen.findViewById(R.id.imgbtn_start).performClick();
        idle();
        // The type is stored as E, and the status rows follow the targets of car type 'משא' rather
        // than 'פרטי'.
        assertEquals("E", value("select type from tbltest_new"));
        assertEquals(value("select count(*) from tbltarget where car_type = 'משא'"), value("select count(*) from tbltestStatus"));
    }

    @Test
    public void expiredTokenIsRenewedAndTheTeachersLoad() {
        MainActivity main = logInFilled();
        String old = EnterPage.Token;
        // With the tokens expired, loading teachers must still succeed, and EnterPage.Token must
        // change, which shows that the token was renewed.
        api.expireTokens();
        send(main, "inner_test");
        assertEquals(2, teachers(screen(main).getView()).size());
        waitFor(() -> !EnterPage.Token.equals(old));

        // A log-in that fails too ends the retries after the one toast.
        api.expireTokens();
        // A wrong stored password makes the renewal log-in fail as well.
        EnterPage.z_password_name = "wrong";
        screen(main).getView().findViewById(R.id.imgbtn_teacher).performClick();
        int toasts = ShadowToast.shownToastCount();
        // Exactly one more toast may appear over two seconds, so a failed renewal stops rather
        // than retrying again and again.
        pause(2000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** Teacher 7002 has no students: the outer test follows, with that teacher. */
    View outerTest(MainActivity main) {
        send(main, "inner_test");
        View inner = screen(main).getView();
        // Calling signature for sig7002.jpg first means that tapping the second teacher opens no
        // Painter.
        signature("sig7002.jpg");
        teachers(inner).get(1).performClick();
        inner.findViewById(R.id.imgbtn_student).performClick();
        // The switch to the outer test screen comes after the student button's work finishes, so
        // the helper waits for the destination.
        waitFor(() -> destination(main) == R.id.nav_outer_test);
        return screen(main).getView();
    }

    @Test
    public void outerTestNeedsNineDigitsAndTheStudentsSignatureThenStarts() {
        MainActivity main = logInFilled();
        View screen = outerTest(main);
        assertEquals("מיכל אברהם", text(screen.findViewById(R.id.textViewteacher)));
        ((EditText) screen.findViewById(R.id.textViewstudent)).setText("שירה בן דוד");
        ((EditText) screen.findViewById(R.id.textViewtaz)).setText("12345678");
        screen.findViewById(R.id.imgbtn_car).performClick();
        // The car-type dialog offers E on its sixth button. The second button sets "B אוטומט",
        // which is stored later as "B Automatic".
        Dialog types = dialog(R.id.button_type6);
        assertEquals("E", text(types.findViewById(R.id.button_type6)));
        types.findViewById(R.id.button_type2).performClick();
        assertEquals("B אוטומט", text(screen.findViewById(R.id.textViewcar)));

        // With an eight-digit id, start writes nothing; nine digits are needed.
        screen.findViewById(R.id.imgbtn_start).performClick();
        assertEquals("0", value("select count(*) from tbltest_new"));
        ((EditText) screen.findViewById(R.id.textViewtaz)).setText("456789123");
        // A nine-digit id opens Painter on a file named after the id, sig456789123.jpg, with the
        // student's name as signer, and still writes no row.
        screen.findViewById(R.id.imgbtn_start).performClick();
        assertPainterOpened(main, "sig456789123.jpg");
        assertEquals("שירה בן דוד", EnterPage.z_signutrue_name);
        assertEquals("0", value("select count(*) from tbltest_new"));

        signature("sig456789123.jpg");
        // Once that file exists, start writes an out test whose studentid is the typed id.
        screen.findViewById(R.id.imgbtn_start).performClick();
        idle();
        assertEquals(R.id.nav_active_test, destination(main));
        assertEquals("out|B Automatic|מיכל אברהם|7002|456789123", value("select testtype||'|'||type||'|'||teacher||'|'||teacherid||'|'||studentid from tbltest_new"));
        assertEquals(value("select count(*) from tbltarget where car_type = 'פרטי'"), value("select count(*) from tbltestStatus where teacherid = 7002"));
    }

    @Test
    public void outerPaymentAsksForAnIdFirst() {
        MainActivity main = logInFilled();
        send(main, "outertest");
        View screen = screen(main).getView();
        ((EditText) screen.findViewById(R.id.textViewtaz)).setText("2345678");
        // A seven-digit id makes the pay button show a toast instead of the dialog.
        screen.findViewById(R.id.imgbtn_student_pay).performClick();
        assertEquals("יש למלא תעודת זהות של תלמיד", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.textViewtaz)).setText("234567891");
        // With nine digits, the payment dialog opens and loads the status for that id.
        screen.findViewById(R.id.imgbtn_student_pay).performClick();
        Dialog pay = dialog(R.id.textView_fee);
        waitFor(() -> text(pay.findViewById(R.id.textView_test)).length() > 0);
        assertEquals("שולם", text(pay.findViewById(R.id.textView_fee)));
        assertEquals("לא שולם", text(pay.findViewById(R.id.textView_test)));
    }

    @Test
    public void launchLinkFillsTeacherStudentAndId() {
        logInFilled();
        // The data after "test" holds three values separated by @@@: two percent-encoded names,
        // with + for a space, and then the id.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drvmanager://test@@@%D7%A8%D7%9E%D7%99@@@%D7%A2%D7%95%D7%9E%D7%A8+%D7%93%D7%94%D7%9F@@@345678912"));
        // The manifest must route this VIEW intent to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setClass makes the intent explicit so that Robolectric can build the activity from it,
        // with the link still in its data.
        link.setClass(app, MainActivity.class);
        // A fresh MainActivity receives the link; the activity from logInFilled is not used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        open(main, R.id.nav_outer_test);
        View screen = screen(main).getView();
        assertEquals("רמי", text(screen.findViewById(R.id.textViewteacher)));
        assertEquals("עומר דהן", text(screen.findViewById(R.id.textViewstudent)));
        assertEquals("345678912", text(screen.findViewById(R.id.textViewtaz)));
        // The date field shows today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(screen.findViewById(R.id.textViewDate)));
        // Filling the form from the link starts no activity, Painter included.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
