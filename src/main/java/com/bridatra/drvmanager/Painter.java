/*
 * Lets the user draw a signature and stores it as a PNG at the path held in
 * EnterPage.signutre_file, shown under the name in EnterPage.z_signutrue_name; both must be set
 * before this activity starts. On opening, an existing file at that path becomes the drawing
 * background, and a tblSignuture row linking path and name is added if none exists yet. Saving
 * captures the whole layout into a bitmap, writes it over the file, and then returns either to
 * MainActivity or to the previous screen depending on the path.
 */
package com.bridatra.drvmanager;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("deprecation")
public class Painter extends AppCompatActivity {

    // custom drawing view
    private DrawingView drawView;
    RelativeLayout rl;
    DBHandler db ;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painter);

        db = new DBHandler(this);
        TextView teacher_name = findViewById(R.id.textViewTeacherName);
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        teacher_name.setText(""+EnterPage.z_signutrue_name);


        rl = (RelativeLayout) findViewById(R.id.relativeLayout11);
        // get drawing view
        drawView = (DrawingView) findViewById(R.id.drawing);
        db = new DBHandler(this);
        // set background image

        drawView.setBackgroundResource(R.color.trans);
        drawView.setColor("#000000");
        // When a signature was already saved at this path it becomes the background, so reopening
        // the screen shows it for editing or re-signing.
        File file = new File(EnterPage.signutre_file);
        if(file.exists()) {
            Log.w("tag", " getId " + EnterPage.signutre_file);
            Bitmap bitmap = BitmapFactory.decodeFile(EnterPage.signutre_file);
            BitmapDrawable bmd = new BitmapDrawable(getResources(), bitmap);
            drawView.setBackgroundDrawable(bmd);
        }

        // Counts the rows already stored for this path; the insert below runs only when the count
        // is zero, so opening the same signature again adds no duplicate row.
        Cursor get_row = db.getReadableDatabase().rawQuery("select * from tblSignuture   where Signutureid =  ?",
                new String[]{EnterPage.signutre_file});

        Integer how_m = 0;
        while (get_row.moveToNext()) {
            how_m=how_m+1;

        }
        get_row.close();

        if (how_m== 0){
            SQLiteDatabase wdb = db.getWritableDatabase();
            // The name is stored with apostrophes removed.
            wdb.execSQL("insert into tblSignuture (Signutureid,SignutureName  ) values (?,?)",
                    new Object[]{EnterPage.signutre_file, EnterPage.z_signutrue_name.replace("'","")});
            wdb.close();
        }


        Button btnCancelDrawing =(Button) findViewById(R.id.clear_btn);
        btnCancelDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also drops the background image, so a previously saved signature
                // disappears from view too; the file itself is unchanged until Save.
                drawView.startNew();
                drawView.setBackgroundDrawable(null);


            }
        });

        Button cancel_btn =(Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // save button
        Button btnSave =(Button) findViewById(R.id.save_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mkdir creates only the last directory of App_path, so its parent must already
                // exist; the checks below only log the outcome.
                File folder = new File(EnterPage.App_path);
                if (!folder.exists()) {
                    // app folder doesn't exist, create it
                    folder.mkdir();
                }

                if (folder.exists()) {
                    Log.w("tag", "good");
                } else {
                    Log.w("tag", "not good");
                }

                // The bitmap comes from the container layout's drawing cache, not from the drawing
                // view alone, so whatever the layout shows around the strokes ends up in the PNG.
                drawView.setDrawingCacheEnabled(true);
                rl.setDrawingCacheEnabled(true);
                rl.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                Bitmap bitmap = rl.getDrawingCache();
                File saveLocnDir = new File(EnterPage.signutre_file);
                try {

                    // createNewFile returns false without error when the file already exists; the
                    // stream below then overwrites the old image.
                    saveLocnDir.createNewFile();

                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(saveLocnDir);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        // PNG is a lossless format, the compression factor (100) is ignored

                        output.flush();

                        output.close();



                    } catch (Exception e) {
                        // Both catches show the same message and return, so the screen is left
                        // only after a successful write.
                        e.printStackTrace();
                        // Nothing was saved: stay on the signature, and say so.
                        Toast.makeText(getApplicationContext(), "החתימה לא נשמרה!", Toast.LENGTH_LONG).show();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "החתימה לא נשמרה!", Toast.LENGTH_LONG).show();
                    return;
                }

                Log.w("tag", "   "+EnterPage.signutre_file.indexOf("manger"));

                // indexOf gives -1 when "manger" is absent and 0 when the path starts with it, and
                // both cases go back; e.g. a path with "manger" at index 10 opens MainActivity
                // instead.
                if (EnterPage.signutre_file.indexOf("manger")>0){
                    go_to_setting();
                }else {
                    onBackPressed();
                }


            }
        });

    }

    /**
     * Starts a fresh MainActivity on top of the current back stack, with no intent flags.
     */
    void go_to_setting() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }





}
