/*
 * Runs the inner-test setup screen. The user picks a teacher, then one of that teacher's students,
 * from dialogs filled by HTTP POST replies, can check which items the student has paid, and starts
 * a test that is written to the local database. Choices are kept both in this fragment's fields
 * and in static EnterPage fields, which is where the signature file, signature name, test target,
 * date and new test id are placed. Each request shows the shared spinner and hands its reply to a
 * load_data_* parser. A "secure token expired" reply goes through get_new_token, whose login reply
 * re-runs the saved loader. Screen changes are asked for by local broadcasts.
 */
package com.bridatra.drvmanager.ui.innertest;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.AsyncHttpPost;
import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's state lives in plain fields that the click listeners and HTTP callbacks set and
 * read, so the order of user actions decides what is filled in: teacher first, then student, then
 * start.
 */
public class InnerTestFragment extends Fragment {

    private static final String LAUNCH_FROM_URL = "com.androidsrc.launchfrombrowser";
    private InnerTestViewModel mViewModel;

    /**
     * Created in onCreateView and used only by the start button, which inserts the test row and
     * one status row per target.
     */
    DBHandler db;
    /**
     * The student, id-number and teacher views must all be non-empty before the start button will
     * insert a test. Their text is copied into the inserted row.
     */
    TextView t_car,t_taz,t_student,t_teacher,txtDate;
    /**
     * 0/1 flags. load_pay_data clears them before each request and load_data_pay sets them from
     * the reply's Result array.
     */
    int pay_RegistrationFee,pay_InnerTest;
    int z_type =0;
    int z_teacher=0;
    String z_student="";
    /**
     * z_teacherid comes from the clicked teacher's UserId and is sent as TeacherUserId when
     * students are fetched. z_viahcal_id comes from the clicked student's VehicleId. Both end up
     * in the test row.
     */
    String z_teacherid,z_viahcal_id;
    String date_to_save;
    /**
     * The student's StudentId from the reply. It names the student signature file sig<id>.jpg and
     * fills the studentid column.
     */
    String z_studentid;
    /**
     * Set only when a student button is clicked, to a short license label such as "B Manual" or to
     * the raw license text. It is written to the type column.
     */
    String type_to_insert;
    ImageButton btn_date,z_pay;
    DisplayMetrics metrics;
    public ProgressDialog progress;
    Dialog teacherDialog;
    LinearLayout tmp_Linear;
    Dialog payDialog;
    Dialog studentDialog;
    /**
     * 1 while the teacher list is in use and 2 for the student list. Each search watcher refilters
     * only when this matches its own dialog. The value is kept after a dialog closes.
     */
    int dialog_open;
    /**
     * Edge length in pixels of the row icons: 8% of screen height, computed in integer steps, so
     * 1920 px gives 1920/100 = 19, times 8 = 152.
     */
    int img_size;
    View root ;
    /**
     * Parallel lists: index k in each list refers to the same teacher. A row button's id is set to
     * k so that its click can read the matching entries back.
     */
    ArrayList<String> mylist_teacher_name,mylist_teacher_id;
    /**
     * Five parallel student lists rebuilt on each successful student reply. They stay null until
     * the first one.
     */
    ArrayList<String> mylist_student_name,mylist_student_id,mylist_student_viahcal,mylist_student_licence,mylist_student_systemId ;
    /**
     * mYear, mMonth and mDay hold only the picker's starting date, refreshed to today on each
     * date-button click.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    public static InnerTestFragment newInstance() {
        return new InnerTestFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
          // Kept in root because the student row click handlers look up textViewcar through it
          // long after this method returns.
          root= inflater.inflate(R.layout.inner_test_fragment, container, false);
        // Asks the hosting screen to hide its floating button before this screen's views are
        // built.
        close_fab();
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division comes first, so the fraction is rounded down per hundred pixels before
        // it is multiplied by 8.
        img_size = metrics.heightPixels/100*8;
        Log.w("tag","img_size"+img_size);

        // Clearing the static teacher id forces a teacher to be picked on this screen before the
        // student list can open.
        EnterPage.z_teacher_id="";
        EnterPage.z_teacher_name="";

        // Checks for the manager signature file. If it is missing, the names are set for the
        // signature screen and a request to open it is broadcast. View setup still continues
        // below.
        EnterPage.signutre_file = EnterPage.App_path +"/"+"manger.jpg";
        if (new File(EnterPage.signutre_file).exists() == false) {
            Toast.makeText(getContext(),"יש למלא חתימה של מנהל מקצועי", Toast.LENGTH_SHORT).show();
            EnterPage.z_teacher_name="מנהל מקצועי";
            EnterPage.z_signutrue_name="מנהל מקצועי";

            open_signutrue();


        }
        t_student = (TextView)  root.findViewById(R.id.textViewstudent);
        t_taz= (TextView)  root.findViewById(R.id.textViewtaz);
        t_teacher= (TextView)  root.findViewById(R.id.textViewteacher);
        t_car= (TextView)  root.findViewById(R.id.textViewcar);





        txtDate=root.findViewById(R.id.textViewDate);
        // The date defaults to today in yyyy-MM-dd and is mirrored into EnterPage.Date_to_pass.
        // The start button also compares this text against a placeholder string.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        txtDate.setText(""+ df.format(calendar.getTime()));
        EnterPage.Date_to_pass= txtDate.getText().toString();

        z_pay = (ImageButton)  root.findViewById(R.id.imgbtn_student_pay);

        db =  new DBHandler(getContext());

        // One spinner serves every request. Each load_*_data method shows it, and the matching
        // parser or grid builder dismisses it.
        progress = new ProgressDialog(getContext());

        // All three dialogs are built once per view. Their row areas are cleared and refilled on
        // each load instead of being recreated.
        payDialog = new Dialog(getContext());
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDialog.setContentView(R.layout.layout_pay_test);



        teacherDialog = new Dialog(getContext());
        teacherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        teacherDialog.setContentView(R.layout.layout_list_teacher);


        studentDialog = new Dialog(getContext());
        studentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        studentDialog.setContentView(R.layout.layout_list_student);

        // Each keystroke in the teacher search refilters the cached teacher lists by name
        // substring without a new request. An empty string shows every row.
        EditText editText_search = (EditText) teacherDialog.findViewById(R.id.editText_search);
        editText_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                Log.w("tag","after"+s.toString());
                if (dialog_open ==1)
                {
                    load_data_teacher_to_grid(s.toString());
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            public void  onTextChanged(CharSequence s, int start, int before, int count){
            }
        });

        // Same idea for students: afterTextChanged refilters the cached student lists when
        // dialog_open is 2. The other two callbacks only log.
        EditText editText_search_student = (EditText) studentDialog.findViewById(R.id.editText_search_student);
        editText_search_student.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                Log.w("tag","afterstudent 1 "+s.toString());
                if (dialog_open ==2)
                {
                    load_data_student_to_grid(s.toString());
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){


                Log.w("tag","afterstudent 2 "+s.toString());

            }
            public void  onTextChanged(CharSequence s, int start, int before, int count){

                Log.w("tag","afterstudent"+s.toString());

                 }
        });

        btn_date = (ImageButton)  root.findViewById(R.id.imgbtn_date);

        // Opens a date picker that starts on today. The chosen date replaces txtDate and
        // EnterPage.Date_to_pass.
        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DatePickerDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox, data base format
                                txtDate.setText(year + "-"+ (monthOfYear + 1) + "-"+ dayOfMonth );
                                EnterPage.Date_to_pass= txtDate.getText().toString();
                            }
                         }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        // The teacher button and the teacher text view do the same thing: mark the teacher list
        // active and fetch teachers again.
        ImageButton  btn_teach = (ImageButton)  root.findViewById(R.id.imgbtn_teacher);
        btn_teach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_open =1;
                load_teacher_data();
            }
        });
        t_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_open =1;
                load_teacher_data();
            }
        });
        // The pay button is made visible by the student row click. It queries payments for
        // whatever id number t_taz shows at that moment.
        z_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                load_pay_data();

            }
        });
        // The student list opens only after a teacher is picked and that teacher's signature file
        // sig<teacherId>.jpg exists. Without the file, the signature screen is requested instead
        // and no student request is sent.
        ImageButton  btn_student = (ImageButton)  root.findViewById(R.id.imgbtn_student);
        btn_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EnterPage.z_teacher_id.length() > 0) {


                    EnterPage.signutre_file =  EnterPage.App_path +"/"+"sig"+EnterPage.z_teacher_id+ ".jpg";
                    if(new File(EnterPage.signutre_file).exists() == false){
                        EnterPage.z_signutrue_name=EnterPage.z_teacher_name;
                        Toast.makeText(getContext(),"יש למלא חתימה של מורה נהיגה", Toast.LENGTH_SHORT).show();
                        Log.w("tag","no sig"+z_teacherid);
                        open_signutrue();
                    }else{
                        dialog_open =2;
                        load_student_data();}
                }
                else
                {
                    Toast.makeText(getContext(),"יש למלא מורה נהיגה", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Duplicate of the student button logic so that tapping the student text behaves the same
        // way.
        t_student.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (EnterPage.z_teacher_id.length() > 0) {


                    EnterPage.signutre_file =  EnterPage.App_path +"/"+"sig"+EnterPage.z_teacher_id+ ".jpg";
                    if(new File(EnterPage.signutre_file).exists() == false){
                        EnterPage.z_signutrue_name=EnterPage.z_teacher_name;
                        Toast.makeText(getContext(),"יש למלא חתימה של מורה נהיגה", Toast.LENGTH_SHORT).show();
                        Log.w("tag","no sig"+z_teacherid);
                        open_signutrue();
                    }else{
                        dialog_open =2;
                       load_student_data();}
                }
                else
                {
                    Toast.makeText(getContext(),"יש למלא מורה נהיגה", Toast.LENGTH_SHORT).show();
                }




            }
        });


        // Start button: validates the form, inserts the test and its per-target status rows,
        // stores the new id in EnterPage.z_testid, then asks for the active-test screen.
        Button btn_start = (Button)  root.findViewById(R.id.imgbtn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Time of day at the moment of the click. It is appended to the chosen date to
                // form the testtime value.
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                String time_now = df.format(c.getTime());
             
                // All four checks must pass. Otherwise only a toast is shown and nothing is
                // written.
                if (txtDate.getText().toString().equals("בחר תאריך") == false && t_taz.getText().toString().length() > 0 && t_student.getText().toString().length() > 0 && t_teacher.getText().toString().length() > 0   ) {





                // Every value passes through sqlText for quoting, and the student and teacher
                // names also lose apostrophes. SQLite's datetime('now','localtime') fills both
                // datecreated and dateend, score starts at 0 and testtype is the literal 'in'. The
                // returned string is used below as the test id.
                String tmp =  db.insert_sql("insert into tbltest_new (taz,student,type,teacher,datecreated,score,notes,dateend,carid,teacherid,studentid,testtype,testtime) " +
                            "values("+sqlText(t_taz.getText().toString())+"," +
                            sqlText(t_student.getText().toString().replace("'",""))+"," +
                            sqlText(type_to_insert)+"," +
                            sqlText(t_teacher.getText().toString().replace("'",""))+",  datetime('now', 'localtime')  " +
                            ",0" +
                            ",'' " +
                            ",datetime('now', 'localtime')" +
                            ","+sqlText(z_viahcal_id)+" " +
                            ","+sqlText(z_teacherid)+" " +
                            ","+sqlText(z_studentid)+" " +
                            ",'in' "+
                             ","+sqlText(txtDate.getText().toString()+" "+time_now)
                            +")");


                    // Loads the target rows whose car_type equals the test target chosen with the
                    // student.
                    Cursor dbCursor =db.select_sql("select * from tbltarget   where car_type = "+sqlText(EnterPage.z_test_target));

                    // bus tests use the truck targets
                    if (EnterPage.z_test_target.equals("אוטובוס")) {
                        dbCursor.close();
                        dbCursor =db.select_sql("select * from tbltarget   where car_type = 'משא'");
                    }

                    Log.w("tag","tagstart");
                    Log.w("tag","tagselect * from tbltarget   where car_type = '"+EnterPage.z_test_target+"'");


                    // Writes one tbltestStatus row per target, linking the new test id, the
                    // teacher and the target's first column, with score 0. With no target rows the
                    // test row still exists, but it gets no status rows.
                    while (dbCursor.moveToNext()) {
                        Log.w("tag","tagin");
                        db.insert_sql("insert into tbltestStatus (testid,teacherid ,targetid ,score ) " +
                                "values " +
                                "("+tmp+"," +
                                sqlText(z_teacherid)+"," +
                                dbCursor.getString(0) +",0" + ")");

                    }
                    dbCursor.close();
                    Log.w("tag","tagend");
                    // If the string from insert_sql is not a plain integer, parseInt throws
                    // NumberFormatException here, after the rows above are already written.
                    EnterPage.z_testid=  Integer.parseInt(tmp);

                   go_to_active();
                } else
                    Toast.makeText(getContext(),"יש למלא את כל השדות", Toast.LENGTH_SHORT).show();

            }
        });


        return root;
    }

    /**
     * Wraps the value in single quotes and doubles any inner quotes. A null value goes through
     * String.valueOf first and becomes the quoted text 'null'.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Posts the manager id and email from the drvmanager_setting_new2 preferences, the chosen
     * teacher id and the current token. The reply goes to load_data_student on the callback.
     */
    void load_student_data(){

        progress.setMessage("טוען נתונים");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

        String url=EnterPage.api_link+"/"+"GetTeacherStudents/";

        HashMap<String, String> postDataParams = new HashMap<String, String>();


        SharedPreferences sharedPref = getActivity().getSharedPreferences("drvmanager_setting_new2",Context.MODE_PRIVATE);

        postDataParams.put("ProfessionalMangerId", sharedPref.getString("the_user_id", ""));
        postDataParams.put("TeacherUserId", z_teacherid);
        postDataParams.put("otApiSecureToken",  EnterPage.Token);
        postDataParams.put("userEmail",sharedPref.getString("the_user", ""));

        Log.w("tag","ProfessionalMangerIdNum "+sharedPref.getString("the_user_id", ""));
        Log.w("tag","TeacherUserId "+z_teacherid);
        Log.w("tag","userEmail "+sharedPref.getString("the_user", ""));

        AsyncHttpPost asyncHttppost = new AsyncHttpPost(postDataParams);

        asyncHttppost.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String res) {

                Log.w("tag","userEmail "+res);

                load_data_student(res);
            }

        });
        asyncHttppost.execute(url);
    }

    /**
     * Rebuilds the five student lists from the Students array and shows them unfiltered. The grid
     * builder shows the dialog and dismisses the spinner.
     */
    void load_data_student(String res){
        // The reply may land after the user left the screen.
        if (!isAdded()) return;

        RelativeLayout main_relativeLayout = (RelativeLayout) studentDialog.findViewById(R.id.Layout_scroll_student);
        if (main_relativeLayout != null) {
            main_relativeLayout.removeAllViews();
        }


        try {

            Log.w("tag",""+res);
            JSONObject jsonObject = new JSONObject(res);
            JSONArray jsonArray = jsonObject.getJSONArray("Students");
            mylist_student_id = new ArrayList<>();
            mylist_student_name = new ArrayList<>();
            mylist_student_viahcal = new ArrayList<>();
            mylist_student_licence =  new ArrayList<>();
            mylist_student_systemId= new ArrayList<>();


            for (int i = 0; i < jsonArray.length() ;i++){
                 JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String the_id = ""+jsonObject1.getString("IdNum");
                String name = jsonObject1.getString("FirstName")+" "+jsonObject1.getString("LastName") ;


                mylist_student_id.add(the_id);
                mylist_student_name.add(name);
                mylist_student_viahcal.add(""+jsonObject1.getString("VehicleId") );
                mylist_student_licence.add(""+jsonObject1.getString("License") );
                mylist_student_systemId.add(""+jsonObject1.getString("StudentId") );



                Log.w("tag",name+" "+jsonObject1.getString("StudentId"));

            }
            load_data_student_to_grid("");

       } //end try
         catch (JSONException e) {

            Log.e("tag", "Error: " + e.toString());

            try {
                JSONObject jsonObject = new JSONObject(res);
                if  (jsonObject .has("Response") ) {
                    Log.w("tag", "" + jsonObject.get("Response"));
                    res = "" + jsonObject.getJSONObject("Response").get("Exception");
                    if (res.startsWith("secure token expired"))
                    {
                        get_new_token("load_data_student");
                    }
                    Log.w("tag", "Success"+res );
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            Toast.makeText(getContext(),"שם משתמש או סיסמא לא נכונים!" , Toast.LENGTH_LONG).show();
            progress.dismiss();

        }


        // Runs after both paths. A reply whose Students array is empty leaves size 0 and sends the
        // user to the outer-test screen. If no reply has ever parsed, the list is still null and
        // nothing happens.
        if (mylist_student_licence != null && mylist_student_licence.size() == 0)
        {
            go_to_outer();
        }

    }
    /**
     * Same request pattern as the student load, without a teacher id. The reply is parsed by
     * load_data_teacher.
     */
    void load_teacher_data(){

        progress.setMessage("טוען נתונים");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

        String url=EnterPage.api_link+"/"+"GetProfessionalManagerTeachers/";

        HashMap<String, String> postDataParams = new HashMap<String, String>();


        SharedPreferences sharedPref = getActivity().getSharedPreferences("drvmanager_setting_new2",Context.MODE_PRIVATE);

        postDataParams.put("ProfessionalMangerId", sharedPref.getString("the_user_id", ""));
        postDataParams.put("otApiSecureToken",  EnterPage.Token);
        postDataParams.put("userEmail",sharedPref.getString("the_user", ""));

        Log.w("tag","ProfessionalMangerIdNum "+sharedPref.getString("the_user_id", ""));
        Log.w("tag","userEmail "+sharedPref.getString("the_user", ""));

        AsyncHttpPost asyncHttppost = new AsyncHttpPost(postDataParams);

        asyncHttppost.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String res) {

                load_data_teacher(res);
            }

        });
        asyncHttppost.execute(url);
    }

    /**
     * Fills the teacher lists from the Teachers array (UserId and full name), then shows all rows.
     * On failure it follows the same token-expiry check and toast as the student parser.
     */
    void load_data_teacher(String res){
        if (!isAdded()) return;

           try {

            Log.w("tag",""+res);
            JSONObject jsonObject = new JSONObject(res);
            JSONArray jsonArray = jsonObject.getJSONArray("Teachers");
            mylist_teacher_id = new ArrayList<>();
            mylist_teacher_name = new ArrayList<>();


            for (int i = 0; i < jsonArray.length() ;i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String the_id = ""+jsonObject1.getString("UserId");
                String name = jsonObject1.getString("FirstName")+" "+jsonObject1.getString("LastName") ;

                mylist_teacher_id.add(the_id);
                mylist_teacher_name.add(name);

            }
            load_data_teacher_to_grid("");
            progress.dismiss();

        } //end try
        catch (JSONException e) {

            Log.e("tag", "Error: " + e.toString());
            try {

                JSONObject jsonObject = new JSONObject(res);
                if  (jsonObject .has("Response") ) {
                    Log.w("tag", "" + jsonObject.get("Response"));
                   res  = "" + jsonObject.getJSONObject("Response").get("Exception");
                    if (res.startsWith("secure token expired"))
                    {
                        get_new_token("load_data_teacher");
                    }
                    Log.w("tag", "Success"+res );
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            Toast.makeText(getContext(),"שם משתמש או סיסמא לא נכונים!" , Toast.LENGTH_LONG).show();
            progress.dismiss();

        }

    }

    /**
     * Clears and refills the student dialog. Only names that contain filter get a row. Rows are
     * placed by topMargin, each 10% of screen height tall, so at 1920 px a row is 19*10 = 190 px
     * high and the third visible row starts at 380.
     */
    void load_data_student_to_grid(String filter){

        RelativeLayout main_relativeLayout = (RelativeLayout) studentDialog.findViewById(R.id.Layout_scroll_student);
        if (main_relativeLayout != null) {
            main_relativeLayout.removeAllViews();
        }




             Button btnTag;
            int z = 1;
            int z_counter =0;
            String tmp_name ="";

            // k indexes the full lists, while z_counter counts only the visible rows. Placement
            // uses z_counter and the button id uses k, so a filtered row still reads the right
            // student.
            for (int k = 0; k < mylist_student_id.size();k++) {
                 btnTag = new Button(getContext());
                int k2 = k;

                tmp_name = ""+mylist_student_name.get(k);
                if (tmp_name.contains(filter) == false)
                {
                    continue;
                } else
                {
                    Log.w("tag", tmp_name+" "+k2);

                }



                tmp_Linear = new LinearLayout(getContext());
                tmp_Linear.setOrientation(LinearLayout.HORIZONTAL);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
                lparams.leftMargin = 0;
                lparams.topMargin = metrics.heightPixels / 100 * 10 * z_counter;
                z_counter++;

                tmp_Linear.setLayoutParams(lparams);
                tmp_Linear.setGravity(Gravity.CENTER);


                z = z == 1 ? 2 : 1;


                main_relativeLayout.addView(tmp_Linear);

                //drawable
                btnTag.setBackgroundResource(R.drawable.border_white_1);


                btnTag.setText(" "+tmp_name+" ");
                // Text size is set in raw pixels at 3% of screen height, so it scales with the
                // display rather than with the user's font setting.
                btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100 * 3));// for pixel
                btnTag.setPadding(10, 0, 20, 0);
                btnTag.setId(k2);
                btnTag.setGravity(Gravity.RIGHT);
                btnTag.setGravity(Gravity.RIGHT |    Gravity.CENTER_VERTICAL);
                btnTag.setTextColor(Color.BLACK);

                // Zero width with weight 0.87 lets the button take most of the row, leaving the
                // rest to the icon added after it.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                ll.weight = (float) 0.87;
                btnTag.setLayoutParams(ll);

                btnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Copies the clicked student into the form fields, maps the License value
                        // to a test target and type label, then checks for the student's signature
                        // file.
                        z_studentid= mylist_student_systemId.get(v.getId());

                        t_student.setText(mylist_student_name.get(v.getId()));
                        t_taz.setText(mylist_student_id.get(v.getId()));
                        z_viahcal_id= mylist_student_viahcal.get(v.getId());
                        EnterPage.z_signutrue_name=mylist_student_name.get(v.getId());

                        TextView t_car = (TextView) root.findViewById(R.id.textViewcar);
                        t_car.setText(mylist_student_licence.get(v.getId()));
                        String my_teacher = ""+ mylist_student_licence.get(v.getId());

                        // Unknown licences fall back to the truck target, and the licence text
                        // itself is stored as the type.
                        EnterPage.z_test_target="משא";
                        type_to_insert=my_teacher;

                        // Each recognised license code overrides both defaults. ELicense gets the
                        // bus target, which the start button later swaps for the truck targets.
                        if (my_teacher.equals("BAutomaticLicense"))
                        {
                            EnterPage.z_test_target="פרטי";
                            type_to_insert="B Automatic";
                        }

                        if (my_teacher.equals("BManualLicense"))
                        {
                            EnterPage.z_test_target="פרטי";
                            type_to_insert="B Manual";
                        }

                        if (my_teacher.equals("C1License"))
                        {
                            EnterPage.z_test_target="משא";
                            type_to_insert="C1";
                        }
                        if ( my_teacher.equals("CLicense"))
                        {
                            EnterPage.z_test_target="משא";
                            type_to_insert="C";
                        }
                        if (my_teacher.equals("DLicense"))
                        {
                            EnterPage.z_test_target="משא";
                            type_to_insert="D";
                        }
                        if (my_teacher.equals("ELicense"))
                        {
                            EnterPage.z_test_target="אוטובוס";
                            type_to_insert="E";
                        }


                        // Replaces the raw license text shown a few lines above with the chosen
                        // test target.
                        t_car.setText( EnterPage.z_test_target);

                        Log.w("tag", "z_type " + z_type);

                        studentDialog.dismiss();
                        // Payments can only be checked once a student is chosen, since the request
                        // uses t_taz.
                        z_pay.setVisibility(View.VISIBLE);



                        // If sig<StudentId>.jpg is missing, the student's name has already been
                        // set as the signature name above, and the signature screen is requested.
                        EnterPage.signutre_file =  EnterPage.App_path +"/"+"sig"+z_studentid+ ".jpg";
                        if(new File(EnterPage.signutre_file).exists() == false){
                            Toast.makeText(getContext(),"יש למלא חתימה של תלמיד", Toast.LENGTH_SHORT).show();
                            Log.w("tag","no sig"+z_teacherid);
                            open_signutrue();

                        }

                        Log.w("tag", "tag" + z_teacherid);


                    }
                });
                tmp_Linear.addView(btnTag);


                LinearLayout.LayoutParams ll2;
                // A square icon of img_size pixels sits after the button in each row.
                ll2 = new LinearLayout.LayoutParams(img_size,img_size);
                ll2.setMargins(10,10,10,10);


                ImageView myImageView = new ImageView(getContext());
                myImageView.setLayoutParams(ll2);

                myImageView.setBackgroundResource(R.drawable.z_icon_student_list);
                tmp_Linear.addView(myImageView);






            }


        // The dialog is shown even when the filter matches no row. The spinner is dismissed here,
        // not in load_data_student.
        studentDialog.show();
        progress.dismiss();


    }

    void load_data_student_to_grid2(String res){

        RelativeLayout main_relativeLayout = (RelativeLayout) studentDialog.findViewById(R.id.Layout_scroll_student);
        if (main_relativeLayout != null) {
            main_relativeLayout.removeAllViews();
        }


        try {

            Log.w("tag",""+res);
            JSONObject jsonObject = new JSONObject(res);
            JSONArray jsonArray = jsonObject.getJSONArray("Students");
            mylist_student_id = new ArrayList<>();
            mylist_student_name = new ArrayList<>();
            mylist_student_viahcal = new ArrayList<>();
            mylist_student_licence =  new ArrayList<>();
            mylist_student_systemId= new ArrayList<>();


            Button btnTag;
            int z = 1;
            int z_counter =0;

            for (int i = 0; i < jsonArray.length() ;i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                btnTag = new Button(getContext());
                String the_id = ""+jsonObject1.getString("IdNum");
                String name = jsonObject1.getString("FirstName")+" "+jsonObject1.getString("LastName") ;


                mylist_student_id.add(the_id);
                mylist_student_name.add(name);
                mylist_student_viahcal.add(""+jsonObject1.getString("VehicleId") );
                mylist_student_licence.add(""+jsonObject1.getString("License") );
                mylist_student_systemId.add(""+jsonObject1.getString("StudentId") );


                tmp_Linear = new LinearLayout(getContext());
                tmp_Linear.setOrientation(LinearLayout.HORIZONTAL);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 10);
                lparams.leftMargin = 0;
                lparams.topMargin = metrics.heightPixels / 100 * 10 * z_counter;


                tmp_Linear.setLayoutParams(lparams);

                z = z == 1 ? 2 : 1;


                main_relativeLayout.addView(tmp_Linear);

                //drawable
                btnTag.setBackgroundResource(R.drawable.border_white_1);



                btnTag.setText(" "+name+" ");
                btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100 * 3));// for pixel
                btnTag.setPadding(0, 0, 0, 0);
                btnTag.setId(i);
                btnTag.setGravity(Gravity.RIGHT);
                btnTag.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);
                btnTag.setTextColor(Color.BLACK);

                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                ll.weight = (float) 0.87;
                btnTag.setLayoutParams(ll);

                btnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.w("tag", "" + mylist_teacher_id.get(v.getId()));


                        z_studentid= mylist_student_systemId.get(v.getId());

                        t_student.setText(mylist_student_name.get(v.getId()));
                        t_taz.setText(mylist_student_id.get(v.getId()));
                        z_viahcal_id= mylist_student_viahcal.get(v.getId());
                        EnterPage.z_signutrue_name=mylist_student_name.get(v.getId());

                        TextView t_car = (TextView) root.findViewById(R.id.textViewcar);
                        t_car.setText(mylist_student_licence.get(v.getId()));
                        String my_teacher = ""+ mylist_student_licence.get(v.getId());


                        EnterPage.z_test_target="משא";
                        type_to_insert=my_teacher;

                        if (my_teacher.equals("BAutomaticLicense"))
                        {
                            EnterPage.z_test_target="פרטי";
                            type_to_insert="B Automatic";
                        }

                        if (my_teacher.equals("BManualLicense"))
                        {
                            EnterPage.z_test_target="פרטי";
                            type_to_insert="B Manual";
                        }

                        if (my_teacher.equals("C1License"))
                        {
                            EnterPage.z_test_target="משא";
                            type_to_insert="C1";
                        }
                        if ( my_teacher.equals("CLicense"))
                        {
                            EnterPage.z_test_target="משא";
                            type_to_insert="C";
                        }
                        if (my_teacher.equals("DLicense"))
                        {
                            EnterPage.z_test_target="משא";
                            type_to_insert="D";
                        }
                        if (my_teacher.equals("ELicense"))
                        {
                            EnterPage.z_test_target="משא";

                            EnterPage.z_test_target="אוטובוס";
                            type_to_insert="E";
                        }

                        t_car.setText( EnterPage.z_test_target);



                        Log.w("tag", "z_type " + z_type);

                        z_pay.setVisibility(View.VISIBLE);



                        studentDialog.dismiss();
                        EnterPage.signutre_file =  EnterPage.App_path +"/"+"sig"+z_studentid+ ".jpg";
                        if(new File(EnterPage.signutre_file).exists() == false){
                            Toast.makeText(getContext(),"יש למלא חתימה של תלמיד", Toast.LENGTH_SHORT).show();
                            Log.w("tag","no sig"+z_teacherid);
                            open_signutrue();

                        }




                    }
                });
                tmp_Linear.addView(btnTag);

                LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                ll2.weight = (float) 0.1;





                TextView textView = new TextView(getContext());
                textView.setLayoutParams(ll2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100 * 3));// for pixel
                textView.setPadding(0, 0, 0, 0);
                textView.setBackgroundResource(R.drawable.border_white_1);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                z_counter++;

                textView.setText(""+z_counter);

                tmp_Linear.addView(textView);



            }

            studentDialog.show();
           progress.dismiss();
            if (jsonArray.length() ==0) {
                go_to_outer();
            }

        } //end try
        catch (JSONException e) {

            Log.e("tag", "Error: " + e.toString());

            try {
                JSONObject jsonObject = new JSONObject(res);
                if  (jsonObject .has("Response") ) {
                    Log.w("tag", "" + jsonObject.get("Response"));
                    res = "" + jsonObject.getJSONObject("Response").get("Exception");

                        if (res.startsWith("secure token expired"))
                        {
                            get_new_token("load_data_student");
                        }

                    Log.w("tag", "Success"+res );
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            Toast.makeText(getContext(),"שם משתמש או סיסמא לא נכונים!" , Toast.LENGTH_LONG).show();
            progress.dismiss();

        }

    }

    /**
     * Clears both flags, then posts the manager id, token, email and the id number currently shown
     * in t_taz. load_data_pay handles the reply.
     */
    void load_pay_data(){
        pay_RegistrationFee=0;
        pay_InnerTest=0;
        progress.setMessage("טוען נתונים");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();

        String url=EnterPage.api_link+"/"+"GetStudentPaidItems/";

        HashMap<String, String> postDataParams = new HashMap<String, String>();


        SharedPreferences sharedPref = getActivity().getSharedPreferences("drvmanager_setting_new2",Context.MODE_PRIVATE);

        postDataParams.put("ProfessionalMangerId", sharedPref.getString("the_user_id", ""));
        postDataParams.put("otApiSecureToken",  EnterPage.Token);
        postDataParams.put("userEmail",sharedPref.getString("the_user", ""));
        postDataParams.put("studentIdNumber",  t_taz.getText().toString());

        Log.w("tag","ProfessionalMangerIdNum "+sharedPref.getString("the_user_id", ""));
        Log.w("tag","userEmail "+sharedPref.getString("the_user", ""));
        Log.w("tag","studentIdNumber "+ t_taz.getText().toString());

        AsyncHttpPost asyncHttppost = new AsyncHttpPost(postDataParams);

        asyncHttppost.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String res) {
                Log.w("tag",""+res);
                load_data_pay(res);
            }

        });
        asyncHttppost.execute(url);
    }

    /**
     * Reads Result as a list of paid item names, sets the two flags, and shows each as paid
     * (green) or not paid (red) in the pay dialog.
     */
    void load_data_pay(String res){
        if (!isAdded()) return;

        try {

            Log.w("tag",""+res);
            JSONObject jsonObject = new JSONObject(res);
            JSONArray jsonArray = jsonObject.getJSONArray("Result");





            for (int i = 0; i < jsonArray.length() ;i++){
                Log.w("tag",""+jsonArray.get(i));
                String tmp = ""+jsonArray.get(i);

                // Either RegistrationFee or ServiceTax marks the fee as paid. Item names that
                // match none of the three checks are ignored.
                if (tmp.equals("RegistrationFee"))
                   pay_RegistrationFee=1;

                if (tmp.equals("ServiceTax"))
                    pay_RegistrationFee=1;


                if (tmp.equals("InnerTest"))
                    pay_InnerTest=1;

            }

            progress.dismiss();


            TextView t_fee= (TextView) payDialog.findViewById(R.id.textView_fee);
            if (pay_RegistrationFee ==1)
            {
                t_fee.setText("שולם");
                t_fee.setTextColor(getResources().getColor(R.color.color_green_pay));
            }
            else
            {
                t_fee.setText("לא שולם");
                t_fee.setTextColor(getResources().getColor(R.color.color_red));
            }


            TextView t_test= (TextView) payDialog.findViewById(R.id.textView_test);
            if (pay_InnerTest ==1)
            {
                t_test.setText("שולם");
                t_test.setTextColor(getResources().getColor(R.color.color_green_pay));

            }
            else
            {
                t_test.setText("לא שולם");
                t_test.setTextColor(getResources().getColor(R.color.color_red));

            }


            // The close listener is set again on every successful reply, replacing the previous
            // one.
            ImageButton close_button = (ImageButton) payDialog.findViewById(R.id.imageButton_close);
            close_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    payDialog.dismiss();


                }
            });

            payDialog.show();

        } //end try
        catch (JSONException e) {

            Log.e("tag", "Error: " + e.toString());

            try {
                JSONObject jsonObject = new JSONObject(res);
                if  (jsonObject .has("Response") ) {
                    Log.w("tag", "" + jsonObject.get("Response"));
                    res = "" + jsonObject.getJSONObject("Response").get("Exception");

                    // An expired token starts a fresh login, which repeats the payment lookup.
                    if (res.startsWith("secure token expired"))
                    {
                        get_new_token("load_data_pay");
                    }

                    Log.w("tag", "Success"+res );
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            Toast.makeText(getContext(),"שם משתמש או סיסמא לא נכונים!" , Toast.LENGTH_LONG).show();
            progress.dismiss();

        }

    }

    /**
     * Same layout as the student grid but 9% rows: at 1920 px each is 19*9 = 171 px tall. The
     * button id is again the full-list index k.
     */
    void load_data_teacher_to_grid(String filter){

        RelativeLayout main_relativeLayout = (RelativeLayout) teacherDialog.findViewById(R.id.Layout_scroll_Teacher);
        if (main_relativeLayout != null) {
            main_relativeLayout.removeAllViews();
        }



            Button btnTag;
            int z = 1;
            int z_counter =0;
        Log.w("tag","size "+ mylist_teacher_id.size());



            for (int k = 0; k < mylist_teacher_id.size();k++) {
                String tmp_name = "" + mylist_teacher_id.get(k);
                tmp_name = "" + mylist_teacher_name.get(k) ;
                if (tmp_name.contains(filter) == false)
                {
                    continue;
                }

                btnTag = new Button(getContext());
                Log.w("tag",filter+"-"+tmp_name);


                tmp_Linear = new LinearLayout(getContext());
                tmp_Linear.setOrientation(LinearLayout.HORIZONTAL);

                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels / 100 * 9);
                lparams.leftMargin = 0;
                lparams.topMargin = metrics.heightPixels / 100 * 9 * z_counter;
                tmp_Linear.setGravity(Gravity.CENTER);
                tmp_Linear.setLayoutParams(lparams);
                z_counter++;
                z = z == 1 ? 2 : 1;


                main_relativeLayout.addView(tmp_Linear);

                //drawable
                btnTag.setBackgroundResource(R.drawable.border_white_1);



                        btnTag.setText(" " + tmp_name + " ");
                btnTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100 * 3));// for pixel
                btnTag.setPadding(10, 0, 20, 0);
                btnTag.setId(k);
                btnTag.setGravity(Gravity.RIGHT);
                btnTag.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                btnTag.setTextColor(Color.BLACK);

                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                ll.weight = (float) 0.87;
                btnTag.setLayoutParams(ll);




                btnTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.w("tag", "" + mylist_teacher_id.get(v.getId()));

                        // Stores the choice both locally, for the insert and the student request,
                        // and in EnterPage, where the student buttons check it. The signature name
                        // is changed only when the teacher's signature file is missing.
                        z_teacherid = mylist_teacher_id.get(v.getId());
                        t_teacher.setText(mylist_teacher_name.get(v.getId()));
                        EnterPage.z_teacher_id=z_teacherid;
                        EnterPage.z_teacher_name =mylist_teacher_name.get(v.getId()) ;

                        teacherDialog.dismiss();


                        EnterPage.signutre_file =  EnterPage.App_path +"/"+"sig"+EnterPage.z_teacher_id+ ".jpg";
                        if(new File(EnterPage.signutre_file).exists() == false){
                            EnterPage.z_signutrue_name=EnterPage.z_teacher_name;
                            Toast.makeText(getContext(),"יש למלא חתימה של מורה נהיגה ", Toast.LENGTH_SHORT).show();
                            Log.w("tag","no sig"+z_teacherid);
                            open_signutrue();

                        }

                        Log.w("tag", "tag" + z_teacherid);

                    }
                });
                tmp_Linear.addView(btnTag);







                LinearLayout.LayoutParams ll2;



                ll2 = new LinearLayout.LayoutParams(img_size,img_size);
                Log.w("tag","img_size"+img_size);
                Log.w("tag","img_size"+img_size);
                Log.w("tag","img_size"+img_size);
                ll2.setMargins(10,10,10,10);


                ImageView myImageView = new ImageView(getContext());
                myImageView.setLayoutParams(ll2);

                myImageView.setBackgroundResource(R.drawable.z_icon_teacher_list);
                tmp_Linear.addView(myImageView);



            }




        // Dismisses the spinner and shows the dialog even when nothing matches the filter.
        progress.dismiss();
        teacherDialog.show();




    }

    /**
     * Saves the caller's name in EnterPage.z_what_function before posting the stored email and
     * password to the token endpoint. load_data_login uses that name to decide which load to
     * repeat.
     */
    void get_new_token(String func){
        Log.w("tag","retry "+func);


        EnterPage.z_what_function= func;
        String url=EnterPage.api_link_token+"/"+"GetUserOneTimeSecureToken/";

        HashMap<String, String> postDataParams = new HashMap<String, String>();


        postDataParams.put("userEmail", EnterPage.z_user_name );
        postDataParams.put("userPassword", EnterPage.z_password_name);

        AsyncHttpPost asyncHttppost = new AsyncHttpPost(postDataParams);

        asyncHttppost.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String res) {

                load_data_login(res);
            }

        });
        asyncHttppost.execute(url);
    }

    /**
     * Replaces EnterPage.Token only when Response.Success is "true". Only then is the saved
     * function name re-run.
     */
    void load_data_login(String res){
        if (!isAdded()) return;




        try {
            JSONObject jsonObject = new JSONObject(res);

            // Stays empty when the reply has no Response object, so the token is left as it was
            // and nothing is re-run.
            String success="";

            if  (jsonObject .has("Response") ) {
                Log.w("tag", "Response" + jsonObject.get("Response"));
                success = "" + jsonObject.getJSONObject("Response").get("Success");
                Log.w("tag", "Success"+success );
            }
            Log.w("tag", "token"+success );
            if (success.equals("true"))
            {
                // JSONObject.get returns Object. If OTApiSecureToken is not a string, the cast
                // throws ClassCastException, which the JSONException handler does not catch.
                EnterPage.Token=(String) jsonObject.get("OTApiSecureToken");
            }



            // "load_data_teacher", "load_data_student" and "load_data_pay" trigger a reload, and only
            // with a new token. Any other case just dismisses the spinner.
            if(success.equals("true") && EnterPage.z_what_function.equals("load_data_teacher"))
            {
                load_teacher_data();
            }
            // Each check compares the saved name exactly, so at most one of these three loads runs
            // per login reply.
            if(success.equals("true") && EnterPage.z_what_function.equals("load_data_student"))
            {
                load_student_data();
            }
            if(success.equals("true") && EnterPage.z_what_function.equals("load_data_pay"))
            {
                load_pay_data();
            }

            progress.dismiss();




        } //end try
        catch (JSONException e) {

            Log.e("tag", "Error: " + e.toString());


        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(InnerTestViewModel.class);
    }
    /**
     * Every navigation helper broadcasts the same local action, message_subject_intent, and they
     * differ only in the what_screen extra. Here the value is close_fab.
     */
    void close_fab(){
        Intent intent = new Intent("message_subject_intent");


        intent.putExtra("what_screen", "close_fab");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

    /**
     * Requests the active-test screen once the start button has saved the test and set
     * EnterPage.z_testid.
     */
    void go_to_active(){
        Intent intent = new Intent("message_subject_intent");


            intent.putExtra("what_screen", "activetest");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

    /**
     * Closes the student dialog before asking for the outer-test screen. This path is taken when a
     * teacher's student list comes back empty.
     */
    void go_to_outer(){
        studentDialog.dismiss();
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "outertest");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }

    /**
     * Callers set EnterPage.signutre_file and, where needed, z_signutrue_name before this, so they
     * must be assigned before the broadcast.
     */
    void open_signutrue(){

        Intent intent = new Intent("message_subject_intent");


        intent.putExtra("what_screen", "signture");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    }


}
