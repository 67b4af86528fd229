/*
 * Shows a summary screen for the test whose id is in EnterPage.z_testid and records its final
 * result. onCreateView reads the tbltest_new row to set the type label, header, note and lit
 * result icon, then load_tab lists the scored tbltestStatus targets and rewrites the note from
 * them. Each of the three result buttons writes the note and a score back to the test row and
 * broadcasts a screen change through open_main_window_page. An open_messages local broadcast opens
 * a dialog where saved tblmessages entries can be added, deleted and ticked, and ticked ones are
 * prepended to the note. db, metrics, root and txt_note are set in onCreateView and must exist
 * before any loader or listener runs.
 */
package com.bridatra.drvmanager.ui.fineltest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

public class FinelTestFragment extends Fragment {

    private FinelTestViewModel mViewModel;
    DBHandler db ;
    ImageButton  btn_pass,btn_fail,btn_pass_half;
    EditText txt_note;
    DisplayMetrics metrics;

    View root;
    /**
     * Messages dialog, recreated on each open_messages broadcast; load_messages and the checkbox
     * listeners look up views in it, so it must be set before load_messages runs.
     */
    Dialog dialog;
    public static FinelTestFragment newInstance() {
        return new FinelTestFragment();
    }
    /**
     * Parallel arrays indexed by message row position: number_txt holds each message text and
     * number_choose holds 1 when its checkbox is ticked, else 0; both are replaced on every
     * load_messages call.
     */
    String[]  number_txt;
    int[]  number_choose;
    /**
     * Id of the delete button last pressed, that is messageid + 6000; read back when the delete
     * confirmation is accepted.
     */
    int del_id;
    /**
     * Builder created in load_messages and shared by every delete button of that load.
     */
    AlertDialog.Builder ab;
    ArrayAdapter<String> adapter_txt;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.finel_test_fragment, container, false);
        // Set on the activity window, so the window pans to keep the focused note field visible
        // instead of resizing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Screen size in pixels; every row height and text size below is a percentage of it, so it
        // must be filled before load_tab runs.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Registered on each view creation and removed again in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("open_messages"));

        db = new DBHandler(getContext());
        // Column order matters: indexes 0 to 5 are teacher, student, type, date, score and notes,
        // followed by every table column; the loop reads only the first six.
        Cursor c = db.select_sql("select teacher,student,type,datecreated,score,notes, * from tbltest_new where testid =  " + EnterPage.z_testid  );
        btn_pass = root.findViewById(R.id.imageButton_pass);
        btn_fail = root.findViewById(R.id.imageButton_fail);
        btn_pass_half = root.findViewById(R.id.imageButton_pass_half);

        txt_note = root.findViewById(R.id.editText_note);

        // One row is expected per test id; with several rows, the last row's values win.
        while (c.moveToNext()) {
            ImageView lbl = root.findViewById(R.id.textViewtype);
            // Maps the type column to its label image; a type not in this list leaves the layout's
            // default image.
            if( String.valueOf(c.getString(2)).equals("B Automatic")){    lbl.setImageResource( R.drawable.z_lbl_a);}
            if( String.valueOf(c.getString(2)).equals("B Manual")){    lbl.setImageResource( R.drawable.z_lbl_m);}
            if( String.valueOf(c.getString(2)).equals("C1")){    lbl.setImageResource( R.drawable.z_lbl_c1);}
            if( String.valueOf(c.getString(2)).equals("C")){    lbl.setImageResource( R.drawable.z_lbl_c);}
            if( String.valueOf(c.getString(2)).equals("D")){    lbl.setImageResource( R.drawable.z_lbl_d);}
            if( String.valueOf(c.getString(2)).equals("E")){    lbl.setImageResource( R.drawable.z_lbl_e);}

            TextView txtWelcome = (TextView) root.findViewById(R.id.textView_Header);
            // Header is a fixed prefix followed by the student column.
            txtWelcome.setText(" סיכום מבדק - " + c.getString(1) );


            txt_note.setText(c.getString(5));

            // Score 1 lights the pass icon and 2 lights the fail icon; any other number lights
            // neither. Integer.parseInt throws NumberFormatException when the score is null or not
            // numeric.
            if( Integer.parseInt(c.getString(4)) == 1)
            {
                btn_pass.setImageDrawable(getResources().getDrawable(R.drawable.z_status_1_on));
            }
            if( Integer.parseInt(c.getString(4)) == 2)
            {
                btn_fail.setImageDrawable(getResources().getDrawable(R.drawable.z_status_2_on));
            }
            Log.w("db", "start " + c.getString(0) + "  " + c.getString(1)+ "  " + c.getString(2)+ "  " + c.getString(3)+ "  " + c.getString(4));
        }
        c.close();

        // Runs after the note was loaded: when any scored status row exists, load_tab replaces the
        // note text with its numbered target list.
        load_tab();



        // Each result button lights its own icon, turns the other two off, saves the note with the
        // chosen score and then leaves the screen.
        btn_pass_half.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btn_pass.setImageDrawable(getResources().getDrawable(R.drawable.z_status_1_off));
                btn_fail.setImageDrawable(getResources().getDrawable(R.drawable.z_status_2_off));
                btn_pass_half.setImageDrawable(getResources().getDrawable(R.drawable.z_status_3_on));
                // Half pass stores score 1, the same as pass, and differs only by the fixed text
                // appended to the note; single quotes are doubled so the note stays inside the SQL
                // string literal. On reload the pass icon is lit, since only the score is read
                // back.
                db.update_sql("update  tbltest_new  set   notes = '"+  txt_note.getText().toString().replace("'", "''")   + " ----  עבר על תנאי' ,score = 1 where  testid = " + EnterPage.z_testid  );
                open_main_window_page();
            }
        });
        btn_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                btn_pass.setImageDrawable(getResources().getDrawable(R.drawable.z_status_1_on));
                btn_fail.setImageDrawable(getResources().getDrawable(R.drawable.z_status_2_off));
                btn_pass_half.setImageDrawable(getResources().getDrawable(R.drawable.z_status_3_off));
                db.update_sql("update  tbltest_new  set   notes = '"+  txt_note.getText().toString().replace("'", "''")   + "' ,score = 1 where  testid = " + EnterPage.z_testid  );
                open_main_window_page();
            }
        });
        btn_fail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                btn_pass.setImageDrawable(getResources().getDrawable(R.drawable.z_status_1_off));
                btn_fail.setImageDrawable(getResources().getDrawable(R.drawable.z_status_2_on));
                btn_pass_half.setImageDrawable(getResources().getDrawable(R.drawable.z_status_3_off));
                // Fail stores score 2, matching the fail icon check in the load loop.
                db.update_sql("update  tbltest_new  set  notes = '"+  txt_note.getText().toString().replace("'", "''")   + "' , score = 2 where  testid = " + EnterPage.z_testid  );
                open_main_window_page();
            }
        });



        return root;
    }

    /**
     * Rebuilds the message list inside the dialog from tblmessages; each row holds a delete
     * button, the message text and a checkbox, and rows are stacked by top margin in a
     * RelativeLayout.
     */
    void load_messages()
    {

        Cursor c = db.select_sql("select * from tblmessages");
         ab = new AlertDialog.Builder(getContext()); // define the AlertDialog Builder

        RelativeLayout removelayout = (RelativeLayout) dialog.findViewById(R.id.Layout_scroll_messages);
        if (removelayout != null) {removelayout.removeAllViews();}

        // Sized to the row count so index i matches row i; an empty table gives empty arrays and
        // no rows.
        number_txt = new String[c.getCount()];
        number_choose = new int[c.getCount()];

            int i = 0;
            int color_c = 0;
            while (c.moveToNext()) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);

                // Row height is 10% of screen height with integer division: a 1920 px screen gives
                // 1920 / 100 = 19, times 10 = 190 px.
                LinearLayout.LayoutParams MyParams = new LinearLayout.LayoutParams(metrics.widthPixels, (metrics.heightPixels / 100) * 10);
                MyParams.setMargins(5, 5, 5, 5);
                layout.setLayoutParams(MyParams);
                layout.setPadding(5, 5, 5, 5);


                Button btnTag = new Button(getContext());
                btnTag.setText("  " + c.getString(1) + "  ");
                number_txt[i] = c.getString(1);
                number_choose[i] = 0 ;

                CheckBox myCheckBox = new CheckBox(getContext());
                // Id 1000 + i lets the listener recover the row index as id - 1000, so id 1003
                // sets number_choose[3].
                myCheckBox.setId(1000+i);
                myCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox check = dialog.findViewById(v.getId());
                        int z = v.getId();
                        Log.w("tag","" + z);
                        Log.w("tag","" + check);

                        if(  check.isChecked()==true){ number_choose[z-1000] =1;}
                        else{ number_choose[z-1000] =0; }
                    }
                });



                // Text size is 3% of screen height in pixels, 19 * 3 = 57 px on a 1920 px screen.
                btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100) * 3);
                btnTag.setPadding(0, 0, 0, 0);

                btnTag.setGravity(Gravity.RIGHT);
                // Ids are offset from the messageid column: 5000 for the text button, 6000 for the
                // delete button.
                btnTag.setId((Integer.parseInt(c.getString(0))) + 5000);
                btnTag.setBackgroundColor(getResources().getColor(R.color.trans));
                btnTag.setTextColor(Color.BLACK);
                btnTag.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 0.8f));


                ImageButton btnDelete = new ImageButton(getContext());
                btnDelete.setBackgroundResource(R.drawable.z_delete);
                btnDelete.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams MyParams1 = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 0.11f);
                btnDelete.setId((Integer.parseInt(c.getString(0))) + 6000);
                btnDelete.setLayoutParams(MyParams1);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // del_id minus 6000 is the messageid, so button id 6007
                                    // deletes message 7. Reloading rebuilds rows and arrays, so
                                    // all ticks are cleared.
                                    db.update_sql("delete from   tblmessages    where  messageid = " + (del_id - 6000));
                                    load_messages();

                                    //Yes button clicked
                                }
                            }
                        };
                        ab.setMessage("האם ברצונך למחוק?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();

                        // Set after show() returns but before the user can answer, so the positive
                        // handler reads this button's id.
                        del_id = v.getId();
                    }
                });
                layout.addView(btnDelete);
                layout.addView(btnTag);


                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        metrics.widthPixels, (metrics.heightPixels / 100) * 10);
                // Row i sits i row heights from the top, for example row 2 at 380 px on a 1920 px
                // screen.
                rlp.topMargin = i * (((metrics.heightPixels / 100) * 10));
                rlp.leftMargin = 0;

                layout.setLayoutParams(rlp);

                if (color_c == 1) {
                    color_c = 2;
                } else {
                    color_c = 1;
                }
                layout.addView(myCheckBox);
                removelayout.addView(layout);
                i++;
            }
            c.close();


    }
    /**
     * Lists status rows of the current test with a score above 0, showing each target name with an
     * icon chosen by its score, and rebuilds the note text from the same names.
     */
    void load_tab()
    {
        // Columns 0 and 1 are the target type and name looked up by targetid, 2 is testStatusid
        // and 3 is score.
        Cursor c = db.select_sql("select (select target_type from tbltarget where targetid = tbltestStatus.targetid),(select target_name from tbltarget where targetid = tbltestStatus.targetid),testStatusid,score,* from tbltestStatus   where score > 0 and  testid =  " + EnterPage.z_testid );
        RelativeLayout removelayout = (RelativeLayout) root.findViewById(R.id.Layout_scroll_tab);
        if (removelayout != null) {removelayout.removeAllViews();}

        int i = 0;
        int color_c = 0;
        int ii = 1;
        while (c.moveToNext()) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams MyParams = new LinearLayout.LayoutParams(metrics.widthPixels, (metrics.heightPixels / 100) * 7);
            MyParams.setMargins(5, 5, 5, 5);
            layout.setLayoutParams(MyParams);
            layout.setPadding(5, 5, 5, 5);
            Button btnTag = new Button(getContext());
            btnTag.setText( ii+ ".  "  + c.getString(1) + "  ");
            // The first row replaces the note text and later rows append after "\n\r", numbered
            // from 1: targets A and B give "1.  A  " and then "2.  B  " on the next line.
            if(ii == 1)
            {
                txt_note.setText( ii+ ".  "  + c.getString(1) + "  ");

            }else
            {
                txt_note.setText( txt_note.getText().toString()  + "\n\r" + ii+ ".  "  + c.getString(1) + "  ");
            }

            ii++;
            btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100) * 3);
            btnTag.setPadding(0, 0, 0, 0);
            btnTag.setGravity(Gravity.RIGHT);
            // View ids offset testStatusid by 100000 for the icon, 200000 for the text and 300000
            // for the row, so the three stay distinct for ids below 100000.
            layout.setId((Integer.parseInt(c.getString(2))) + 300000);
            btnTag.setId((Integer.parseInt(c.getString(2))) + 200000);
            btnTag.setBackgroundColor(getResources().getColor(R.color.trans));
            Log.w("tag","tag" +  c.getString(3) );
            btnTag.setTextColor(Color.BLACK);

            btnTag.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 0.8f));


            ImageButton btnStatus = new ImageButton(getContext());
            // Drawable chosen by name from the score, so score 2 looks up z_status2; getIdentifier
            // returns 0 when no drawable has that name.
            int imageId1 = this.getResources().getIdentifier("drawable/z_status" + c.getString(3), null, getActivity().getPackageName());
            btnStatus.setImageResource(imageId1);
            btnStatus.setScaleType(ImageView.ScaleType.FIT_XY);
             LinearLayout.LayoutParams MyParams1 = new LinearLayout.LayoutParams(0,
                   LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);

            // The icon gets a fixed 90 by 90 pixel size with padding, unlike the weighted width
            // used for the text.
            LinearLayout.LayoutParams MyParams2 = new LinearLayout.LayoutParams(90, 90);
            btnStatus.setPadding(40, 20, 40, 20);


            int z= this.getResources().getIdentifier("drawable/border_white_1", null, getActivity().getPackageName());
            btnStatus.setBackgroundResource(z);

            btnStatus.setId((Integer.parseInt(c.getString(2))) + 100000);
            btnStatus.setLayoutParams(MyParams2);

            layout.addView(btnStatus);
            layout.addView(btnTag);


            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    metrics.widthPixels, (metrics.heightPixels / 100) * 7);
            // Rows are 7% of screen height, so a 1920 px screen stacks them every 19 * 7 = 133 px.
            rlp.topMargin = i * (((metrics.heightPixels / 100) * 7));
            rlp.leftMargin = 0;

            layout.setLayoutParams(rlp);

            if (color_c == 1) {
                color_c = 2;
            } else {
                color_c = 1;
            }
            removelayout.addView(layout);
            i++;
        }
        c.close();
    }

    void open_main_window_page()
    {
        // Set before broadcasting, so the shared flag is already true when any receiver of
        // message_subject_intent handles the sharetest request.
        EnterPage.share_test = true;
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "sharetest");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
    /**
     * Builds a fresh messages dialog on each open_messages broadcast, wires its cancel, save and
     * choose buttons, shows it and then fills its list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            dialog =new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.layout_messages);
            EditText text ;
            text = dialog.findViewById(R.id.editText_note2_save);
            ImageButton imgbtn_cancel = dialog.findViewById(R.id.imageButton_msg_cancel);
            imgbtn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            ImageButton imgbtn_save = dialog.findViewById(R.id.imageButton_msg_save);
            imgbtn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single quotes are removed rather than doubled before the text goes into the
                    // insert; the list is reloaded so the new message appears at once.
                    db.update_sql("insert into tblmessages  (msg_name) values ('"+text.getText().toString().replace( "'" ,"")+"')");
                    text.setText("");
                    load_messages();
                }
            });
            ImageButton imgbtn_choose = dialog.findViewById(R.id.imageButton_msg_choose);
            imgbtn_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("tag","dsdsdsdsds");
                    // Each ticked message is put in front of the note in index order, so the last
                    // ticked ends up on top: ticking X at 0 and Z at 2 gives Z, then X, then the
                    // old note.
                    for( int z = 0 ; z < number_choose.length ; z++)
                    {
                        Log.w("tag", number_choose[z] + " " + number_txt[z] );
                        if (number_choose[z] == 1) {txt_note.setText(number_txt[z]+ "\r\n" + txt_note.getText().toString());}
                    }
                    dialog.dismiss();

                }
            });

            dialog.show();
            // Filled after show(), since load_messages looks up the list layout inside the dialog.
            load_messages();
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView, so each created view holds exactly one
        // registration.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gets the ViewModel scoped to this fragment.
        mViewModel = ViewModelProviders.of(this).get(FinelTestViewModel.class);
    }
}
