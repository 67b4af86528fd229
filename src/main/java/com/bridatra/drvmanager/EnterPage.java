/*
 * Runs the log-in screen. On create it builds the API addresses, asks for storage permissions,
 * seeds the local tables through DBHandler on first run, and prefills the user and password fields
 * from saved settings. Pressing the button saves what was typed, then chains two POSTs: the first
 * fetches a one-time token, and only when that succeeds does get_profile_detail ask for the
 * manager's details with it. A reply that carries a user id stores it, fills the public static
 * manager fields and moves on to MainActivity through open_url and open_page. Every failure path
 * dismisses the progress dialog and shows a toast.
 */
package com.bridatra.drvmanager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the state lives in public static fields, so values set here, such as Token, UserId and
 * the manager names, stay in place across instances of this activity until they are overwritten
 * within the same process.
 */
public class EnterPage extends AppCompatActivity {


    /**
     * Request code 1, used for the single WRITE_EXTERNAL_STORAGE request.
     * onRequestPermissionsResult reacts only to this code, so the results of the code-42 request
     * made in onCreate get no handling there.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;
    /**
     * Default shared preferences, which hold only the isAppInstalled flag. The credentials and the
     * API base live in the separate PREFS_NAME file.
     */
    SharedPreferences appPreferences;
    private static final String LAUNCH_FROM_URL = "com.androidsrc.launchfrombrowser";
    /**
     * Loaded from appPreferences in onCreate. False means the shortcut broadcast has not been sent
     * yet.
     */
    boolean isAppInstalled = false;
    /**
     * Name of the private preferences file that holds api_base, the_user, the_pass and
     * the_user_id. If the name changes, the saved credentials and user id read back as empty
     * defaults.
     */
    public static final String PREFS_NAME = "drvmanager_setting_new2";

    public static String Date_to_pass="";
    public static Bitmap img;
    public static String signutre_file="";
    public static int    test_length=1;
    public static boolean share_test=false;
    /**
     * Root folder for app files, set in onCreate under the app's external files directory. It is
     * also the prefix of the signature row key.
     */
    public static String  App_path;
    /**
     * Filled from the profile reply together with the mgr_ fields below, and only when the reply's
     * details object has UserId.
     */
    public static String  z_mgr_id="";
    public static String  z_mgr_userid="";
    public static String  db_name_for_data_base="";

    public static String  mgr_user_id_num="";
    public static String  mgr_FirstName="";
    public static String mgr_LastName="";


    /**
     * Token holds the one-time token from the first POST and is sent in the second. UserId holds
     * the id from the second reply and is cleared before each parse.
     */
    public static  String Token="";
    public static  String UserId="";

    /**
     * Starts as "1" and is overwritten only by open_by_id.
     */
    public static String junkid="1";
    /**
     * Set by open_page: 1 when any row in the matching table has an empty key column, otherwise 0.
     */
    public static int first_time_school=0;
    public static int first_time_manager=0;
    Context mContext;

    /**
     * Local database helper created in onCreate before any query. Every later method here that
     * touches tables goes through it.
     */
    DBHandler db;
    /**
     * txt_pass is bound to editText1 and txt_user to editText2. Both are read again in
     * get_profile_detail and getTextFromWeb, so the second POST sends whatever the fields hold at
     * that moment, not a copy taken at click time.
     */
    private EditText txt_pass;
    private EditText txt_user;
    /**
     * One spinner dialog shared across the callbacks. It is shown on click and dismissed by
     * whichever callback ends the chain, whether it succeeds or fails.
     */
    public ProgressDialog progress;
    /**
     * Full endpoints built in onCreate from api_base: api_link_token serves the token call and
     * api_link serves the details call. Both are empty until onCreate runs.
     */
    public static String api_link = "";
    public static String api_link_token= "";

    public static String z_what_function="";
    public static int z_testid=1;
    public static int z_targetid=1;
    public static String z_test_name="";
    public static String z_test_target="";
    public static String z_teacher_id="";
    public static String z_teacher_name="";
    /**
     * Copies of the typed user name and password, taken each time the log-in button is pressed.
     */
    public static String z_user_name="";
    public static String z_password_name="";
    public static String z_signutrue_name="";


    /**
     * Reset to empty by getTextFromWeb, the only place in this class that writes it.
     */
    String answer;
    final Context context = this;

    @Override
    protected  void onCreate(Bundle savedInstanceState)    {
        // Order matters here. The layout must be set before any findViewById, the DBHandler must
        // exist before any select or insert, and App_path must be set before the signature query,
        // which embeds it in its key.
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_enter_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title keeps the toolbar text blank. setSupportActionBar then makes the toolbar
        // this activity's action bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        // permitAll lifts every StrictMode thread check for the main thread, so disk or network
        // work done on it is neither flagged nor stopped by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        db = new DBHandler(this);
        // The API's host is read from the "api_base" setting, so a run can point it at another machine.
        String api_base = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("api_base", "https://drivingapi.example");
         // With api_base B, the details call goes to B +
         // "/API/ManagersApi/professionalmanagers/GetProfessionalManagerDetails/" and the token
         // call to B + "/API/ManagersApi/ApiScure/GetUserOneTimeSecureToken/".
         api_link=api_base+"/API/ManagersApi/professionalmanagers";
         api_link_token=api_base+"/API/ManagersApi/ApiScure";
         App_path= Environment.getExternalStorageDirectory() + "/drvmgrnew";
        // App_path becomes the app's own external files directory plus /drvmgrnew.
        // getExternalFilesDir creates that parent, and the drvmgrnew folder itself is made near
        // the end of onCreate.
        App_path= getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/drvmgrnew";
        // Camera and both storage permissions are asked for together, under request code 42, but
        // only when hasPermissions is false. Camera state alone never triggers this request,
        // because hasPermissions does not check CAMERA.
        String[] PERMISSIONS_STORAGE = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasPermissions()){ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 42);}
        // numofquestions stays 0 only when tblManager has no rows. Any row sets it to 10, and that
        // alone decides whether the first-run seeding below runs, whatever tbltarget holds.
        Integer numofquestions=0;
        Cursor rsCh = db.select_sql("select * from tblManager");
        Log.w("db", "start" );
        if (rsCh.moveToFirst()) { Log.w("db", "start1" );
            do {
                Log.w("db", "start" + rsCh.getString(0));
                numofquestions=10;
                Log.w("db", numofquestions + "" );

            } while (rsCh.moveToNext());
        }
        // The cursor is closed once the scan ends, before any insert runs.
        rsCh.close();
        // First run: seed the manager, school and test target tables
        if (numofquestions==0){
            // The manager and school rows go in with every column empty. open_page treats an empty
            // mgr_number_id or district as a first-time marker, so these blanks set both of its
            // flags to 1 until the rows are filled in.
            db.insert_sql("insert into tblManager (name ,number ,phone ,email ,mgr_number_id)" +
                    " values('','','','','') ");

            db.insert_sql("insert into tblschool (district ,name ,number ,phone ,email)" +
                    " values('','','','','') ");
            // Targets are stored as car_type, target_type, target_name triples, grouped by
            // car_type and, within each group, by three target_type values. The same target names
            // recur across car types, and each car type after the first adds some names of its
            // own.
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','התחלת נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','שליטה בהגה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','שימוש במצמד/גלישה במגרש') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','החלפת הילוכים במועד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','זינוק בעליה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','שימוש בבלם רגל/בלם יד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','שליטה כללית ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','איתות') ") ;
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','נסיעה לאחור בניצב/מקביל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','עצירת מטרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','שליטה ברכב','אביזרי בטיחות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','זהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','הסתכלות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','שימוש במראות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','השתלבות בתנועה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','מתן זכות קדימה לרכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','מהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','קצב נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','שמירת רווח לפנים ומהצד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','אומדן רוחב לצדדים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','עקיפות/התנגות כנעקף') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','נהיגת לילה/שימוש באורות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','ירידה לשול עקב מטען או מעלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','התנועה','שימוש במד סלד ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','פניות ימינה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','פניות שמאלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','מיקום במפגשים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','משמעת בנתיבים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','ציות לתמרורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','ציות לרמזורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','נסיעה בימין הדרך') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','נהיגה בדרך שאינה עירונית') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','התייחסות להולכי רגל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','שימוש בנתיב האצה/האטה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','נהיגה בדרך צרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','נהיגה בכביש רטוב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','חציית מסילת ברזל') ");

            // Second car_type group. It repeats the shared names and adds extra items of its own
            // at the end of the first target_type group.
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','התחלת נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','שליטה בהגה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','שימוש במצמד/גלישה במגרש') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','החלפת הילוכים במועד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','זינוק בעליה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','שימוש בבלם רגל/בלם יד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','שליטה כללית ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','איתות') ") ;
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','נסיעה לאחור בניצב/מקביל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','עצירת מטרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','אביזרי בטיחות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','שמיניות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','פיתולים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','שליטה בכידון') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','נסיעה איטית') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','איתות ידני') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','שליטה ברכב','עצירת חירום במגרש') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','זהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','הסתכלות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','שימוש במראות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','השתלבות בתנועה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','מתן זכות קדימה לרכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','מהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','קצב נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','שמירת רווח לפנים ומהצד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','אומדן רוחב לצדדים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','עקיפות/התנגות כנעקף') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','נהיגת לילה/שימוש באורות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','ירידה לשול עקב מטען או מעלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','התנועה','שימוש במד סלד ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','פניות ימינה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','פניות שמאלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','מיקום במפגשים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','משמעת בנתיבים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','ציות לתמרורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','ציות לרמזורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','נסיעה בימין הדרך') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','נהיגה בדרך שאינה עירונית') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','התייחסות להולכי רגל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','שימוש בנתיב האצה/האטה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','נהיגה בדרך צרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','נהיגה בכביש רטוב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','חציית מסילת ברזל') ");

            // Third car_type group. It has the same layout as the first, with one extra item at
            // the end of the second target_type group.
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','התחלת נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','שליטה בהגה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','שימוש במצמד/גלישה במגרש') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','החלפת הילוכים במועד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','זינוק בעליה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','שימוש בבלם רגל/בלם יד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','שליטה כללית ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','איתות') ") ;
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','נסיעה לאחור בניצב/מקביל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','עצירת מטרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','שליטה ברכב','אביזרי בטיחות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','זהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','הסתכלות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','שימוש במראות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','השתלבות בתנועה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','מתן זכות קדימה לרכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','מהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','קצב נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','שמירת רווח לפנים ומהצד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','אומדן רוחב לצדדים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','עקיפות/התנגות כנעקף') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','נהיגת לילה/שימוש באורות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','ירידה לשול עקב מטען או מעלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','שימוש במד סלד ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','התנועה','מיומנויות למונית') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','פניות ימינה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','פניות שמאלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','מיקום במפגשים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','משמעת בנתיבים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','ציות לתמרורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','ציות לרמזורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','נסיעה בימין הדרך') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','נהיגה בדרך שאינה עירונית') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','התייחסות להולכי רגל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','שימוש בנתיב האצה/האטה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','נהיגה בדרך צרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','נהיגה בכביש רטוב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','חציית מסילת ברזל') ");

            // Fourth car_type group, with the most rows. It adds extra items in all three
            // target_type groups.
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','התחלת נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','שליטה בהגה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','שימוש במצמד/גלישה במגרש') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','החלפת הילוכים במועד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','זינוק בעליה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','שימוש בבלם רגל/בלם יד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','שליטה כללית ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','איתות') ") ;
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','נסיעה לאחור בניצב/מקביל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','עצירת מטרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','אביזרי בטיחות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','שימוש בבלמי האטה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','התייחסות למחוונים ואמצעי אזהרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','נסיעה לאחור בזווית בתומך אוטובוס /כבד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','שליטה ברכב','התרת ורתימת גרור') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','זהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','הסתכלות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','שימוש במראות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','השתלבות בתנועה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','מתן זכות קדימה לרכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','מהירות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','קצב נסיעה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','שמירת רווח לפנים ומהצד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','אומדן רוחב לצדדים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','עקיפות/התנגות כנעקף') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','נהיגת לילה/שימוש באורות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','ירידה לשול עקב מטען או מעלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','שימוש במד סלד ברכב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','שימוש בטכנוגרף') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','התיחסות לשלוחה קידמית ואחורית באוטובוס') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','מיומנויות לציבורי וכבד') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','התנועה','התייחסות לגרורו או נתמך בפניות') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','פניות ימינה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','פניות שמאלה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','מיקום במפגשים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','משמעת בנתיבים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','ציות לתמרורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','ציות לרמזורים') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','נסיעה בימין הדרך') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','נהיגה בדרך שאינה עירונית') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','התייחסות להולכי רגל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','שימוש בנתיב האצה/האטה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','נהיגה בדרך צרה') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','נהיגה בכביש רטוב') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','חציית מסילת ברזל') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','נהיגה בדרך מפותלת') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','נהיגה בדרך הררית') ");

        }

        // Add the roundabout target if it is still missing
        Cursor rsChdd = db.select_sql("select * from tbltarget where target_name='התנהגות בכיכר'");

        // Counts the rows that already have this target_name under any car_type. One existing row
        // is enough to skip all four inserts, so this block adds the group at most once per
        // database.
        int number_of_comb_exist=0;
        if (rsChdd.moveToFirst()) { Log.w("db", "start1" );
            do {

                number_of_comb_exist=number_of_comb_exist+1;
            } while (rsChdd.moveToNext());
        }
        rsChdd.close();
        if (number_of_comb_exist==0) {
            // This check runs on every start, independent of numofquestions. A database whose
            // tbltarget lacks the name gets the four rows, one per car_type, even when first-run
            // seeding is skipped.
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('פרטי','הדרך','התנהגות בכיכר') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('משא','הדרך','התנהגות בכיכר') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('מונית','הדרך','התנהגות בכיכר') ");
            db.insert_sql("insert into tbltarget (car_type  ,target_type  ,target_name)" +
                    " values('אופנוע','הדרך','התנהגות בכיכר') ");
        }

        // The signature row's key is the full path App_path + "/manger.jpg". A row is inserted
        // only when no row has exactly that key, so if App_path differs between runs, a second row
        // appears under the new path.
        Cursor rsSign = db.select_sql("select * from tblSignuture   where Signutureid =  '" + App_path + "/manger.jpg" + "'");
        // Counts matching rows by stepping the cursor. Only zero versus nonzero matters below.
        Integer numofquestionsa = 0;
        while (rsSign.moveToNext()) {
            numofquestionsa = numofquestionsa + 1;
        }
        rsSign.close();
        if (numofquestionsa == 0) {

            db.insert_sql("insert into tblSignuture (Signutureid,SignutureName  ) values ('" + App_path + "/manger.jpg" + "','מנהל מקצועי')");

        }

        // Both fields are filled from the saved the_pass and the_user values, which are empty
        // strings on first run.
        txt_pass = (EditText) findViewById(R.id.editText1);


        txt_user = (EditText) findViewById(R.id.editText2);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        txt_pass.setText(settings.getString("the_pass", ""));
        txt_user.setText(settings.getString("the_user", ""));
        Log.w("tag",settings.getString("the_user_id", ""));

        ImageButton button = (ImageButton) findViewById(R.id.button1);
         // One dialog per activity instance, reused on every press of the button.
         progress = new ProgressDialog(this);


        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // What was typed is saved before any network call, so the fields refill with it on
                // the next onResume even when the log-in fails.
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("the_user", txt_user.getText().toString());
                editor.putString("the_pass", txt_pass.getText().toString());


                Log.w("the_user",  txt_user.getText().toString());
                z_user_name= txt_user.getText().toString();

                z_password_name= txt_pass.getText().toString();
                // commit writes synchronously and returns only after the preferences are stored.
                editor.commit();
                // Indeterminate spinner with a fixed message. Setting the progress to 0 has no
                // visible effect in indeterminate mode.
                progress.setMessage("בודק נתונים");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setProgress(0);
                progress.show();

                // First POST: user name and password only, with no token. The listener hands the
                // reply string to load_data_login.
                HashMap<String, String> postDataParams = new HashMap<>();
                postDataParams.put("userEmail", txt_user.getText().toString());
                postDataParams.put("userPassword", txt_pass.getText().toString());

                Log.w("tag",""+txt_user.getText().toString());
                AsyncHttpPost task = new AsyncHttpPost(postDataParams);
                task.setListener(new AsyncHttpPost.Listener() {
                    @Override
                    public void onResult(String result) {
                        load_data_login(result);

                    }
                });
                // The token endpoint is api_link_token + "/GetUserOneTimeSecureToken/", trailing
                // slash included.
                task.execute(api_link_token+"/GetUserOneTimeSecureToken/");

                        }
        });

        // isAppInstalled is false only until this method first writes it, so addShortcutIcon runs
        // only on the first start with fresh preferences.
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isAppInstalled = appPreferences.getBoolean("isAppInstalled", false);

        if (!isAppInstalled) {

            // add icon in Home screen
         addShortcutIcon();
        }

        // The flag is written as true on every start, not only after the shortcut broadcast.
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putBoolean("isAppInstalled", true);
        editor.commit();
        // A second, separate request for write storage alone, under code 1, which
        // onRequestPermissionsResult does handle. It asks only when that permission is not yet
        // granted.
        showPhoneStatePermission();
        Log.w("tag","App_path"+App_path);
        // mkdir creates only the last folder and relies on the parent from getExternalFilesDir. If
        // the folder still does not exist, the user gets a long toast and onCreate continues
        // anyway.
        File fold=new File(App_path);
        if(!fold.exists())
            fold.mkdir();

        if(fold.exists())
            Log.w("tag","good");
        else{          Log.w("tag","not good");
            Toast toast = Toast.makeText(getApplicationContext(), "שים לב לא נוצרה תיקיה!",
                    Toast.LENGTH_LONG);
            toast.show();}
    }
    /**
     * Parses the details reply. The ProfessionalMangerDetails value is fetched with getString and
     * parsed again. This works whether the server sends a nested object or JSON text, since
     * org.json turns a nested object into its JSON text.
     */
    void load_data_login_detail(String what_to_print){

        try {
            Log.w("tag",""+what_to_print);
            JSONObject reader = new JSONObject(what_to_print);
            JSONObject sys  = new JSONObject(reader.getString("ProfessionalMangerDetails"));
            // A reply without a user id must not let an earlier log-in's id through.
            UserId = "";
            // When UserId is present, IdNum, FirstName and LastName must be too. A missing one
            // throws JSONException into the catch with the same toast, though UserId and
            // z_mgr_userid already hold the new id by then.
            if (sys.has("UserId")){
                UserId = sys.getString("UserId");
                z_mgr_userid=sys.getString("UserId");
                mgr_user_id_num=sys.getString("IdNum");
                mgr_FirstName=sys.getString("FirstName");
                mgr_LastName=sys.getString("LastName");

            }

            Log.w("tag","UserId"+UserId);

            // An id needs at least two characters to count: "7" fails and "42" passes. Only then
            // is it saved as the_user_id and the next screen opened.
            if ( UserId.length()>1){
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("the_user_id", UserId);
                editor.commit();
                // Success is the last step of the chain, so the dialog is closed here, just before
                // navigating.
                progress.dismiss();
                                open_url();


            }else{
                // A missing or one-character user id shows the same message as a wrong password.
                Toast toast = Toast.makeText(getApplicationContext(), "שם משתמש או סיסמא לא נכונים!",
                        Toast.LENGTH_LONG);
                toast.show();
                progress.dismiss();

            }

        }catch (JSONException e) {

            // Non-JSON replies and a missing ProfessionalMangerDetails key end here.
            Log.e("tag", "Error: " + e.toString());
            Toast toast = Toast.makeText(getApplicationContext(), "שם משתמש או סיסמא לא נכונים!",
                    Toast.LENGTH_LONG);
            toast.show();
            progress.dismiss();
        }


    }
    /**
     * Handles the token reply. Token is replaced only when OTApiSecureToken is present, so a reply
     * without that key leaves Token with whatever it held before in this process.
     */
    void load_data_login(String what_to_print){

        try {
            JSONObject reader = new JSONObject(what_to_print);
            if (reader.has("OTApiSecureToken"))
                Token = reader.getString("OTApiSecureToken");

            // More than ten characters counts as a token: a 10-character value fails and an
            // 11-character one moves on to get_profile_detail. The progress dialog stays up across
            // that second call.
            if ( Token.length()>10){
            
              get_profile_detail();

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "שם משתמש או סיסמא לא נכונים!",
                        Toast.LENGTH_LONG);
                toast.show();
                progress.dismiss();

            }

        }catch (JSONException e) {

            // Replies that are not a JSON object, such as an empty string or an HTML page, end
            // here.
            Log.e("tag", "Error: " + e.toString());
            Toast toast = Toast.makeText(getApplicationContext(), "שם משתמש או סיסמא לא נכונים!",
                    Toast.LENGTH_LONG);
            toast.show();
            progress.dismiss();
        }


    }
    /**
     * Second POST. It sends the current field contents again plus the token from load_data_login
     * to api_link + "/GetProfessionalManagerDetails/", and its reply goes to
     * load_data_login_detail. If Token has not been set yet, it sends an empty token.
     */
    void get_profile_detail() {
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("userEmail", txt_user.getText().toString());
        postDataParams.put("userPassword", txt_pass.getText().toString());
        // The request key starts with a lower-case o, unlike the OTApiSecureToken key read from
        // the first reply.
        postDataParams.put("otApiSecureToken", Token);


        Log.w("tag",""+txt_user.getText().toString());
        AsyncHttpPost task = new AsyncHttpPost(postDataParams);
        task.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                Log.w("tag","res"+result);
                load_data_login_detail(result);

            }
        });
        task.execute(api_link+"/GetProfessionalManagerDetails/");

    }

    /**
     * Refills both fields from the saved settings each time the activity returns to the front,
     * replacing any unsaved edits. On first start this repeats what onCreate has just done.
     */
    @Override
    public void onResume()  {
        super.onResume();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        txt_pass.setText(settings.getString("the_pass", ""));
        txt_user.setText(settings.getString("the_user", ""));

    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE. When the system says a rationale is due, usually after
     * an earlier denial, the showExplanation dialog comes first and its OK button makes the
     * request. Otherwise the request goes out at once.
     */
    private void showPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showExplanation("גישה לאחסון", "צריך גישה לאחסון באפליקציה", Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_PHONE_STATE);
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_PHONE_STATE);
            }
        }
    }

    /**
     * Reacts only to request code 1 and looks only at the first result. On a grant it shows a
     * toast and tries again to create the App_path folder, with the same failure toast as
     * onCreate. A denial, or any other code, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_PHONE_STATE) {
            // grantResults can be empty when the request is interrupted, which is why the length
            // is checked before indexing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                File fold=new File(App_path);
                if(!fold.exists())
                    fold.mkdir();

                if(fold.exists())
                    Log.w("tag","good");
                else{          Log.w("tag","not good");
                    Toast toast = Toast.makeText(getApplicationContext(), "שים לב לא נוצרה תיקיה!",
                            Toast.LENGTH_LONG);
                    toast.show();}
            }
        }
    }

    /**
     * Shows a dialog whose only button is OK, and pressing it makes the request with the given
     * permission and code. Closing the dialog any other way, such as with the back key, makes no
     * request.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * Wraps the single permission in the array ActivityCompat expects. The result comes back to
     * onRequestPermissionsResult with the same code.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Only forwards to open_page.
     */
    void open_url(){

        open_page();
    }

    /**
     * Reads the page at urlString line by line as UTF-8 and returns every raw line in order, added
     * before any marker handling. Returns null instead of a list when anything throws, including a
     * malformed URL or a failed connection. The read blocks the calling thread until the stream
     * ends.
     */
    public List<String> getTextFromWeb(String urlString)  {

        List<String> receivedArr  = new ArrayList<String>();
        try {

            URL url = new URL(urlString);
            InputStream iS = url.openConnection().getInputStream();
            BufferedReader bR = new BufferedReader( new InputStreamReader(iS,"UTF-8"));
            answer="";

            String msg = "";
           Log.w("tag"," msg "+bR);
           while ((msg = bR.readLine()) != null) {
               receivedArr.add(msg);

               // A line may hold several marked entries; walk them until the current user's one is found
               if (msg.contains("rowmarkstart")) {
                   Log.w("tagtag", " msg " + msg);
                   int startandstop = msg.indexOf("rowmarkstart");
                   do {
                       // Takes the text from the first rowmarkstart up to the first rowmarkend and
                       // strips the marker: "xrowmarkstart_ann_pw_rowmarkendy" gives "_ann_pw_".
                       // If rowmarkend is missing or comes first, substring throws and the method
                       // returns null.
                       String starts = msg.substring(msg.indexOf("rowmarkstart"), msg.indexOf("rowmarkend")).replace("rowmarkstart", "");
                       Log.w("tagtag", " msg " + starts);
                       // A match needs the exact form _user_pass_ built from the current field
                       // contents. On a match msg is emptied, which ends the loop.
                       if (starts.equals( "_"+txt_user.getText().toString()+"_"+txt_pass.getText().toString()+"_")){
                           msg = "";
                       }else{
                           // No match: everything through the first rowmarkend, a 10-character
                           // marker, is dropped and the search moves on. The loop repeats only
                           // while another rowmarkstart begins after position 0 of what is left.
                           msg=msg.substring(msg.indexOf("rowmarkend")+10);
                       }
                   } while (msg.indexOf("rowmarkstart")>0);
               }
           }

            // The stream is closed only on the normal path. The reader wraps this same stream.
            iS.close();
            return receivedArr;



        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resets both flags to 0 and scans every tblschool.district and tblManager.mgr_number_id
     * value, setting a flag to 1 when any value is empty. It then starts MainActivity. With the
     * blank first-run rows, both flags come out as 1. This activity is not finished, so it stays
     * on the back stack.
     */
    void open_page(){
        Log.w("tag"," open_page ");
        first_time_school=0;
        // Only district is selected, so column 0 is that value.
        Cursor allschool = db.select_sql("select   district from tblschool   ");
        while (allschool.moveToNext()) {
            Log.w("tag"," open_page "+allschool.getString(0));
            if (allschool.getString(0).length()<1)
            first_time_school=1;
            Log.w("tag"," first_time_school "+first_time_school);

        }
        allschool.close();
        first_time_manager=0;
        // Only mgr_number_id is selected, so column 0 is that value.
        Cursor mangerdetail = db.select_sql("select   mgr_number_id from tblManager   ");
        while (mangerdetail.moveToNext()) {
            Log.w("tag"," open_page "+mangerdetail.getString(0));
            if (mangerdetail.getString(0).length()<1)
                first_time_manager=1;
            Log.w("tag"," first_time_manager "+first_time_manager);

        }
        mangerdetail.close();


        Intent alpha = new Intent(EnterPage.this,
                MainActivity.class);
        startActivity(alpha);

    }

    /**
     * Broadcasts the launcher's INSTALL_SHORTCUT action with an ACTION_MAIN intent for
     * MainActivity, the label "Icon" and the ic_launcher_background drawable. No reply comes back,
     * so whether a shortcut appears depends on the launcher.
     */
    private void addShortcutIcon() {

        Intent shortcutIntent = new Intent(  getApplicationContext(),MainActivity.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Icon");

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.ic_launcher_background));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }


    /**
     * True only when READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and MANAGE_EXTERNAL_STORAGE are
     * all granted. Any one missing triggers the combined request in onCreate.
     */
    private boolean hasPermissions() {

        return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Stores the id in the static junkid and does nothing else. It starts no screen.
     */
    public void open_by_id(String id){
        junkid=id;
    }

    void open_new(){

    }
}
