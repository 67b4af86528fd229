/*
 * Drives the vehicle form and the form list through the running app, then checks what each leaves
 * in tblform, which intents it starts and which PDF it writes. fill brings a form to one field
 * short of complete through the drawer and its picker dialogs. One test then finishes and saves
 * it, and another saves it as it is. darkPixels opens the written PDF with PDFBox and counts dark
 * pixels in its single image as evidence that something was drawn.
 */
package com.bridatra.drvmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle form, its PDF and the form list. */
public class FormTest extends AppTest {

    /** The form filled in, all but the teacher's number. */
    static View fill(MainActivity main) {
        open(main, R.id.nav_form);
        View form = screen(main).getView();
        form.findViewById(R.id.button_action).performClick();
        // dialog() waits until the picker is showing before a choice is clicked; the second action
        // button is what later stores type 2.
        dialog(R.id.button_type2).findViewById(R.id.button_type2).performClick();
        form.findViewById(R.id.button_car_type).performClick();
        // The wait is on one button of the car picker and the click on another; car_type5 is the
        // one that stores cartype 5.
        dialog(R.id.button_car_type12).findViewById(R.id.button_car_type5).performClick();
        form.findViewById(R.id.button_teacher).performClick();
        // The second teacher row is picked; the save test checks its name on the teacher button.
        rows(dialog(R.id.Layout_scroll_Teacher).findViewById(R.id.Layout_scroll_Teacher)).get(1).performClick();
        ((EditText) form.findViewById(R.id.txt_car_num)).setText("12-345-67");
        ((Switch) form.findViewById(R.id.switch1)).setChecked(true);
        return form;
    }

    static int darkPixels(File pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            PDPage page = doc.getPage(0);
            assertEquals(768, page.getMediaBox().getWidth(), 0.1);
            assertEquals(1024, page.getMediaBox().getHeight(), 0.1);
            COSName name = page.getResources().getXObjectNames().iterator().next();
            BufferedImage image = ((PDImageXObject) page.getResources().getXObject(name)).getImage();
            int dark = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    // getRGB returns packed ARGB, so the low byte is blue and a pixel counts when
                    // it is under 80: black 0xFF000000 counts, white 0xFFFFFFFF does not.
                    if ((image.getRGB(x, y) & 0xFF) < 80) dark++;
                }
            }
            return dark;
        }
    }

    @Test
    public void expiredTokenAndAFailedLogInEndTheTeacherRetries() {
        MainActivity main = logInFilled();
        // Expired tokens make the teacher fetch fail, and the wrong stored password makes the
        // log-in that follows fail too.
        api.expireTokens();
        EnterPage.z_password_name = "wrong";
        open(main, R.id.nav_form);
        screen(main).getView().findViewById(R.id.button_teacher).performClick();
        // Counting from here, exactly one new toast within two seconds shows that the failure is
        // reported once and not retried over and over.
        int toasts = ShadowToast.shownToastCount();
        pause(2000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void formIsStoredDrawnOnAOnePagePdfAndMailedToTheDistrict() throws Exception {
        MainActivity main = logInFilled();
        View form = fill(main);
        assertEquals("מיכל אברהם", text(form.findViewById(R.id.button_teacher)));
        assertEquals("הוצאת רכב משימוש", text(form.findViewById(R.id.button_action)));
        ((EditText) form.findViewById(R.id.txt_teacher_num)).setText("7002");
        form.findViewById(R.id.imageButton_save).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The stored row joins the picks: action 2, the second teacher, car type 5, the car number
        // and 7002.
        assertEquals("2|מיכל אברהם|5|12-345-67|7002", value("select type||'|'||teacher||'|'||cartype||'|'||carnum||'|'||teachernum from tblform"));
        // The started activity carries the mail intent in EXTRA_INTENT, and its attachment must
        // come through the app's FileProvider authority.
        Intent mail = (Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"district1@ministry.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("com.bridatra.drvmanager.provider", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // form1.pdf is expected for the first stored form; more than 200 dark pixels means the
        // form was drawn on the page, not left blank.
        assertTrue(darkPixels(new File(main.getExternalCacheDir(), "form1.pdf")) > 200);
    }

    @Test
    public void formWithAMissingFieldIsNotStored() {
        MainActivity main = logInFilled();
        View form = fill(main);
        // The teacher number is still empty, so saving must only show the toast.
        form.findViewById(R.id.imageButton_save).performClick();
        assertEquals(" יש למלא את כל השדות !", ShadowToast.getTextOfLatestToast());
        // Idling lets any posted work finish first, so a late insert would still be counted.
        idle();
        assertEquals("0", value("select count(*) from tblform"));
    }

    @Test
    public void formListShowsFormsNewestFirstOpensTheirPdfAndDeletes() throws Exception {
        MainActivity main = logInFilled();
        DBHandler db = new DBHandler(app);
        // These rows get formid 1, the January form, and formid 2, the February one; the list must
        // show 2 first.
        db.update_sql("insert into tblform (type, teacher, cartype, carnum, teachernum, datecreated) values ('1', 'דני לוי', '3', '11-111-11', '7001', '2026-01-05 10:00:00')");
        db.update_sql("insert into tblform (type, teacher, cartype, carnum, teachernum, datecreated) values ('2', 'מיכל אברהם', '5', '22-222-22', '7002', '2026-02-07 11:00:00')");
        File pdf = new File(main.getExternalCacheDir(), "form2.pdf");
        pdf.createNewFile();
        open(main, R.id.nav_form_list);
        List<View> forms = rows(screen(main).getView().findViewById(R.id.Layout_scroll_setting));
        assertEquals(2, forms.size());
        ViewGroup newest = (ViewGroup) forms.get(0).getParent();
        // Cells 1 to 3 of a row hold the car number, the teacher and the day part of datecreated,
        // each ending in a space.
        assertEquals("22-222-22 |מיכל אברהם |2026-02-07 ", text(newest.getChildAt(1)) + "|" + text(newest.getChildAt(2)) + "|" + text(newest.getChildAt(3)));

        newest.getChildAt(2).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdf.getPath(), view.getData().getPath());

        // The older row's first cell asks to delete; confirming leaves only formid 2 in the table
        // and one row in the rebuilt list.
        forms.get(1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2", value("select group_concat(formid) from tblform"));
        assertEquals(1, rows(screen(main).getView().findViewById(R.id.Layout_scroll_setting)).size());
    }
}
