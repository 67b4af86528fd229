/*
 * Shows a signature pad for the name in EnterPage.z_signutrue_name. If the image at
 * EnterPage.signutre_file exists, it is the pad's backdrop. On creation the fragment also adds a
 * tblSignuture row keyed by that path, unless one is already there. Cancel clears the strokes and
 * the backdrop. Save captures the whole RelativeLayout, backdrop and strokes together, as a PNG at
 * the same path, then either broadcasts a move to settings or calls onBackPressed. Screen changes
 * go out as local broadcasts with action message_subject_intent and a what_screen extra, for the
 * host to act on.
 */
package com.bridatra.drvmanager.ui.paintsign;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.DrawingView;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.io.File;
import java.io.FileOutputStream;

public class PaintSignFragment extends Fragment {
    /**
     * Takes no arguments because every input is read from EnterPage statics; a null signutre_file
     * makes the File constructor in onCreateView throw NullPointerException.
     */
    public static PaintSignFragment newInstance() {
        return new PaintSignFragment();
    }

    DBHandler db;
    private PaintSignViewModel mViewModel;
    View root;
    DisplayMetrics metrics;
    private DrawingView drawView;
    /**
     * The layout that is captured on save, so anything drawn inside it ends up in the file, not
     * only the pen strokes.
     */
    RelativeLayout rl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.paint_sign_fragment, container, false);
        db = new DBHandler(getContext());
        // Asks the host to hide its floating action button while this screen is shown.
        close_fab();

        TextView  textViewTeacherName;
        textViewTeacherName = (TextView) root.findViewById(R.id.textViewTeacherName);
        // Concatenating with an empty string shows a null name as the text null instead of
        // throwing.
        textViewTeacherName.setText("" + EnterPage.z_signutrue_name);
        rl = (RelativeLayout) root.findViewById(R.id.relativeLayout11);

        drawView = (DrawingView) root.findViewById(R.id.drawing);
        db = new DBHandler(getContext());
        // Starts from a colour resource as background and black ink; a saved image, if present,
        // replaces the background below.
        drawView.setBackgroundResource(R.color.trans);
        drawView.setColor("#000000");

        File imgFile;
        imgFile = new File(EnterPage.signutre_file);

        // show the previously saved signature as background
        if (imgFile.exists()) {
            Log.w("tag"," getId "+ EnterPage.signutre_file);
            // decodeFile returns null for a file it cannot decode, and the drawable is then built
            // without a bitmap.
            Bitmap myBitmap = BitmapFactory.decodeFile(EnterPage.signutre_file);
            BitmapDrawable ob = new BitmapDrawable(getResources(), myBitmap);
            drawView.setBackgroundDrawable(ob);
        }

        Integer i3;
        Cursor c;
        // register the signature file in the database if it is not there yet
        c = db.select_sql("select * from tblSignuture   where Signutureid =  '" + EnterPage.signutre_file + "'");
        // Rows are counted by stepping through the cursor; only zero versus nonzero matters.
        i3 = 0;
        while (c.moveToNext()) {         i3 = i3 + 1;       }
        c.close();
        if (i3 == 0) {
            // Apostrophes are stripped from the name because it is spliced into a single-quoted
            // SQL literal.
            db.insert_sql("insert into tblSignuture (Signutureid,SignutureName  ) values " +
                    "('" + EnterPage.signutre_file + "','" + EnterPage.z_signutrue_name.replace("'", "")  + "')");
        }

        Button cancel_btn;
        cancel_btn = (Button) root.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the strokes and takes the saved image out of view; the file on disk stays
                // as it was until the next save.
                drawView.startNew();
                drawView.setBackgroundDrawable(null);
            }
        });

        Button save_btn;
        save_btn = (Button) root.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the view drawing cache of rl, so the bitmap shows backdrop plus new strokes
                // exactly as laid out on screen.
                drawView.setDrawingCacheEnabled(true);
                rl.setDrawingCacheEnabled(true);
                rl.setDrawingCacheQuality(1048576);
                Bitmap bm98;
                bm98 = rl.getDrawingCache();
                File imgnew24;
                imgnew24 =new  File(EnterPage.signutre_file);

                FileOutputStream fos28 = null;
                try {
                    // createNewFile does nothing if the file already exists; the stream then
                    // overwrites it from the start.
                    imgnew24.createNewFile();
                    fos28 = new FileOutputStream(imgnew24);
                    // PNG is lossless, so the quality value of 100 is ignored.
                    bm98.compress(Bitmap.CompressFormat.PNG, 100, fos28);
                    fos28.flush();
                    fos28.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing was saved: stay on the signature, and say so.
                    Toast.makeText(getContext(), "החתימה לא נשמרה!", Toast.LENGTH_LONG).show();
                    return;
                }
                // indexOf gives -1 when absent and 0 for a match at the very start, so only a path
                // holding mana after its first character leads to settings; for example
                // /data/mana.png gives 6.
                if(EnterPage.signutre_file.indexOf("mana") > 0 ){
                    go_to_setting();
                }else {
                    onBackPressed();
                }

            }
        });


        return root;
    }
    /**
     * Each helper sends one local broadcast whose what_screen value (close_fab, inner_test or
     * setting) tells the host what to do.
     */
    void close_fab() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
    void go_to_inner() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "inner_test");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
    void go_to_setting() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "setting");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model comes from this fragment's store but declares no members; screen state
        // lives in fields and EnterPage.
        mViewModel = ViewModelProviders.of(this).get(PaintSignViewModel.class);
    }
    public boolean onBackPressed() {
        return false;
    }
}
