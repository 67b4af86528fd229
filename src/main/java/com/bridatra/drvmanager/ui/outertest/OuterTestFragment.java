/*
 * Collects the details of an outside driving test (teacher, student name, 9-digit id number, date
 * and vehicle type) and turns them into local database rows. On start it inserts one tbltest_new
 * row marked 'out', then one tbltestStatus row for each tbltarget row of the chosen vehicle
 * category, and stores the new id in EnterPage. Signatures are image files under
 * EnterPage.App_path; when one is missing, a local broadcast opens the signature screen instead. A
 * payment button posts the id number to GetStudentPaidItems and shows which items are paid; a
 * "secure token expired" reply fetches a new token and repeats the lookup. Screen changes go out
 * as "message_subject_intent" broadcasts, and state shared with other screens lives in static
 * EnterPage fields.
 */
package com.bridatra.drvmanager.ui.outertest;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.AsyncHttpPost;
import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OuterTestFragment extends Fragment  {

    private static final String LAUNCH_FROM_URL = "com.androidsrc.launchfrombrowser";
    private OuterTestViewModel mViewModel;
    View root;
    TextView txtDate;
    Dialog typeDialog;
    Dialog payDialog;
    ImageButton btn_date,z_pay;
    /**
     * Today's date, copied from a fresh Calendar on each date-button tap to seed the picker.
     */
    private int mYear, mMonth, mDay,mHour,mMinute;
    DisplayMetrics metrics;
    EditText t_car_number, t_student, t_taz;
    /**
     * Vehicle choice, 0 until one of the six dialog buttons sets it to 1..6; choose_type maps it
     * to labels.
     */
    int z_type = 0;
    String z_studentid;
    String z_teacherid;
    int z_teacher = 0;
    String z_student = "";
    /**
     * Id number value that the start button reads from t_taz.
     */
    String z_viahcal_id;
    TextView t_teacher;
    TextView t_car;
    DBHandler db;
    public ProgressDialog progress;
    /**
     * Set to 1 or 0 from the payment reply, and reset to 0 at the start of each lookup.
     */
    int pay_RegistrationFee;
    int pay_InnerTest;
    /**
     * Vehicle label written to the type column; only choose_type assigns it.
     */
    String type_to_insert;
    public static OuterTestFragment newInstance() {
        return new OuterTestFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.outer_test_fragment, container, false);


/* this part is to open sininture IF not exists
if it exsits nothing changes.
 */
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sends the close_fab screen request before this screen checks any signature.
        close_fab();
        // EnterPage.signutre_file is shared static state: here it points at the manager's image,
        // and the start button later repoints it at the student's.
        EnterPage.signutre_file = EnterPage.App_path + "/manger.jpg";
        File fZ = new File(EnterPage.signutre_file);
        // Without the manager image a toast asks for it, and the static names are set before
        // open_signutrue broadcasts; when the file exists nothing changes.
        if(!fZ.exists())
        {
            Toast.makeText(getContext(), "יש למלא חתימה של מנהל מקצועי", Toast.LENGTH_SHORT).show();
            EnterPage.z_teacher_name = "מנהל מקצועי";
            EnterPage.z_signutrue_name = "מנהל מקצועי";

            open_signutrue();
        }

        t_student = (EditText) root.findViewById(R.id.textViewstudent);
        t_taz = (EditText) root.findViewById(R.id.textViewtaz);
        t_car_number = (EditText) root.findViewById(R.id.textViewcarnumber);

        t_teacher = (TextView) root.findViewById(R.id.textViewteacher);
        t_car = (TextView) root.findViewById(R.id.textViewcar);


        txtDate = (TextView) root.findViewById(R.id.textViewDate);
        final Calendar c = Calendar.getInstance();
        // Default date label in yyyy-MM-dd, zero-padded, with no time part.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        String format = s.format(c.getTime());
        txtDate.setText(format + "");
        // A non-empty EnterPage.Date_to_pass replaces today's date; this reads its length, so the
        // field must not be null.
        if (EnterPage.Date_to_pass.length() > 0) { txtDate.setText(EnterPage.Date_to_pass); }
        z_pay = (ImageButton) root.findViewById(R.id.imgbtn_student_pay);
        db = new DBHandler(getContext());
        t_teacher.setText(EnterPage.z_teacher_name);
        progress=new ProgressDialog(getContext());
        // Teacher id used as teacherid in both inserts and logged below.
        z_teacherid = EnterPage.z_teacher_id;
        Log.w("tag","z_teacherid tag" + z_teacherid);
        // Both dialogs are built once here and reused each time they open, so their buttons keep
        // the views set up here.
        typeDialog = new Dialog(getContext());
        typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        typeDialog.setContentView(R.layout.layout_type);
        payDialog = new Dialog(getContext());
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDialog.setContentView(R.layout.layout_pay_test);
        // Fields passed in a launch link are separated by "@@@": teacher, student, id number
        Intent mIntent = getActivity().getIntent();
        if (mIntent != null && mIntent.getData() != null)
        {
            Log.w("sharoni",mIntent.getAction());
            // The data Uri as text; split on "@@@", index 0 holds whatever comes before the first
            // separator.
            String r = mIntent.getData() + "";
            Log.w("sharoni",""+r);
            String[] separated = r.split("@@@");

            Log.w("sharoni0",""+separated[0]);
            if(separated.length>1)
            {
                Log.w("sharoni1",""+separated[1]);
            }
            if(separated.length>2)
            {
                Log.w("sharoni2",""+separated[2]);
            }
            if(separated.length>3)
            {
                Log.w("sharoni3",""+separated[3]);
            }

            // Each field is filled only when its part exists, so a link with two parts sets the
            // teacher and leaves student and id as laid out. URLDecoder turns "%20" and "+" into
            // spaces, so "A+B" shows as "A B".
            if(separated.length>1)
            {
                t_teacher.setText(URLDecoder.decode(separated[1]));
            }
            if(separated.length>2)
            {
                t_student.setText(URLDecoder.decode(separated[2]));
            }
            if(separated.length>3)
            {
                t_taz.setText(URLDecoder.decode(separated[3]));
            }



        }
        else
        {
            Log.w("sharoni","Normal application launch");
        }


        btn_date = (ImageButton) root.findViewById(R.id.imgbtn_date);
        // The picker label is not zero-padded and adds 1 to the zero-based month: day 5 of month
        // index 2 reads "...-3-5", unlike the padded default.
        btn_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);//לקחת את שנה הנוכחית
                mMonth = c.get(Calendar.MONTH);//לקחת את חדש הנוכחית
                mDay = c.get(Calendar.DAY_OF_MONTH);//לקחת את היום הנוכחי


                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),R.style.DatePickerDialogTheme,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        txtDate.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);

                    }
                }, mYear, mMonth, mDay);


                datePickerDialog.show();




            }
        });

        // Each tap rebinds all six type buttons before showing the dialog; each button sets z_type
        // to its number, runs choose_type and closes the dialog.
        ImageButton btn_type = (ImageButton) root.findViewById(R.id.imgbtn_car);
        btn_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button btn;
                btn = (Button) typeDialog.findViewById(R.id.button_type1);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 1;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type2);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {

                            z_type = 2;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type3);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {

                            z_type = 3;
                            choose_type();
                            typeDialog.dismiss();

                        }
                    }

                });

                btn = (Button) typeDialog.findViewById(R.id.button_type4);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 4;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type5);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 5;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type6);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 6;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                typeDialog.show();
            }
        });
        // Tapping the vehicle label opens the same type dialog with the same six bindings as the
        // car button.
        t_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button btn;
                btn = (Button) typeDialog.findViewById(R.id.button_type1);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 1;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type2);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {

                            z_type = 2;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type3);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {

                            z_type = 3;
                            choose_type();
                            typeDialog.dismiss();

                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type4);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 4;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type5);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 5;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                btn = (Button) typeDialog.findViewById(R.id.button_type6);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        {
                            z_type = 6;
                            choose_type();
                            typeDialog.dismiss();
                        }
                    }

                });
                typeDialog.show();
            }
        });

        z_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The lookup needs more than 7 characters of id, which is looser than the exact 9
                // the start button demands.
                if (t_taz.getText().toString().length() > 7) {
                    load_pay_data();
                } else {
                    Toast.makeText(getContext(), "יש למלא תעודת זהות של תלמיד", Toast.LENGTH_SHORT).show();
                }
            }
        });


        Button btn = (Button) root.findViewById(R.id.imgbtn_start);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start requires a chosen date (label differs from the prompt text), exactly 9 id
                // characters, non-empty student and teacher, and a non-empty
                // EnterPage.z_test_name, which choose_type sets.
                if (!txtDate.getText().toString().equals("בחר תאריך") && t_taz.getText().toString().length() == 9 && t_student.getText().toString().length()>0 && t_teacher.getText().toString().length()>0 && EnterPage.z_test_name.length()>0) {


                    // The student's signature is expected at App_path + "/sig" + id + ".jpg"; id
                    // 123456789 gives "/sig123456789.jpg".
                    EnterPage.signutre_file = EnterPage.App_path + "/sig" + t_taz.getText().toString() + ".jpg";
                    EnterPage.z_signutrue_name = t_student.getText().toString();

                    File f = new File(EnterPage.signutre_file);


                    // Without that file nothing is inserted; the signature screen opens and the
                    // user has to press start again.
                    if (!f.exists()) {
                        Toast.makeText(getContext(), "יש למלא חתימה של תלמיד", Toast.LENGTH_SHORT).show();
                        Log.w("tag","no sig" + z_teacherid);
                        open_signutrue();

                    } else {
                        final Calendar c = Calendar.getInstance();
                        // The current time of day is appended to the chosen date for testtime, for
                        // example "...-3-5" + " " + "14:30:00".
                        SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss");
                        String format = s.format(c.getTime());
                        // Values go through sqlEscapeString; apostrophes are stripped from the
                        // student and teacher names first. The id fills both taz and studentid,
                        // score starts at 0, carid is '0', notes empty, testtype 'out', and
                        // datecreated/dateend use SQLite local time.
                        String strSQL = "insert into tbltest_new (taz,student,type,teacher,datecreated,score,notes,dateend,carid,teacherid,studentid,testtype,testtime) values(" +
                                DatabaseUtils.sqlEscapeString(t_taz.getText().toString()) + "," +
                                DatabaseUtils.sqlEscapeString(t_student.getText().toString().replace("'","")) + "," +
                                DatabaseUtils.sqlEscapeString(String.valueOf(type_to_insert)) + "," +
                                DatabaseUtils.sqlEscapeString(t_teacher.getText().toString().replace("'","")) + "," +
                                "datetime('now', 'localtime')" +
                                ",0" +
                                ",''" +
                                ",datetime('now', 'localtime')" +
                                ",'0'" +
                                "," + DatabaseUtils.sqlEscapeString(String.valueOf(z_teacherid)) +
                                "," + DatabaseUtils.sqlEscapeString(t_taz.getText().toString()) +
                                ",'out'" +
                                "," + DatabaseUtils.sqlEscapeString(txtDate.getText().toString() + " " + format) +
                                ")";
                        // The insert result is used as the new test id: unquoted in the status
                        // inserts and parsed with Integer.parseInt below, which throws if it is
                        // not numeric.
                        String result = db.insert_sql(strSQL);
                        // Targets are selected by car_type equal to EnterPage.z_test_target, the
                        // category choose_type set for the chosen vehicle.
                        strSQL = "select * from tbltarget   where car_type = " + DatabaseUtils.sqlEscapeString(String.valueOf(EnterPage.z_test_target));
                        Cursor data = db.select_sql(strSQL);
                        Log.w("tag","tagstart");
                        // One tbltestStatus row per matching target, taking column 0 of the target
                        // row as targetid and starting at score 0; no matching targets means no
                        // status rows.
                        while (data.moveToNext()) {
                            Log.w("tag","tagin");
                            strSQL = "insert into tbltestStatus (testid,teacherid ,targetid ,score ) values (" + result + "," + DatabaseUtils.sqlEscapeString(String.valueOf(z_teacherid)) + "," + data.getString(0) + ",0)";
                            db.insert_sql(strSQL);
                        }
                        data.close();
                        Log.w("tag","tagend");
                        // The new id goes into static state before the broadcast, so the
                        // active-test screen can find this test.
                        EnterPage.z_testid=Integer.parseInt(result);
                        go_to_active();
                    }
                } else {
                    Toast.makeText(getContext(), "יש למלא את כל השדות \n תז 9 ספרות \n ", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return root;
    }

    /**
     * Asks for the signature screen through a local broadcast whose "what_screen" extra names the
     * screen; getContext() must be non-null, so the fragment must be attached.
     */
    void open_signutrue(){
        Intent i = new Intent("message_subject_intent");
        i.putExtra("what_screen","signture");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
    }
    /**
     * Same broadcast with "activetest", sent after the rows are inserted.
     */
    void go_to_active(){
        Intent i = new Intent("message_subject_intent");
        i.putExtra("what_screen","activetest");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
    }

/**
 * Resets both paid flags and shows the spinner, then posts the saved user id and email (empty when
 * missing), EnterPage.Token and the student id. The reply text reaches load_data_pay through the
 * listener; load_data_login calls this again after a token refresh.
 */
void load_pay_data(){
    pay_RegistrationFee = 0;
    pay_InnerTest = 0;
    progress.setMessage("טוען נתונים");
    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progress.setIndeterminate(true);
    progress.setProgress(0);
    progress.show();

    HashMap<String, String> MyPostDataParams = new HashMap<String, String>();
    SharedPreferences mSettings = getActivity().getSharedPreferences("drvmanager_setting_new2", Context.MODE_PRIVATE);
    MyPostDataParams.put("ProfessionalMangerId", mSettings.getString("the_user_id", ""));
    MyPostDataParams.put("otApiSecureToken", EnterPage.Token);
    MyPostDataParams.put("userEmail", mSettings.getString("the_user", ""));
    MyPostDataParams.put("studentIdNumber",  t_taz.getText().toString());
    Log.w("tag","ProfessionalMangerIdNum " + mSettings.getString("the_user_id", ""));
    Log.w("tag","userEmail " + mSettings.getString("the_user", ""));
    Log.w("tag","studentIdNumber " +  t_taz.getText().toString());
    AsyncHttpPost asyncHttpPost = new AsyncHttpPost(MyPostDataParams);
    asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
        @Override
        public void onResult(String result) {

            Log.w("tag","" + result);
            load_data_pay(result);

        }
    });
    asyncHttpPost.execute(EnterPage.api_link + "/GetStudentPaidItems/");
}
    /**
     * Expects {"Result":[...]} holding item names; names are compared exactly, so ["InnerTest"]
     * leaves the fee unpaid and marks the test paid.
     */
    void load_data_pay(String Result) {
        // The reply may land after the user left the screen.
        if (!isAdded()) return;

        try {
            Log.w("tag","" + Result);
            JSONObject jsonObject = new JSONObject(Result);
            JSONArray jsonArray = jsonObject.getJSONArray("Result");
            for (int i = 0; i < jsonArray.length(); i++) {
                Log.w("tag","" + jsonArray.get(i));
                String r=""+ jsonArray.get(i);
                if(r.equals("RegistrationFee"))
                {
                    pay_RegistrationFee = 1;
                }
                // Either "RegistrationFee" or "ServiceTax" marks the fee as paid.
                if(r.equals("ServiceTax"))
                {
                    pay_RegistrationFee = 1;
                }
                if(r.equals("InnerTest"))
                {
                    pay_InnerTest = 1;
                }
            }

            // The spinner closes before the dialog's labels are filled and it is shown.
            progress.dismiss();
            TextView t = payDialog.findViewById(R.id.textView_fee);
            if(pay_RegistrationFee == 1){
                t.setText("שולם");
                t.setTextColor(getResources().getColor(R.color.color_green_pay));
            }
            else
            {
                t.setText("לא שולם");
                t.setTextColor(getResources().getColor(R.color.color_red));
            }

            t = payDialog.findViewById(R.id.textView_test);
            if(pay_InnerTest == 1){
                t.setText("שולם");
                t.setTextColor(getResources().getColor(R.color.color_green_pay));
            }
            else
            {
                t.setText("לא שולם");
                t.setTextColor(getResources().getColor(R.color.color_red));
            }

            // The close listener is rebound on every successful lookup; it only dismisses the
            // dialog.
            ImageButton imageButton = payDialog.findViewById(R.id.imageButton_close);
            imageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    payDialog.dismiss();
                }
            });

            payDialog.show();


        } catch (JSONException e) {
            // A missing "Result" array or text that is not JSON lands here; the reply is parsed
            // again to look for Response.Exception.
            Log.e("tag", "Error: " + e.toString());
            try {
                JSONObject jsonObject = new JSONObject(Result);
                if(jsonObject.has("Response")){
                    Log.w("tag","" + jsonObject.get("Response"));
                    JSONObject jsonResponses = jsonObject.getJSONObject("Response");

                    // If Response has no "Exception" key, get throws and the inner catch swallows
                    // it.
                    String r = "" + jsonResponses.get("Exception");
                    // Only a message starting with "secure token expired" starts a token refresh,
                    // and the lookup then runs again from load_data_login.
                    if(r.startsWith("secure token expired"))
                    {
                        get_new_token("load_data_pay");
                    }
                    Log.w("tag","Success" + r);
                }

            } catch (JSONException ee) {
                ee.printStackTrace();

            }
            // Every failed parse shows this toast and closes the spinner, even while a token
            // refresh is under way.
            Toast.makeText(getContext(), "שם משתמש או סיסמא לא נכונים!", Toast.LENGTH_LONG).show();
            progress.dismiss();
        }
    }

    /**
     * Stores the caller's name in EnterPage.z_what_function so load_data_login knows what to
     * rerun, then posts the stored user name and password to the token endpoint.
     */
    void get_new_token(String func) {

        Log.w("tag","retry " + func);
        EnterPage.z_what_function =func;
        HashMap<String, String> MyPostDataParams = new HashMap<String, String>();
        MyPostDataParams.put("userEmail", EnterPage.z_user_name);
        MyPostDataParams.put("userPassword", EnterPage.z_password_name);
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(MyPostDataParams);
        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String Result) {
                load_data_login(Result);
            }
        });
        asyncHttpPost.execute(EnterPage.api_link_token + "/GetUserOneTimeSecureToken/");
    }

    /**
     * Skips the reply if the fragment is no longer attached. Response.Success is compared as text,
     * so only the exact string "true" counts; the token itself is read from the top-level
     * "OTApiSecureToken" key.
     */
    void load_data_login(String Result) {
        if (!isAdded()) return;

        String r = "";
        try {
            JSONObject jsonObject = new JSONObject(Result);
            if(jsonObject.has("Response")){
                Log.w("tag","" + jsonObject.get("Response"));
                JSONObject jsonResponses = jsonObject.getJSONObject("Response");

                // Without a "Response" key r stays empty, so neither the token update nor the
                // rerun happens.
                r = "" + jsonResponses.get("Success");

                Log.w("tag","Success" + r);
            }
            Log.w("tag","token" + r);
            if (r.equals("true")) {
                EnterPage.Token = (String) jsonObject.get("OTApiSecureToken");
            }

            // With a new token the payment lookup that asked for it runs again.
            if (r.equals("true") && EnterPage.z_what_function.equals("load_data_pay")) {
                load_pay_data();
            }

            // Closes the spinner; when the lookup was rerun just above, this also closes the
            // spinner that load_pay_data has just shown.
            progress.dismiss();

        } catch (JSONException e) {
            // A parse error here is only logged; the token and the screen stay as they were.
            Log.e("tag", "Error: " + e.toString());
        }
    }
/**
 * Sends the close_fab screen request as a local broadcast.
 */
void close_fab(){
    Intent i = new Intent("message_subject_intent");
    i.putExtra("what_screen","close_fab");
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
}

    /**
     * Maps z_type to the vehicle label shown, the type stored in the test row and the target
     * category used for the tbltarget lookup.
     */
    void choose_type() {
        TextView t_car;
        t_car = (TextView) root.findViewById(R.id.textViewcar);
        Log.w("tag", "z_type " + z_type);
        int id = getResources().getIdentifier("drawable/z_type_" + z_type, null, getActivity().getPackageName());
        // A z_type outside 1..6 matches no case, leaving the label and the static values
        // unchanged.
        switch (z_type) {
            case 1:
                // Types 1 and 2 share one target category and types 3 to 6 share the other, so
                // they load the same target lists.
                EnterPage.z_test_target = "פרטי";
                t_car.setText("B ידני");
                type_to_insert="B Manual";
                break;
            case 2:
                EnterPage.z_test_target = "פרטי";
                t_car.setText("B אוטומט");
                type_to_insert="B Automatic";
                break;
            case 3:
                EnterPage.z_test_target = "משא";
                t_car.setText("C1");
                type_to_insert="C1";
                break;
            case 4:
                EnterPage.z_test_target = "משא";
                t_car.setText("C");
                type_to_insert="C";
                break;
            case 5:
                EnterPage.z_test_target = "משא";
                t_car.setText("D");
                type_to_insert="D";
                break;
            case 6:
                EnterPage.z_test_target = "משא";
                t_car.setText("E");
                type_to_insert="E";
                break;
        }
        // Copies the shown label into static state; the start button needs it to be non-empty.
        EnterPage.z_test_name = t_car.getText().toString();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(OuterTestViewModel.class);
    }

}
