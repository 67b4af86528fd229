/*
 * Runs the screen for a driving test in progress. It reads the test record and its per-target
 * status rows from the local database, shows the test's details and either a running clock or a
 * fixed duration, and lists one category of targets at a time as numbered rows whose score can be
 * changed through a popup. onCreateView sets things up in order: display metrics, the database
 * handler, load_data (which fills the header and sets do_timer), the three category buttons and
 * the finish button, the first category's rows, then startTimer. The current test id, the clicked
 * row's id and the elapsed seconds are kept in static fields of EnterPage. Screen changes are
 * requested through local broadcasts on the "message_subject_intent" action.
 */
package com.bridatra.drvmanager.ui.activetest;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ActiveTestFragment extends Fragment {
    /**
     * dtlDialog is reused for every row's score popup, and its content is replaced on each row
     * click.
     */
    Dialog statDialog, dtlDialog;
    DBHandler db;
    View root;
    TextView time_txt;
    ImageButton btn_up1, btn_up2, btn_up3;
    /**
     * timer and timerTask exist only while the clock runs; stoptimertask sets timer back to null.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. That lets ticks from the Timer's background thread update views on
     * that thread.
     */
    final Handler handler = new Handler();
    /**
     * Set by load_data when the stored end date equals the start date, meaning the test is still
     * running. It decides whether startTimer runs the clock and whether go_to_finel writes an end
     * date.
     */
    boolean do_timer;
    /**
     * Filled in onCreateView before any load_tab call, because row widths, heights and margins are
     * all derived from it.
     */
    DisplayMetrics metrics;

    private ActiveTestViewModel mViewModel;

    public static ActiveTestFragment newInstance() {
        return new ActiveTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.active_test_fragment, container, false);
        metrics = new DisplayMetrics();
        // This must happen before load_tab at the end of this method, which sizes every row from
        // these metrics.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        close_fab();
        statDialog = new Dialog(getContext());
        dtlDialog = new Dialog(getContext());
        // A window feature must be requested before a dialog gets content; dtlDialog's content is
        // only set later, in the row click handler.
        statDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dtlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        db = new DBHandler(getContext());
        // Needs db and root ready first. It must also finish before startTimer below, since it
        // sets do_timer and time_txt.
        load_data();

        ImageButton btn_up1 = (ImageButton) root.findViewById(R.id.imageButton_1);
        final ImageButton btn_up2 = (ImageButton) root.findViewById(R.id.imageButton_2);
        final ImageButton btn_up3 = (ImageButton) root.findViewById(R.id.imageButton_3);
        // Each category button shows its own selected image and the other two unselected images,
        // then reloads the rows with a condition matching that category's target type.
        btn_up1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_up1.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_1_yes));
                btn_up2.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_2_no));
                btn_up3.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_3_no));
                // This string is spliced into load_tab's WHERE clause, where it compares the type
                // of each status row's target (looked up in tbltarget) to a literal.
                load_tab("(select target_type from tbltarget where targetid = tbltestStatus.targetid) = 'שליטה ברכב'");
            }
        });
        btn_up2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_up1.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_1_no));
                btn_up2.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_2_yes));
                btn_up3.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_3_no));
                load_tab("(select target_type from tbltarget where targetid = tbltestStatus.targetid) = 'התנועה'");
            }
        });
        btn_up3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_up1.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_1_no));
                btn_up2.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_2_no));
                btn_up3.setImageDrawable(getResources().getDrawable(R.drawable.z_upper_3_yes));
                load_tab("(select target_type from tbltarget where targetid = tbltestStatus.targetid) = 'הדרך'");
            }
        });

        Button btn_finel = (Button) root.findViewById(R.id.imageButton_finel);
        btn_finel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go_to_finel();

            }
        });


        // The first category is shown at start, which matches button 1's listener.
        load_tab("(select target_type from tbltarget where targetid = tbltestStatus.targetid) = 'שליטה ברכב'");

        startTimer();

        return root;
    }

    /**
     * Reads the current test's row by EnterPage.z_testid, with columns taken by position: 0
     * teacher, 2 type, 3 start date, 6 end date. Reordering the SELECT list breaks these reads. A
     * type other than the six listed leaves the layout's default label image.
     */
    void load_data() {

        Cursor c_data = db.select_sql("select teacher,student,type,datecreated,score,notes,dateend, * from tbltest_new where testid =  " + EnterPage.z_testid);
        while (c_data.moveToNext()) {
            TextView txt_teacher = (TextView) root.findViewById(R.id.textViewteacher);
            txt_teacher.setText(c_data.getString(0));

            ImageView txt_type = (ImageView) root.findViewById(R.id.textViewtype);
            if (String.valueOf(c_data.getString(2)).equals("B Automatic")) {
                txt_type.setImageResource(R.drawable.z_lbl_a);

            }
            if (String.valueOf(c_data.getString(2)).equals("B Manual")) {
                txt_type.setImageResource(R.drawable.z_lbl_m);

            }
            if (String.valueOf(c_data.getString(2)).equals("C1")) {
                txt_type.setImageResource(R.drawable.z_lbl_c1);

            }

            if (String.valueOf(c_data.getString(2)).equals("C")) {
                txt_type.setImageResource(R.drawable.z_lbl_c);

            }

            if (String.valueOf(c_data.getString(2)).equals("D")) {
                txt_type.setImageResource(R.drawable.z_lbl_d);

            }
            if (String.valueOf(c_data.getString(2)).equals("E")) {
                txt_type.setImageResource(R.drawable.z_lbl_e);

            }


            time_txt = (TextView) root.findViewById(R.id.textViewtime);
            // Reset before the date math, so a parse failure leaves "00:00" showing.
            time_txt.setText("00:00");

            String s_date_start = c_data.getString(3);
            String s_date_end = c_data.getString(6);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date d_date_start = simpleDateFormat.parse(s_date_start);
                Date d_date_end = simpleDateFormat.parse(s_date_end);
                Date d_date_now = new Date();

                // Gives whole seconds between end and start. Zero is the case treated as a running
                // test.
                long diff = (d_date_end.getTime() - d_date_start.getTime()) / 1000;
                Log.w("db", "diff " + diff);
                Log.w("db", "start " + c_data.getString(3) + "  " + c_data.getString(6));
                if (diff == 0) {

                    // Here diff is in milliseconds, and dividing by 1000 seeds
                    // EnterPage.test_length with the seconds elapsed since the start. The clock
                    // ticks on from that value. Example: start 10:00:00, now 10:02:05 gives 125000
                    // ms, so test_length is 125.
                    diff = d_date_now.getTime() - d_date_start.getTime();
                    Log.w("db", "diff " + diff);
                    EnterPage.test_length = (int) (diff / 1000);

                    do_timer = true;
                } else {
                    // A finished test shows its duration once and gets no clock.
                    do_timer = false;
                    int time = (int) diff;
                    // Worked example: 3725 s gives iHour 1, iMinute 62 and iSecond 3725 − 62·60 =
                    // 5. Because an hour part exists, minutes drop by 60 to 2, giving "1:02:05".
                    // For 125 s there is no hour part, giving "02:05".
                    int iHour = time / 3600; //the hour part of time
                    int iMinute = time / 60; //the minute part of time
                    int iSecond = time - (iMinute * 60); //the left second part
                    String sMin = "";
                    if (iHour > 0) {
                        sMin = iHour + ":";
                        iMinute -= iHour * 60;
                    }

                    if (iMinute < 10)
                        sMin += "0" + iMinute;
                    else
                        sMin += iMinute;

                    sMin += ":";

                    if (iSecond < 10)
                        sMin += "0" + iSecond;
                    else
                        sMin += iSecond;
                    time_txt.setText(sMin);
                }


            } catch (ParseException e) {
                // On a parse failure do_timer keeps its previous value and the text stays "00:00".
                e.printStackTrace();
            }


            Log.w("db", "start " + c_data.getString(3) + "  " + c_data.getString(6));
        }
        c_data.close();
    }

    /**
     * Starts the clock only when load_data marked the test running, so it must be called after
     * load_data.
     */
    public void startTimer() {
        //set a new Timer
        if (do_timer) {
            timer = new Timer();

            //initialize the TimerTask's job
            initializeTimerTask();

            //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread and only posts work to handler. The increment
     * and text update happen on the handler's thread once per second, keeping
     * EnterPage.test_length equal to the elapsed seconds. Formatting works as in load_data: 61 s
     * becomes "01:01".
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                //use a handler to update the elapsed time on the UI thread
                handler.post(new Runnable() {
                    public void run() {
                        EnterPage.test_length++;
                        Log.w("tag", "" + EnterPage.test_length);
                        int iHour = EnterPage.test_length / 3600; //the hour part of time
                        int iMinute = EnterPage.test_length / 60; //the minute part of time
                        int iSecond = EnterPage.test_length - (iMinute * 60); //the left second part

                        String sMin = "";
                        if (iHour > 0) {
                            sMin = iHour + ":";
                            iMinute -= iHour * 60;
                        }
                        if (iMinute < 10)
                            sMin += "0" + iMinute;
                        else
                            sMin += iMinute;
                        sMin += ":";
                        if (iSecond < 10)
                            sMin += "0" + iSecond;
                        else
                            sMin += iSecond;

                        time_txt.setText(sMin);
                    }
                });
            }
        };
    }

    /**
     * Cancelling stops further runs, and clearing the field makes a second call do nothing. That
     * lets both go_to_finel and onDestroyView call it.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Stops the clock first so no tick runs after the end is recorded. Only a running test gets
     * dateend set to SQLite's local current time. After that, load_data sees a nonzero difference
     * and shows a fixed duration. The broadcast then asks the receiver on that action for the
     * "fineltest" screen.
     */
    void go_to_finel(){

        stoptimertask();
        if(do_timer)
        {
            String sql_update="update  tbltest_new set dateend = datetime('now', 'localtime')  where  testid = "+ EnterPage.z_testid;
            db.update_sql(sql_update);
        }

        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen","fineltest");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Builds one row per status row of the current test that matches _where, replacing any rows
     * already shown. Columns are read by position: 1 target name, 2 testStatusid, 3 score.
     */
    void load_tab(String _where) {
        Cursor c_targets = db.select_sql("select " +
                "(select target_type  from tbltarget  where targetid =tbltestStatus.targetid), " +
                "(select target_name  from tbltarget  where targetid =tbltestStatus.targetid), "
                + "testStatusid,"
                + "score," +
                "* from tbltestStatus where " + _where +" and  testid =  " + EnterPage.z_testid);

        RelativeLayout tab_mother = (RelativeLayout) root.findViewById(R.id.Layout_scroll_tab);
        if (tab_mother != null) {
            tab_mother.removeAllViews();
        }

        // lin_num is the zero-based position used for the top margin; cc is the one-based number
        // shown in the label.
        int lin_num = 0;
        int cc = 1;
        while (c_targets.moveToNext()) {
            LinearLayout linear_main = new LinearLayout(getContext());
            linear_main.setOrientation(LinearLayout.HORIZONTAL);
            // The division runs first as integer math: a 1920 px height gives 1920 / 100 = 19,
            // times 7 = 133 px per row.
            LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 7);
            linear_main.setLayoutParams(prams);

            Button btn = new Button(getContext());
            int id_bck_btn = getResources().getIdentifier("drawable/" + "bck_cell", null, getActivity().getPackageName());
            int id_bck_line = getResources().getIdentifier("drawable/" + "border_white_1", null, getActivity().getPackageName());

            String content_line1 = " " + cc + ". " + c_targets.getString(1) + " ";

            btn.setText(content_line1);
            // The size is in raw pixels, so 1920 / 200 * 7 = 63 px. On Android O and later, the uniform
            // auto-size range of 12 to 20 dp set next takes over.
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,  metrics.heightPixels / 200 * 7);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btn.setAutoSizeTextTypeUniformWithConfiguration(
                        12, 20, 1,
                        TypedValue.COMPLEX_UNIT_DIP);
            }
            btn.setGravity(Gravity.RIGHT);
            // Each row derives three view ids from its testStatusid: image 100000 +, button 200000
            // +, row 300000 +. For id 42 these are 100042, 200042 and 300042. The popup handlers
            // recover the others from the button id by these offsets.
            linear_main.setId(300000 + Integer.parseInt(c_targets.getString(2)));
            btn.setId(200000 + Integer.parseInt(c_targets.getString(2)));
            btn.setBackgroundResource(id_bck_line);
            Log.w("tag", "tag" + c_targets.getString(3));
            btn.setTextColor(Color.BLACK);


            // Zero width with weight 0.8 makes the button take the space left after the fixed 90
            // px image.
            LinearLayout.LayoutParams par_btn = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);

            btn.setLayoutParams(par_btn);



            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored in a static field that the popup's status handlers read later, so
                    // they act on the row whose button was clicked last.
                    EnterPage.z_targetid = v.getId();
                    Log.w("tag", "tag" + v.getId());
                    Button btn_popup = (Button) v;
                    // Setting the content again creates fresh views, so listeners from an earlier
                    // row's popup are not kept.
                    dtlDialog.setContentView(R.layout.layout_status);
                    ImageButton btn_status0 = (ImageButton) dtlDialog.findViewById(R.id.imageButton_status0);
                    TextView txt_content = (TextView) dtlDialog.findViewById(R.id.textView_popup);
                    txt_content.setText(btn_popup.getText().toString());


                    //adding on click listener
                    btn_status0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Subtracting 200000 gives back testStatusid, so 200042 becomes 42.
                            // Subtracting 100000 instead finds that row's image (100042), which is
                            // switched to the drawable for the new score. The other four status
                            // buttons do the same for scores 1 to 4.
                            String sql_update = "update  tbltestStatus set score = 0 where  testStatusid = " + (EnterPage.z_targetid - 200000);
                            db.update_sql(sql_update);

                            ImageButton btn = (ImageButton) root.findViewById(EnterPage.z_targetid - 100000);
                            btn.setImageResource(getResources().getIdentifier("drawable/" + "z_status0", null, getActivity().getPackageName()));
                            LinearLayout la_z = (LinearLayout) root.findViewById(EnterPage.z_targetid + 100000);

                            dtlDialog.dismiss();

                        }
                    });

                    //adding on click listener
                    ImageButton btn_status1 = (ImageButton) dtlDialog.findViewById(R.id.imageButton_status1);
                    btn_status1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String sql_update = "update  tbltestStatus set score = 1 where  testStatusid = " + (EnterPage.z_targetid - 200000);
                            db.update_sql(sql_update);

                            ImageButton btn = (ImageButton) root.findViewById(EnterPage.z_targetid - 100000);
                            btn.setImageResource(getResources().getIdentifier("drawable/" + "z_status1", null, getActivity().getPackageName()));
                            LinearLayout la_z = (LinearLayout) root.findViewById(EnterPage.z_targetid + 100000);

                            dtlDialog.dismiss();
                        }
                    });

                    //adding on click listener
                    ImageButton btn_status2 = (ImageButton) dtlDialog.findViewById(R.id.imageButton_status2);
                    btn_status2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String sql_update = "update  tbltestStatus set score = 2 where  testStatusid = " + (EnterPage.z_targetid - 200000);
                            db.update_sql(sql_update);

                            ImageButton btn = (ImageButton) root.findViewById(EnterPage.z_targetid - 100000);
                            btn.setImageResource(getResources().getIdentifier("drawable/" + "z_status2", null, getActivity().getPackageName()));
                            LinearLayout la_z = (LinearLayout) root.findViewById(EnterPage.z_targetid + 100000);

                            dtlDialog.dismiss();
                        }
                    });

                    //adding on click listener
                    ImageButton btn_status3 = (ImageButton) dtlDialog.findViewById(R.id.imageButton_status3);
                    btn_status3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String sql_update = "update  tbltestStatus set score = 3 where  testStatusid = " + (EnterPage.z_targetid - 200000);
                            db.update_sql(sql_update);

                            ImageButton btn = (ImageButton) root.findViewById(EnterPage.z_targetid - 100000);
                            btn.setImageResource(getResources().getIdentifier("drawable/" + "z_status3", null, getActivity().getPackageName()));
                            LinearLayout la_z = (LinearLayout) root.findViewById(EnterPage.z_targetid + 100000);

                            dtlDialog.dismiss();
                        }
                    });

                    //adding on click listener
                    ImageButton btn_status4 = (ImageButton) dtlDialog.findViewById(R.id.imageButton_status4);
                    btn_status4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String sql_update = "update  tbltestStatus set score = 4 where  testStatusid = " + (EnterPage.z_targetid - 200000);
                            db.update_sql(sql_update);

                            ImageButton btn = (ImageButton) root.findViewById(EnterPage.z_targetid - 100000);
                            btn.setImageResource(getResources().getIdentifier("drawable/" + "z_status4", null, getActivity().getPackageName()));
                            LinearLayout la_z = (LinearLayout) root.findViewById(EnterPage.z_targetid + 100000);

                            dtlDialog.dismiss();
                        }
                    });


                    dtlDialog.show();
                }
            });

            ImageButton img = new ImageButton(getContext());


            // The icon is chosen by name from the score: a score of 3 gives "z_status3". These are
            // the same names the popup handlers set, so the initial icon and an updated icon
            // agree.
            int id_img = getResources().getIdentifier("drawable/" + "z_status" + c_targets.getString(3), null, getActivity().getPackageName());

            img.setImageResource(id_img);
            img.setScaleType(ImageView.ScaleType.FIT_XY);

            LinearLayout.LayoutParams par_img22 = new LinearLayout.LayoutParams(90, 90);

            img.setPadding(40, 20, 40, 20);

            img.setBackgroundResource(id_bck_line);
            // Uses the same 100000 offset that the popup handlers subtract back to, so the image
            // can be found from the button id.
            img.setId(100000 + Integer.parseInt(c_targets.getString(2)));
            img.setLayoutParams(par_img22);

            linear_main.addView(img);
            linear_main.addView(btn);

            RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(metrics.widthPixels, (metrics.heightPixels / 100) * 7);
            // Rows are stacked by absolute offsets in the RelativeLayout, each row's top margin
            // being row height times position. With 133 px rows, the third row (lin_num 2) starts
            // at 266 px.
            pr.topMargin = (metrics.heightPixels / 100) * 7 * lin_num;
            pr.leftMargin = 0;
            linear_main.setLayoutParams(pr);

            tab_mother.addView(linear_main);


            lin_num++;
            cc++;
        }
        // Closed only after every row is built, because the click handlers do not read the cursor.
        c_targets.close();
    }




    /**
     * Sent at the start of onCreateView; what it closes is up to the receiver on that action.
     */
    void close_fab(){
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen","close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clock starts again with the next view, from the test's start date.
        stoptimertask();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // TODO: Use the ViewModel
        mViewModel = ViewModelProviders.of(this).get(ActiveTestViewModel.class);



    }

}
