/*
 * Shows every row of tblform, newest datecreated first, as rows of buttons built in code inside
 * the Layout_scroll_setting RelativeLayout. Each row has a delete button and three text buttons
 * for car number, teacher and date. onCreateView must set root, metrics and db before load_class
 * runs, because load_class reads all three. The form_id field is the shared hand-off: click
 * handlers store the clicked form's id there. open_page_test then reads it to build the PDF path,
 * and the delete confirmation reads it to build the DELETE statement.
 */
package com.bridatra.drvmanager.ui.formlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.io.File;

public class FormListFragment extends Fragment {

    /**
     * Created in onCreateView and used by load_class and by the delete confirmation listener.
     */
    DBHandler db;
    /**
     * Recreated at the start of each load_class, so each delete dialog is built on the builder
     * from the latest rebuild.
     */
    AlertDialog.Builder ab;
    /**
     * Id of the last clicked form; each button handler sets it before anything reads it.
     */
    int form_id;

    private FormListViewModel mViewModel;
    /**
     * Screen size in pixels, filled in onCreateView; every row height, row offset and text size
     * below is a fraction of heightPixels.
     */
    DisplayMetrics metrics;
    View root;

    public static FormListFragment newInstance() {
        return new FormListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.form_list_fragment, container, false);
        metrics = new DisplayMetrics();
        // Must run before load_class, which divides heightPixels to size rows and text.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        db = new DBHandler(getContext());

        close_fab();

        load_class();


        return root;
    }

    /**
     * Rebuilds the whole list from the database: it clears the container, queries all forms and
     * adds one row per cursor row, placing each row by absolute top margin. It is called on create
     * and again after each delete so the screen matches the table.
     */
    void load_class() {

        ab = new AlertDialog.Builder(getContext());
        RelativeLayout l = root.findViewById(R.id.Layout_scroll_setting);
        // Clearing first keeps a rebuild after a delete from drawing new rows over the old ones.
        if (l != null) {
            l.removeAllViews();
        }

        // Columns are read by position: 0 formid, 1 type, 2 teacher, 4 carnum, 6 datecreated;
        // columns 3 and 5 are fetched but not read.
        Cursor c1 = db.select_sql("select formid  ,type  ,teacher  ,cartype  ,carnum  ,teachernum  ,datecreated from tblform order by datecreated desc");


        // Row index, used to offset each row one row-height below the previous one.
        int ct = 0;
        while (c1.moveToNext()) {
            String formid_s = c1.getString(0);
            String type_s = c1.getString(1);
            String teacher_s = c1.getString(2);
            String carnum_s = c1.getString(4);
            // Keeps only the text before the first space of datecreated, so a value with a time
            // part shows just its leading portion.
            String date_s = c1.getString(6).split(" ")[0];


            Log.w("tag", " 2121" + formid_s + " " + type_s + " " + teacher_s + " " + date_s + " " + carnum_s);
            //create layout
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Integer division truncates first: with heightPixels 1920, 1920 / 100 = 19, and 19 *
            // 10 gives 190 px per row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
            params.topMargin = metrics.heightPixels / 100 * 10 * ct;
            params.setMargins(5, 5, 5, 5);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
            para.leftMargin = 0;
            // The container is a RelativeLayout, so each row is placed by its top margin. With 190
            // px rows, ct 0, 1 and 2 start at 0, 190 and 380 px.
            para.topMargin = metrics.heightPixels / 100 * 10 * ct;
            ll.setLayoutParams(para);

            //delete button
            Button mainbutton = new Button(getContext());
            mainbutton.setBackgroundResource(getResources().getIdentifier("drawable/z_delete", null, getActivity().getPackageName()));
            // The view id carries the form id, so the click handlers recover the tapped form
            // through v.getId(). formid must parse as an int, or this throws
            // NumberFormatException.
            mainbutton.setId(Integer.parseInt(c1.getString(0)));
            mainbutton.setText(" ");

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            // The weights 0.1 + 0.3 + 0.3 + 0.3 sum to 1.0 over a zero base width. The delete
            // button therefore takes a tenth of the row, and each text button takes three tenths.
            params1.weight = (float) 0.1;
            mainbutton.setLayoutParams(params1);
            mainbutton.setPadding(5, 20, 5, 20);
            mainbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Runs only when the user answers the dialog: Yes deletes the form by form_id
                    // and rebuilds the list, and No leaves everything as it is.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    db.update_sql("delete from   tblform    where  formid = " + form_id);
                                    load_class();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };


                    ab.setMessage("האם ברצונך למחוק?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                    // show() does not block, so form_id is set here before the user can tap Yes,
                    // and the delete listener reads this value.
                    form_id = v.getId();


                    Log.w("tag", "tag" + v.getId());

                }
            });
            ll.addView(mainbutton);

            //car number button
            Button mainbutton11 = new Button(getContext());
            mainbutton11.setBackgroundResource(R.drawable.border_white_1);
            mainbutton11.setText(carnum_s + " ");
            // Text size in pixels is 3% of screen height after truncation, for example 19 * 3 = 57
            // px on a 1920 px screen.
            mainbutton11.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100) * 3);
            mainbutton11.setPadding(0, 0, 0, 0);
            mainbutton11.setId(Integer.parseInt(c1.getString(0)));
            mainbutton11.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params11.weight = (float) 0.3;
            mainbutton11.setLayoutParams(params11);
            mainbutton11.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only the car number button also publishes the id in EnterPage.z_testid; the
                    // teacher and date buttons set form_id alone.
                    EnterPage.z_testid = v.getId();
                    form_id = v.getId();
                    // form_id must be set before this call because open_page_test builds the file
                    // name from it.
                    open_page_test();


                    Log.w("tag", "tag" + v.getId());

                }
            });

            ll.addView(mainbutton11);

            //teacher button
            Button mainbutton1 = new Button(getContext());
            mainbutton1.setBackgroundResource(R.drawable.border_white_1);
            mainbutton1.setText(teacher_s + " ");
            mainbutton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100) * 3);
            mainbutton1.setPadding(0, 0, 0, 0);
            mainbutton1.setId(Integer.parseInt(c1.getString(0)));
            mainbutton1.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params12.weight = (float) 0.3;
            mainbutton1.setLayoutParams(params12);


            mainbutton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    form_id=v.getId();
                    open_page_test();

                    Log.w("tag", "tag" + v.getId());

                }
            });

            ll.addView(mainbutton1);


            //date button
            Button mainbutton2 = new Button(getContext());
            mainbutton2.setBackgroundResource(R.drawable.border_white_1);
            mainbutton2.setText(date_s +  " ");
            mainbutton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100) * 3);
            mainbutton2.setPadding(0, 0, 0, 0);
            mainbutton2.setId(Integer.parseInt(c1.getString(0)));
            mainbutton2.setTextColor(Color.BLACK);


            LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params13.weight = (float) 0.3;
            mainbutton2.setLayoutParams(params13);
            mainbutton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    form_id=v.getId();
                    open_page_test();

                    Log.w("tag", "tag" + v.getId());

                }
            });

            ll.addView(mainbutton2);

            l.addView(ll);
            ct++;
        }
        c1.close();

    }


    /**
     * Opens form<form_id>.pdf in the external cache dir, where FormFragment writes it, in whichever
     * app handles ACTION_VIEW. Any failure, such as no app to handle it, is printed and told in a
     * toast.
     */
    void  open_page_test() {

        // reset the VM policy so a file:// Uri can be handed to another app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The new policy applies to the whole process and stays in effect after this method
        // returns.
        StrictMode.setVmPolicy(builder.build());
        try {

            // With form_id 12 the path is the external cache dir followed by /form12.pdf, joined
            // by string concatenation.
            File path = new File(getContext().getExternalCacheDir() + "/form" + form_id + ".pdf");

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setData(Uri.fromFile(path));
            startActivity(pdfIntent);
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(getContext(), "לא ניתן לפתוח את הקובץ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Posts a local broadcast with action message_subject_intent and what_screen set to close_fab,
     * for whichever receiver registered for that action; it is sent on every onCreateView.
     */
    void close_fab() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to this fragment and is fetched only after the view has been
        // created.
        mViewModel = ViewModelProviders.of(this).get(FormListViewModel.class);
    }



}
