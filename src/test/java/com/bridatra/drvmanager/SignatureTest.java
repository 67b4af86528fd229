/*
 * Tests for signature capture in Painter, the signature list and the drawer's signature screen.
 * They share the static EnterPage.signutre_file and EnterPage.z_signutrue_name, which decide which
 * file is written and which name is shown. Tests either set these fields or let a tap set them
 * before building a Painter. stroke feeds synthetic touch events to the drawing view and
 * darkPixels decodes the saved image to measure what was drawn, so the tests that count pixels run
 * in native graphics mode. Saves are checked both on disk and in tblSignuture.
 */
package com.bridatra.drvmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawing, saving and listing signatures. */
public class SignatureTest extends AppTest {

    /**
     * Sends a down, a move to the midpoint and an up, 10 ms apart, along row y: stroke(pad, 20,
     * 200, 40) touches (20,40), then (110,40), then (200,40).
     */
    static void stroke(View pad, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Counts opaque near-black pixels, those with alpha above 200 and each colour channel below
     * 60, so a white or transparent background adds nothing. decodeFile returns null for a missing
     * or unreadable file, and the loop would then throw.
     */
    static int darkPixels(String path) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        int dark = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int p = saved.getPixel(x, y);
                if (Color.alpha(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60) dark++;
            }
        }
        return dark;
    }

    /**
     * Each row of the signature list on the current screen, in display order.
     */
    static List<View> signatures(MainActivity main) {
        return rows(screen(main).getView().findViewById(R.id.Layout_scroll_signuture));
    }

    /**
     * Native graphics mode makes the stroke rasterise into real pixels that darkPixels can count.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void painterDrawsSavesAndReopensTheMainWindowAfterTheManager() {
        MainActivity main = logInFilled();
        send(main, "signture_list");
        // The first row is the manager's: tapping it points EnterPage.signutre_file at manger.jpg
        // and starts Painter.
        signatures(main).get(0).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EnterPage.App_path + "/manger.jpg", EnterPage.signutre_file);
        // Building Painter from the captured intent runs it as the tap would have, and it shows
        // the manager's name as the signer.
        Painter painter = Robolectric.buildActivity(Painter.class, intent).setup().get();
        assertEquals("מנהל מקצועי", ((TextView) painter.findViewById(R.id.textViewTeacherName)).getText().toString());

        stroke(painter.findViewById(R.id.drawing), 20, 200, 40);
        painter.findViewById(R.id.save_btn).performClick();
        // More than 100 dark pixels shows that the stroke from x 20 to x 200 reached the saved
        // file.
        assertTrue(darkPixels(EnterPage.signutre_file) > 100);
        // The saved path must be registered exactly once in tblSignuture; the query quotes it as a
        // literal.
        assertEquals("1", value("select count(*) from tblSignuture where Signutureid = '" + EnterPage.signutre_file + "'"));
        // After the manager's signature is saved, Painter starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(painter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clearDropsStrokesAndOldSignatureAndAnotherSignerGoesBack() throws Exception {
        logInFilled();
        // Both static fields are set before Painter is built without an intent, so Painter takes
        // the file and the name from them.
        EnterPage.signutre_file = EnterPage.App_path + "/sig7001.jpg";
        EnterPage.z_signutrue_name = "דני לוי";
        // An all-black 300 by 100 bitmap is written as the earlier signature, so any of it left
        // after clearing would count as dark pixels.
        try (FileOutputStream out = new FileOutputStream(EnterPage.signutre_file)) {
            Bitmap old = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
            old.eraseColor(Color.BLACK);
            old.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Painter painter = Robolectric.buildActivity(Painter.class).setup().get();
        // The existing file is expected to become the drawing view's background.
        assertTrue(painter.findViewById(R.id.drawing).getBackground() instanceof BitmapDrawable);
        stroke(painter.findViewById(R.id.drawing), 20, 200, 40);
        // Clear must drop both the new stroke and the old background, since the saved file then
        // has no dark pixel at all.
        painter.findViewById(R.id.clear_btn).performClick();
        painter.findViewById(R.id.save_btn).performClick();
        assertEquals(0, darkPixels(EnterPage.signutre_file));
        assertEquals("דני לוי", value("select SignutureName from tblSignuture where Signutureid = '" + EnterPage.signutre_file + "'"));
        // Saving for this signer finishes Painter, unlike the manager's save, which starts
        // MainActivity.
        assertTrue(painter.isFinishing());

        // A file that cannot be written keeps the painter open and says so.
        EnterPage.signutre_file = EnterPage.App_path + "/sig7003.jpg";
        // A directory at the file's path makes writing the image fail.
        new File(EnterPage.signutre_file).mkdir();
        Painter failed = Robolectric.buildActivity(Painter.class).setup().get();
        failed.findViewById(R.id.save_btn).performClick();
        assertEquals("החתימה לא נשמרה!", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());

        // Cancel finishes Painter without saving, and the earlier save left a single row for
        // sig7001.jpg rather than a duplicate.
        EnterPage.signutre_file = EnterPage.App_path + "/sig7001.jpg";
        Painter cancelled = Robolectric.buildActivity(Painter.class).setup().get();
        cancelled.findViewById(R.id.cancel_btn).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals("1", value("select count(*) from tblSignuture where Signutureid = '" + EnterPage.signutre_file + "'"));
    }

    @Test
    public void listShowsARowPerSignatureAndATapOpensPainterOnIt() {
        MainActivity main = logInFilled();
        DBHandler db = new DBHandler(app);
        // Rows are inserted straight through SQL, with the path as Signutureid and the name as
        // SignutureName.
        db.update_sql("insert into tblSignuture (Signutureid, SignutureName) values ('" + EnterPage.App_path + "/sig9001.jpg', 'אבי מזרחי')");
        db.update_sql("insert into tblSignuture (Signutureid, SignutureName) values ('" + EnterPage.App_path + "/sig7001.jpg', 'דני לוי')");
        send(main, "signture_list");
        List<View> rows = signatures(main);
        // Three rows are expected: the manager's and the two inserted.
        assertEquals(3, rows.size());
        // Each row's text ends in a space. The manager's row comes first, then the inserted names
        // in the reverse of their insertion order.
        assertEquals("מנהל מקצועי ", text(rows.get(0)));
        assertEquals("דני לוי ", text(rows.get(1)));
        assertEquals("אבי מזרחי ", text(rows.get(2)));

        // Tapping a row copies its path and name into the static EnterPage fields before Painter
        // starts.
        rows.get(2).performClick();
        idle();
        assertEquals(Painter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(EnterPage.App_path + "/sig9001.jpg", EnterPage.signutre_file);
        assertEquals("אבי מזרחי", EnterPage.z_signutrue_name);
    }

    @Test
    public void drawerSignatureScreenShowsTheOldSignatureRegistersOnceAndSaves() {
        MainActivity main = logInFilled();
        EnterPage.signutre_file = EnterPage.App_path + "/sig7002.jpg";
        EnterPage.z_signutrue_name = "מיכל אברהם";
        signature("sig7002.jpg");
        // Opening the screen twice shows that reopening does not register the signature again, as
        // the count of 1 below confirms.
        for (int i = 0; i < 2; i++) {
            open(main, R.id.nav_sign_paint);
        }
        View paint = screen(main).getView();
        assertEquals(R.id.nav_sign_paint, destination(main));
        assertEquals("מיכל אברהם", ((TextView) paint.findViewById(R.id.textViewTeacherName)).getText().toString());
        assertTrue(paint.findViewById(R.id.drawing).getBackground() instanceof BitmapDrawable);
        assertEquals("1", value("select count(*) from tblSignuture where Signutureid = '" + EnterPage.signutre_file + "'"));

        // With the file removed, the later successful decode proves that the save wrote it anew.
        new java.io.File(EnterPage.signutre_file).delete();
        paint.findViewById(R.id.save_btn).performClick();
        assertNotNull(BitmapFactory.decodeFile(EnterPage.signutre_file));
    }
}
