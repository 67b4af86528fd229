/*
 * Runs an inner test inside the app from start to share, covering four screens. The active-test
 * screen has a clock, tabs and scoring popups, and the summary screen writes the result. The fab
 * holds saved messages, and the share screen takes a screenshot and uploads it. Helpers read the
 * targets from Layout_scroll_tab and score one by clicking its text and then one of five status
 * buttons. Results are checked in tbltest_new and tbltestStatus, and the upload in the exams that
 * DrivingApiServer received.
 */
package com.bridatra.drvmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Running a test, summing it up and sharing the result. */
public class RunTestTest extends AppTest {

    /**
     * Each view returned is a row's first child, its status image; the row's second child holds
     * its text.
     */
    static List<View> targets(MainActivity main) {
        return rows(screen(main).getView().findViewById(R.id.Layout_scroll_tab));
    }

    /** Gives the row's target a score through its popup. */
    static void score(View row, int score) {
        ((ViewGroup) row.getParent()).getChildAt(1).performClick();
        // The popup's title must repeat the row's text, which ties the popup to the row that was
        // clicked.
        Dialog popup = dialog(R.id.imageButton_status0);
        assertEquals(text(((ViewGroup) row.getParent()).getChildAt(1)), text(popup.findViewById(R.id.textView_popup)));
        int[] buttons = {R.id.imageButton_status0, R.id.imageButton_status1, R.id.imageButton_status2,
                R.id.imageButton_status3, R.id.imageButton_status4};
        // score indexes into five buttons, so only 0 to 4 are valid; for example, 3 clicks
        // imageButton_status3.
        popup.findViewById(buttons[score]).performClick();
    }

    static int drawableOf(View image) {
        // Robolectric records the resource id a drawable was created from, so images are compared
        // by that id.
        return Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void activeTestShowsHeaderClockAndTabsScoresAndFinishes() {
        MainActivity main = logInFilled();
        startInnerTest(main);
        View screen = screen(main).getView();
        assertEquals("דני לוי", text(screen.findViewById(R.id.textViewteacher)));
        assertEquals(R.drawable.z_lbl_m, drawableOf(screen.findViewById(R.id.textViewtype)));
        waitFor(() -> !text(screen.findViewById(R.id.textViewtime)).equals("00:00"));

        int[][] tabs = {{R.id.imageButton_1}, {R.id.imageButton_2}, {R.id.imageButton_3}};
        String[] kinds = {"שליטה ברכב", "התנועה", "הדרך"};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(tabs[i][0]).performClick();
            // Each tab must list as many rows as tbltarget holds for that target type and this car
            // type.
            assertEquals(value("select count(*) from tbltarget where car_type = 'פרטי' and target_type = '" + kinds[i] + "'"),
                    "" + targets(main).size());
        }
        assertTrue(text(((ViewGroup) targets(main).get(0).getParent()).getChildAt(1)).contains("1. פניות ימינה"));

        View row = targets(main).get(0);
        score(row, 3);
        assertEquals(R.drawable.z_status3, drawableOf(row));
        // A row's image id is its testStatusid plus 100000, so id 100001 reads status row 1, whose
        // score must now be 3.
        assertEquals("3", value("select score from tbltestStatus where testStatusid = " + (row.getId() - 100000)));

        screen.findViewById(R.id.imageButton_finel).performClick();
        idle();
        assertEquals(R.id.nav_finel_test, destination(main));
        // Finishing sets dateend, so it must differ from datecreated.
        assertNotEquals(value("select datecreated from tbltest_new"), value("select dateend from tbltest_new"));
    }

    @Test
    public void clockCountsOnceASecondAfterLeavingTheTestAndComingBack() {
        MainActivity main = logInFilled();
        startInnerTest(main);
        open(main, R.id.nav_school);
        send(main, "activetest");
        int start = EnterPage.test_length;
        pause(3000);
        // At one tick a second, 3000 ms gives about 3 ticks, and the limit of 4 allows for a tick
        // at each edge; a doubled timer would give about 6.
        assertTrue(EnterPage.test_length - start <= 4);
    }

    @Test
    public void finishedTestShowsItsFixedLength() {
        MainActivity main = logInFilled();
        startInnerTest(main);
        // Setting dateend 3725 seconds after datecreated, which is 3600 + 120 + 5, must show the
        // fixed 1:02:05 instead of the running clock.
        new DBHandler(app).update_sql("update tbltest_new set dateend = datetime(datecreated, '+3725 seconds')");
        send(main, "activetest");
        assertEquals("1:02:05", text(screen(main).getView().findViewById(R.id.textViewtime)));
    }

    @Test
    public void summaryFillsTheNotesAndStoresPassFailOrConditionalPass() {
        MainActivity main = logInFilled();
        startInnerTest(main);
        score(targets(main).get(1), 2);
        score(targets(main).get(3), 4);
        send(main, "fineltest");
        EditText notes = screen(main).getView().findViewById(R.id.editText_note);
        String names = value("select group_concat(target_name, '|') from (select target_name from tbltestStatus s join tbltarget t on t.targetid = s.targetid where s.score > 0 order by s.testStatusid)");
        // Only rows scored above 0 are named, in testStatusid order, each numbered with two spaces
        // on either side and \n\r between entries.
        assertEquals("1.  " + names.split("\\|")[0] + "  \n\r2.  " + names.split("\\|")[1] + "  ", notes.getText().toString());

        // Each entry holds a button, the score it must store and the text appended to the notes:
        // pass stores 1, fail 2, conditional pass 1 with a suffix.
        Object[][] buttons = {{R.id.imageButton_pass, "1", ""}, {R.id.imageButton_fail, "2", ""}, {R.id.imageButton_pass_half, "1", " ----  עבר על תנאי"}};
        for (Object[] button : buttons) {
            // Sending fineltest again rebuilds the summary, because the previous button moved the
            // app on to the share screen.
            send(main, "fineltest");
            ((EditText) screen(main).getView().findViewById(R.id.editText_note)).setText("נסיעה טובה");
            screen(main).getView().findViewById((Integer) button[0]).performClick();
            idle();
            assertEquals(R.id.nav_share_test, destination(main));
            assertEquals(button[1] + "|נסיעה טובה" + button[2], value("select score||'|'||notes from tbltest_new"));
        }
    }

    @Test
    public void fabMessagesAreAddedChosenAndDeleted() {
        MainActivity main = logInFilled();
        startInnerTest(main);
        send(main, "fineltest");
        main.findViewById(R.id.fab).performClick();
        idle();
        Dialog messages = dialog(R.id.Layout_scroll_messages);
        for (String message : new String[]{"עצירה לפני מעבר חציה", "שמירת מרחק"}) {
            ((EditText) messages.findViewById(R.id.editText_note2_save)).setText(message);
            messages.findViewById(R.id.imageButton_msg_save).performClick();
        }
        ViewGroup list = messages.findViewById(R.id.Layout_scroll_messages);
        assertEquals(2, list.getChildCount());
        ((CheckBox) ((ViewGroup) list.getChildAt(1)).getChildAt(2)).performClick();
        ((EditText) screen(main).getView().findViewById(R.id.editText_note)).setText("הערה");
        // With the second message checked and the notes set, choosing puts that message first,
        // then \r\n, then the earlier notes.
        messages.findViewById(R.id.imageButton_msg_choose).performClick();
        assertEquals("שמירת מרחק\r\nהערה", text(screen(main).getView().findViewById(R.id.editText_note)));

        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first row's first child asks for confirmation; yes removes that message
        // from tblmessages and its row from the list.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("האם ברצונך למחוק?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("שמירת מרחק", value("select group_concat(msg_name) from tblmessages"));
        assertEquals(1, list.getChildCount());

        // A summary left from the drawer no longer answers the button of the next one.
        open(main, R.id.nav_school);
        send(main, "fineltest");
        main.findViewById(R.id.fab).performClick();
        idle();
        // The new summary's fab opens a list holding only the one remaining message.
        assertEquals(1, ((ViewGroup) dialog(R.id.Layout_scroll_messages).findViewById(R.id.Layout_scroll_messages)).getChildCount());
    }

    @Test
    public void leavingTheShareScreenDropsItsPromptAndItsReplies() {
        MainActivity main = logInFilled();
        startInnerTest(main);
        send(main, "sharetest");
        open(main, R.id.nav_school);
        pause(1500);
        // After 1.5 s, which is past the share screen's one-second timer, no shown dialog may hold
        // the share button; leaving has therefore dropped the prompt.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.imageButton_shareit) != null));

        send(main, "sharetest");
        Fragment share = screen(main);
        dialog(R.id.imageButton_shareit).findViewById(R.id.imageButton_shareit).performClick();
        // Popping the share screen and running pending transactions removes it at once, before its
        // replies arrive.
        main.navController.popBackStack();
        share.getParentFragmentManager().executePendingTransactions();
        pause(1500);
        // The pop returns to the school screen, and the late replies must not move the app
        // anywhere else.
        assertEquals(R.id.nav_school, destination(main));
    }

    /** Waits for the share chooser and checks it offers the screenshot through the provider. */
    static void assertScreenshotShared(MainActivity main) {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream must be served by the app's
        // FileProvider.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bridatra.drvmanager.provider", image.getAuthority());
        assertTrue(new File(main.getExternalCacheDir(), "image.jpg").length() > 0);
        assertEquals("המבחן שודר בהצלחה!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void innerTestIsSharedAtOnceAfterTheSummaryWithTheStudentsSystemId() {
        MainActivity main = logInFilled();
        startInnerTest(main);
        send(main, "fineltest");
        screen(main).getView().findViewById(R.id.imageButton_fail).performClick();
        idle();
        assertScreenshotShared(main);
        // The first exam received must carry student 9001 with an empty id number, false for the
        // failed test, teacher 7001 and both signatures.
        Map<String, String> exam = api.exams.get(0);
        assertEquals("9001", exam.get("studentId"));
        assertEquals("", exam.get("studentIdNumber"));
        assertEquals("false", exam.get("isPassedInnerTest"));
        assertEquals("7001", exam.get("teacherUserId"));
        assertTrue(exam.get("studentSignture").length() > 0 && exam.get("profMngrSignture").length() > 0);
    }
}
