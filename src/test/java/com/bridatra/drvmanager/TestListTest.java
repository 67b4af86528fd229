/*
 * Tests for the test list screen over four tests inserted directly into tbltest_new, with
 * tbltestStatus rows for the first two. shown turns each displayed row into one string, and
 * pickDate drives the year and month dialog. The tests check the rows shown, the date and teacher
 * filters, delete, and the actions on a row. Rows are expected newest first within the chosen
 * month. The number on a row is its position in the list, not its testid: the same test shows 2
 * unfiltered and 1 under a teacher filter.
 */
package com.bridatra.drvmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The test list. */
public class TestListTest extends AppTest {

    /** Two tests today, two in 2021, all of them teacher 7001's or another's. */
    MainActivity withTests() {
        MainActivity main = logInFilled();
        // Today's date in yyyy-MM-dd form places two tests in the current month whenever the suite
        // runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        DBHandler db = new DBHandler(app);
        String insert = "insert into tbltest_new (taz,student,type,teacher,datecreated,score,notes,dateend,carid,teacherid,studentid,testtype,testtime) values ";
        // The rows are expected to get testids 1 to 4 in insert order, and later assertions use
        // ids 1 and 2; test 1 has score 0 and test 2 has score 1.
        db.update_sql(insert + "('123456789','אבי מזרחי','B Manual','דני לוי',datetime('now','-1 hour'),0,'',datetime('now','-1 hour'),'3301','7001','9001','in','" + today + " 09:00:00')");
        db.update_sql(insert + "('234567891','נועה פרץ','E','מיכל אברהם',datetime('now'),1,'טוב',datetime('now','+30 minutes'),'3302','7001','9002','in','" + today + " 10:30:00')");
        // Both 2021 tests belong to teacher 7003, one in March and one in November.
        db.update_sql(insert + "('345678912','עומר דהן','C','רמי שלום','2021-03-07 14:25:00',2,'','2021-03-07 15:00:00','0','7003','345678912','out','2021-03-07 14:25:00')");
        db.update_sql(insert + "('345678912','עומר דהן','C','רמי שלום','2021-11-02 08:00:00',1,'','2021-11-02 09:00:00','0','7003','345678912','out','2021-11-02 08:00:00')");
        // Test 1 gets two status rows and test 2 gets one, so a delete of test 1 can be checked to
        // remove only its own rows.
        db.update_sql("insert into tbltestStatus (testid, teacherid, targetid, score) values (1, 0, 1, 0), (1, 0, 2, 3), (2, 0, 1, 0)");
        open(main, R.id.nav_test_list);
        return main;
    }

    /** Each shown test as "student|teacher|time|number". */
    static List<String> shown(MainActivity main) {
        List<String> shown = new ArrayList<>();
        // The listed views are the delete controls. Their parent row holds the student at child 1,
        // the teacher at 2, the time as child 1 inside child 3, and the number at 4.
        for (View delete : rows(screen(main).getView().findViewById(R.id.Layout_scroll_setting))) {
            ViewGroup row = (ViewGroup) delete.getParent();
            shown.add(text(row.getChildAt(1)) + "|" + text(row.getChildAt(2)) + "|"
                    + text(((ViewGroup) row.getChildAt(3)).getChildAt(1)) + "|" + text(row.getChildAt(4)));
        }
        return shown;
    }

    /**
     * year and month are view ids inside the date dialog, and the filter button applies them.
     */
    static void pickDate(MainActivity main, int year, int month) {
        screen(main).getView().findViewById(R.id.textview_filter_date).performClick();
        Dialog dates = dialog(R.id.imageButton_filter);
        dates.findViewById(year).performClick();
        dates.findViewById(month).performClick();
        dates.findViewById(R.id.imageButton_filter).performClick();
    }

    @Test
    public void showsThisMonthNewestFirstAndFollowsTheDateDialog() {
        MainActivity main = withTests();
        assertEquals(R.id.nav_test_list, destination(main));
        // Both of today's tests show newest first: 10:30 is number 1 and 09:00 is number 2, and
        // the names end with a space.
        assertEquals(List.of("נועה פרץ |מיכל אברהם |10:30|1", "אבי מזרחי |דני לוי |09:00|2"), shown(main));
        assertEquals("  נמצאו : 2", text(screen(main).getView().findViewById(R.id.textView_total)));

        // March 2021 leaves only the 14:25 test, and the filter label reads 03/2021.
        pickDate(main, R.id.textView_year21, R.id.textView_month3);
        assertEquals(List.of("עומר דהן |רמי שלום |14:25|1"), shown(main));
        assertEquals("03/2021", text(screen(main).getView().findViewById(R.id.textview_filter_date)));

        // The all-months choice shows the whole year, both 2021 tests, labelled 2021.
        pickDate(main, R.id.textView_year21, R.id.textView_month_all);
        assertEquals(2, shown(main).size());
        assertEquals("2021", text(screen(main).getView().findViewById(R.id.textview_filter_date)));
    }

    @Test
    public void teacherFilterKeepsThatTeachersTestsAndDeleteAsksFirst() {
        MainActivity main = withTests();
        screen(main).getView().findViewById(R.id.imgbtn_filter_teacher).performClick();
        List<View> teachers = rows(dialog(R.id.Layout_scroll_Teacher).findViewById(R.id.Layout_scroll_Teacher));
        // The teacher dialog lists each teacher once, including the 2021 one, even though the list
        // shows only this month.
        assertEquals(List.of("דני לוי", "מיכל אברהם", "רמי שלום"), teachers.stream().map(AppTest::text).toList());
        teachers.get(0).performClick();
        // Choosing the first teacher leaves one row, now numbered 1.
        assertEquals(List.of("אבי מזרחי |דני לוי |09:00|1"), shown(main));

        rows(screen(main).getView().findViewById(R.id.Layout_scroll_setting)).get(0).performClick();
        // Delete first asks with an AlertDialog, and its positive button confirms.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // "0|0|1" means test 1 and both of its status rows are gone, while test 2's status row
        // stays.
        assertEquals("0|0|1", value("select (select count(*) from tbltest_new where testid = 1)||'|'||"
                + "(select count(*) from tbltestStatus where testid = 1)||'|'||(select count(*) from tbltestStatus where testid = 2)"));
    }

    /**
     * Native graphics give real pixels to the screenshot that the share check inspects.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unscoredTestOpensActiveAndScoredOneAsksBeforeSharing() {
        MainActivity main = withTests();
        // Newest first, row 0 is test 2 and row 1 is test 1; child 1 of row 1 opens the unscored
        // test 1 as the active test.
        List<View> tests = rows(screen(main).getView().findViewById(R.id.Layout_scroll_setting));
        ((ViewGroup) tests.get(1).getParent()).getChildAt(1).performClick();
        idle();
        assertEquals(R.id.nav_active_test, destination(main));
        assertEquals(1, EnterPage.z_testid);

        open(main, R.id.nav_test_list);
        tests = rows(screen(main).getView().findViewById(R.id.Layout_scroll_setting));
        // Signature files for teacher 7001 and student 9002 are created before test 2 is shared.
        signature("sig7001.jpg");
        signature("sig9002.jpg");
        ((ViewGroup) tests.get(0).getParent()).getChildAt(2).performClick();
        idle();
        // Child 2 of the scored row leads to the share screen, where a dialog's share button must
        // be pressed.
        assertEquals(R.id.nav_share_test, destination(main));
        dialog(R.id.imageButton_shareit).findViewById(R.id.imageButton_shareit).performClick();
        RunTestTest.assertScreenshotShared(main);
        // The first exam sent to the api carries student 9002 and isPassedInnerTest "true" for
        // this test, which is scored 1.
        assertEquals("9002", api.exams.get(0).get("studentId"));
        assertEquals("true", api.exams.get(0).get("isPassedInnerTest"));
    }
}
