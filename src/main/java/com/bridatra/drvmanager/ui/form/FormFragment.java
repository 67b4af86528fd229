/*
 * Collects a form about an action on a driving-school vehicle, fills a fixed PDF template with it,
 * and hands the PDF to an email chooser addressed by district. onCreateView loads school and
 * manager details from the local database and wires buttons that open choice dialogs for the
 * action type, the car type and the teacher. It also validates the form when the save button is
 * tapped. When the form is valid, create_file inserts a row into tblform, draws the values at
 * fixed coordinates over a background image, writes the PDF to the external cache directory and
 * calls send_mail, which reads the path from the shared file_name field. The teacher list comes
 * from a web service; if the reply says the secure token expired, get_new_token fetches a fresh
 * token and load_data_login repeats the teacher request.
 */
package com.bridatra.drvmanager.ui.form;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.AsyncHttpPost;
import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormFragment extends Fragment {

    /**
     * Five on/off options; create_file draws an X at a fixed spot for each one that is checked.
     */
    Switch swc1, swc2, swc3, swc4,swc5;
    private FormViewModel mViewModel;
    EditText z_car_number, z_teacher_number;
    Button z_action, z_car_type, z_teacher;
    /**
     * Selection codes that start at 0, meaning nothing chosen: action 1 to 4 and car type 1 to 12
     * come from the dialog button index, district 1 to 4 from the stored district name, and
     * teacher becomes 100 once any teacher is picked. The save check needs the action, car type
     * and teacher codes above 0; the district code is used only to pick the mail recipients.
     */
    Integer z_str_car_type, z_str_action, z_str_district, z_str_teacher;
    /**
     * Screen size taken in onCreateView; load_data_teacher_to_grid sizes rows, text and icons as
     * fractions of its height.
     */
    DisplayMetrics metrics;
    /**
     * Parallel lists filled by load_data_teacher: position i holds the id and the full name of the
     * same teacher, and each list button's view id is that position.
     */
    ArrayList<String> mylist_teacher_id, mylist_teacher_name;
    /**
     * Built once in onCreateView and shown again on each tap, so listeners and rows set on them
     * persist between openings.
     */
    Dialog teacherDialog, getDialog_action, getDialog_car_type, getDialog_district;
    /**
     * One spinner shared by file creation, the teacher download and the token refresh; whichever
     * step finishes dismisses it.
     */
    public ProgressDialog progress;
    TextView z_date;
    int counter_color_1 = 1;
    LinearLayout tmp_Linear;
    DBHandler db;
    /**
     * Filled from the last row of tblschool and tblManager in onCreateView; the save check, the
     * PDF and the mail text all read them.
     */
    String z_district, z_school, z_school_number, z_mgr_name, z_mgr_number, z_mgr_phone, z_mgr_mail;
    /**
     * Path of the PDF written by create_file; send_mail opens this path, so create_file must set
     * it first.
     */
    String file_name;

    View root;

    public static FormFragment newInstance() {
        return new FormFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.form_fragment, container, false);
        db = new DBHandler(getContext());
        // Sends a local broadcast before anything else is set up; see close_fab.
        close_fab();


        // Installs a VmPolicy built with no options, which replaces any VM policy set earlier so
        // none of its checks stay active.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        metrics = dm;

        // Resets the codes on each view creation so a rebuilt view starts with nothing chosen; the
        // district code is set again from the database just below.
        z_str_car_type = 0;
        z_str_action = 0;
        z_str_district = 0;
        z_str_teacher = 0;

        z_date = (TextView) root.findViewById(R.id.txtdate);
        Calendar calendar = Calendar.getInstance();

        // Today's date as zero-padded year-month-day; create_file copies this text onto the PDF
        // twice.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strDt = simpleDateFormat.format(calendar.getTime());

        z_date.setText(strDt);


        z_action = (Button) root.findViewById(R.id.button_action);
        z_car_type = (Button) root.findViewById(R.id.button_car_type);
        z_teacher = (Button) root.findViewById(R.id.button_teacher);

        z_car_number = (EditText) root.findViewById(R.id.txt_car_num);
        z_teacher_number = (EditText) root.findViewById(R.id.txt_teacher_num);

        swc1 = (Switch) root.findViewById(R.id.switch1);
        swc2 = (Switch) root.findViewById(R.id.switch2);
        swc3 = (Switch) root.findViewById(R.id.switch3);
        swc4 = (Switch) root.findViewById(R.id.switch4);
        swc5 = (Switch) root.findViewById(R.id.switch5);


        // The loop overwrites the three fields on each row, so only the last row of tblschool is
        // kept; columns 0, 1 and 2 are read as district, school and school number.
        Cursor cursor = db.select_sql("select * from tblschool");

        if (cursor.moveToFirst()) {
            Log.w("db", "start1");
            do {
                z_district = cursor.getString(0);
                z_school = cursor.getString(1);
                z_school_number = cursor.getString(2);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Maps one of four fixed district names to codes 1 to 4; any other text leaves the code at
        // 0, and send_mail then has no recipients.
        if (z_district.equals("מחוז חיפה והצפון")) {
            z_str_district = 1;

        }
        if (z_district.equals("מחוז תא והמרכז")) {
            z_str_district = 2;
        }
        if (z_district.equals("מחוז ירושלים והדרום")) {
            z_str_district = 3;
        }
        if (z_district.equals("מחוז בש והנגב")) {
            z_str_district = 4;

        }
        Log.w("z_str_district", "z_str_district" + z_str_district);

        // Same pattern as above: only the last tblManager row's name, number, phone and mail are
        // kept.
        cursor = db.select_sql("select * from tblManager");

        if (cursor.moveToFirst()) {
            Log.w("db", "start1");
            do {
                z_mgr_name = cursor.getString(0);
                z_mgr_number = cursor.getString(1);
                z_mgr_phone = cursor.getString(2);
                z_mgr_mail = cursor.getString(3);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Created once here so every later handler reuses the same dialog.
        progress = new ProgressDialog(getContext());


        Button sendButton = (Button) root.findViewById(R.id.imageButton_save);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Hides the keyboard from both text fields before validating.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(z_car_number.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(z_teacher_number.getWindowToken(), 0);


                Log.w("db", "z_str_car_type" + z_str_car_type);
                Log.w("db", "z_str_action" + z_str_action);
                Log.w("db", "z_district" + z_district);
                Log.w("db", "z_str_teacher" + z_str_teacher);
                Log.w("db", "z_school_number" + z_school_number);
                Log.w("db", "z_car_number" + z_car_number);
                Log.w("db", "z_teacher_number" + z_teacher_number);
                Log.w("db", "z_mgr_phone" + z_mgr_phone);
                // Checks the codes against 0 and the text lengths. Most text needs at least two
                // characters, so a one-character car number such as "5" fails, while the district
                // needs only one.
                if (z_str_car_type > 0 && z_str_action > 0 && z_district.length() > 0 && z_str_teacher > 0 && z_mgr_name.length() > 1 && z_school.length() > 1
                        && z_school_number.length() > 1 && z_car_number.getText().toString().length() > 1 &&
                        z_teacher_number.getText().toString().length() > 1 && z_mgr_phone.length() > 1
                ) {
                    Log.w("tag", "good");

                    progress.setMessage(" יוצר קובץ ");
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setIndeterminate(true);
                    progress.setProgress(0);
                    progress.show();

                    // Posting create_file 200 ms later on this thread's looper lets this click
                    // return first, so the spinner shown above can be drawn before the PDF work
                    // runs on the same thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            create_file();
                        }
                    }, 200);

                } else
                    Toast.makeText(getContext(), " יש למלא את כל השדות !", Toast.LENGTH_LONG).show();

            }
        });

// //////////////////////////////////  Teacher list //////////////////////////////


        z_teacher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(z_car_number.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(z_teacher_number.getWindowToken(), 0);


                // Only starts the download; the dialog opens later, once the reply is parsed and
                // load_data_teacher_to_grid builds the list.
                load_teacher_data();


            }
        });

        getDialog_district = new Dialog(getContext());
        getDialog_district.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog_district.setContentView(R.layout.layout_form_district);

// //////////////////////////////// Dialog action ///////////////////////////////////

        getDialog_action = new Dialog(getContext());
        getDialog_action.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog_action.setContentView(R.layout.layout_form_action);

        z_action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Looks up buttons button_type1 to button_type4 in the action dialog by resource
                // name. The loop variable is copied to index so each listener keeps its own
                // number; for example, the third button sets z_str_action to 3. The listeners are
                // replaced each time the dialog opens.
                for (int i = 1; i < 5; i++) {
                    Integer index = i;
                    int resId = getResources().getIdentifier("button_type" + i, "id", getContext().getPackageName());

                    final Button button = (Button) getDialog_action.findViewById(resId);


                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v3) {
                            // This caption later becomes the mail subject in send_mail.
                            z_action.setText(button.getText().toString());
                            z_str_action = index;

                            getDialog_action.dismiss();

                        }
                    });
                }

                getDialog_action.show();
            }
        });

        getDialog_car_type = new Dialog(getContext());
        getDialog_car_type.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog_car_type.setContentView(R.layout.layout_form_car_type);

        z_car_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same scheme for the twelve car type buttons, button_car_type1 to
                // button_car_type12, giving codes 1 to 12.
                for (int i = 1; i < 13; i++) {
                    Integer index = i;
                    int resId = getResources().getIdentifier("button_car_type" + i, "id", getContext().getPackageName());

                    final Button button = (Button) getDialog_car_type.findViewById(resId);


                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v3) {
                            z_car_type.setText(button.getText().toString());
                            z_str_car_type = index;

                            getDialog_car_type.dismiss();

                        }
                    });
                }

                getDialog_car_type.show();
            }
        });


        // Its layout holds the Layout_scroll_Teacher container that load_data_teacher_to_grid
        // fills with rows.
        teacherDialog = new Dialog(getContext());
        teacherDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        teacherDialog.setContentView(R.layout.layout_list_teacher);


        return root;
    }

    // ///////////////////////////////////////////////////// function create file ///////////////////////////////////////////

    void create_file() {


        // Apostrophes are stripped from typed text because the values sit inside single-quoted SQL
        // literals. The return value becomes part of the PDF file name, and SQLite fills
        // datecreated with the local time of the insert.
        String result = db.insert_sql("insert into tblform (type  " +
                " ,teacher  " +
                " ,cartype  " +
                " ,carnum  " +
                " ,teachernum  " +
                " ,datecreated " +
                ") values('"
                + z_str_action + "','"

                + z_teacher.getText().toString().replace("'", "") + "','"
                + z_str_car_type + "','"
                + z_car_number.getText().toString().replace("'", "") + "','"
                + z_teacher_number.getText().toString().replace("'", "") + "',"

                + "datetime('now', 'localtime')" + ")");


        PdfDocument myPdfDocument = new PdfDocument();
        // A single 768 by 1024 page; the background is scaled to exactly that size so the fixed
        // text coordinates below line up with it.
        PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(768, 1024, 1).create();
        PdfDocument.Page myPage = myPdfDocument.startPage(myPageInfo);
        Canvas canvas = myPage.getCanvas();
        Bitmap img1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.form1), 768, 1024, false);

        Paint myPaint = new Paint();
        canvas.drawBitmap(img1, 0, 0, myPaint);


        Paint myTextPaint = new Paint();

        myTextPaint.setTextSize(18);
        myTextPaint.setColor(Color.BLACK);


        // drawText takes x and the text baseline y, measured from the page's top left corner.
        canvas.drawText("" + z_date.getText().toString(), 40, 150, myTextPaint);

        canvas.drawText("" + z_district, 340, 270, myTextPaint);
        canvas.drawText("" + z_mgr_name, 105, 310, myTextPaint);

        canvas.drawText("" + z_mgr_name, 330, 780, myTextPaint);
        canvas.drawText("" + z_mgr_name, 530, 920, myTextPaint);
        canvas.drawText("" + z_date.getText().toString(), 320, 920, myTextPaint);
        canvas.drawText("" + z_school, 450, 580, myTextPaint);
        canvas.drawText("" + z_school_number, 270, 580, myTextPaint);
        canvas.drawText("" + z_car_number.getText().toString(), 40, 580, myTextPaint);
        canvas.drawText("" + z_teacher.getText().toString(), 430, 610, myTextPaint);
        canvas.drawText("" + z_teacher_number.getText().toString(), 220, 610, myTextPaint);
        canvas.drawText("" + z_mgr_phone, 40, 610, myTextPaint);

        // Action marks: codes 1 and 3 put the X at x 646 and codes 2 and 4 at x 340. Codes 1 and 2
        // sit on the row at y 365, and codes 3 and 4 on the row at y 395. Code 0 draws nothing.
        switch (z_str_action) {
            case 1:
                canvas.drawText("X", 646, 365, myTextPaint);
                break;

            case 2:
                canvas.drawText("X", 340, 365, myTextPaint);
                break;


            case 3:
                canvas.drawText("X", 646, 395, myTextPaint);
                break;


            case 4:
                canvas.drawText("X", 340, 395, myTextPaint);
                break;


            default:


        }
        // Car type marks form a three-row grid: codes 1–4, 5–8 and 9–12 are the rows at y 465, 485
        // and 510, and within a row the four codes go to x 485, 580, 270 and 380. For example,
        // code 7 is the third in the second row, so its X lands at (270, 485).
        switch (z_str_car_type) {
            case 1:
                canvas.drawText("X", 485, 465, myTextPaint);
                break;

            case 2:
                canvas.drawText("X", 580, 465, myTextPaint);
                break;


            case 3:
                canvas.drawText("X", 270, 465, myTextPaint);
                break;


            case 4:
                canvas.drawText("X", 380, 465, myTextPaint);
                break;

            case 5:

                canvas.drawText("X", 485, 485, myTextPaint);
                break;

            case 6:
                canvas.drawText("X", 580, 485, myTextPaint);
                break;


            case 7:
                canvas.drawText("X", 270, 485, myTextPaint);
                break;


            case 8:
                canvas.drawText("X", 380, 485, myTextPaint);
                break;

            case 9:
                canvas.drawText("X", 485, 510, myTextPaint);
                break;

            case 10:
                canvas.drawText("X", 580, 510, myTextPaint);
                break;


            case 11:
                canvas.drawText("X", 270, 510, myTextPaint);
                break;


            case 12:
                canvas.drawText("X", 380, 510, myTextPaint);
                break;


            default:


        }

        // Switches 1 to 3 share the row at y 685, and switches 4 and 5 the row at y 715.
        if (swc1.isChecked())
            canvas.drawText("X", 728, 685, myTextPaint);
        if (swc2.isChecked())
            canvas.drawText("X", 546, 685, myTextPaint);
        if (swc3.isChecked())
            canvas.drawText("X", 255, 685, myTextPaint);
        if (swc4.isChecked())
            canvas.drawText("X", 728, 715, myTextPaint);
        if (swc5.isChecked())
            canvas.drawText("X", 400, 715, myTextPaint);


        // The manager signature is read from the app folder, scaled to 180 by 90 and drawn with
        // its top at y 830, ending at the y 920 line that carries the manager number.
        String signature_path = EnterPage.App_path + "/manger.jpg";

        Bitmap signature = BitmapFactory.decodeFile(signature_path);

        Bitmap signature2 = Bitmap.createScaledBitmap(signature, 180, 90, false);


        canvas.drawBitmap(signature2, 50, 830, myPaint);

        String id_manager = " מספר מנהל : " + z_mgr_number;


        canvas.drawText("" + id_manager, 50, 920, myTextPaint);

        myPdfDocument.finishPage(myPage);


        file_name = EnterPage.App_path + "/form" + result + ".pdf";


        // The file goes in the app's external cache directory and is named form, then the insert
        // result, then .pdf.
        file_name = getContext().getExternalCacheDir() + "/form" + result + ".pdf";


        File myFile = new File(file_name);


        // try-with-resources closes the stream whether or not writeTo throws.
        try (FileOutputStream out = new FileOutputStream(myFile)) {
            myPdfDocument.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            // No form to mail: drop what was written and say so.
            myPdfDocument.close();
            myFile.delete();
            progress.dismiss();
            Toast.makeText(getContext(), "הטופס לא נשמר!", Toast.LENGTH_LONG).show();
            return;
        }
        //close the document
        myPdfDocument.close();

        // progress is dismissed inside send_mail once the file is written.
        send_mail();
    }

    // //////////////////////////////////////////// send Mail ///////////////////////////////////////////////


    void send_mail() {

        // Stays empty unless the district code is 1 to 4; district 4 gets two recipients.
        String[] TO = {};

        switch (z_str_district) {
            case 1:
                TO = new String[]{"district1@ministry.example"};
                break;

            case 2:
                TO = new String[]{"district2@ministry.example"};
                break;


            case 3:
                TO = new String[]{"district3@ministry.example"};
                break;


            case 4:
                TO = new String[]{"district4a@ministry.example", "district4b@ministry.example"};
                break;


            default:


        }

        // Body lines joined with newline characters, ending with the manager name and the same
        // manager number printed on the PDF.
        String Text = "שלום רב" + '\n'
                + "מצורף טופס ביצוע פעולות ברכב לימוד נהיגה" + '\n'
                + "בכבוד רב" + '\n' + z_mgr_name + '\n' + " מספר מנהל : " + z_mgr_number;

        // Dismissed before the chooser opens, whether or not the file is found.
        progress.dismiss();


        File mFile = new File(file_name);


        // If the file is missing or unreadable, no chooser opens and the user sees nothing
        // further.
        if (mFile.exists() && mFile.canRead()) {


            // FileProvider turns the path into a content URI under the given authority; the grant
            // flags let the chosen mail app read it.
            Uri u = FileProvider.getUriForFile(getActivity(), "com.bridatra.drvmanager.provider", mFile);


            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks for apps that accept mail messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, z_action.getText().toString());
            emailIntent.putExtra(Intent.EXTRA_TEXT, Text);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_STREAM, u);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));

        }


    }

    ////////////////////////////////////////// Load  list Teacher data from web service //////////////////////////////////////////

    void load_teacher_data() {

        progress.setMessage("טוען נתונים");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();


        HashMap<String, String> postData = new HashMap<String, String>();

        SharedPreferences settings;
        // The user id and email come from the drvmanager_setting_new2 preferences; empty strings
        // are sent if they were never stored.
        settings = getActivity().getSharedPreferences("drvmanager_setting_new2", Context.MODE_PRIVATE);
        postData.put("ProfessionalMangerId", settings.getString("the_user_id", ""));

        // The one-time token is the static EnterPage.Token; when it has expired, the reply carries
        // an error that load_data_teacher handles.
        postData.put("otApiSecureToken", EnterPage.Token);

        postData.put("userEmail", settings.getString("the_user", ""));
        Log.w("tag", "ProfessionalMangerIdNum " + settings.getString("the_user_id", ""));
        // Logs only whether the token is set, never its value.
        Log.w("tag", "otApiSecureToken " + (EnterPage.Token != null ? "<set>" : "null"));
        Log.w("tag", "userEmail " + settings.getString("the_user", ""));


        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(postData);
        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {

            // Passes the raw reply text to load_data_teacher.
            public void onResult(String output) {
                load_data_teacher(output);
            }
        });
        asyncHttpPost.execute(EnterPage.api_link + "/GetProfessionalManagerTeachers/");
    }

    void load_data_teacher(String string) {
        // The reply may land after the user left the screen.
        if (!isAdded()) return;
        try {
            Log.w("tag", "" + string);

            // Create the root JSONObject from the JSON string.
            JSONObject jsonRootObject = new JSONObject(string);

            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray = jsonRootObject.getJSONArray("Teachers");


            // New lists on each reply replace any earlier download.
            mylist_teacher_id = new ArrayList<String>();
            mylist_teacher_name = new ArrayList<String>();

            //Collect the id and full name of every teacher
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String UserId = ("" + jsonObject.getString("UserId"));
                String FirstName = jsonObject.getString("FirstName");
                String LastName = jsonObject.getString("LastName");

                // The full name is the first and last name joined by a space; it is shown in the
                // list and copied onto the PDF.
                String FullName = FirstName + " " + LastName;

                mylist_teacher_id.add(UserId);
                mylist_teacher_name.add(FullName);


            }

            // An empty search string matches every name, since contains("") is true for any
            // string.
            load_data_teacher_to_grid("");

            progress.dismiss();

        } catch (JSONException e) {
            Log.e("tag", "Error: " + e.toString());


            // A reply without a Teachers array is checked for a Response object. If its Exception
            // text starts with the token-expired message, a new token is requested and the teacher
            // load is retried after it arrives.
            try {
                JSONObject jsonobject = new JSONObject(string);

                if (jsonobject.has("Response")) {
                    Log.w("tag", "" + jsonobject.get("Response"));

                    JSONObject filter_object = jsonobject.getJSONObject("Response");


                    String reponse_text = "" + filter_object.get("Exception");


                    if (reponse_text.startsWith("secure token expired"))
                        get_new_token("load_data_teacher");

                    Log.w("tag", "Success" + reponse_text);
                }


            } catch (JSONException e2) {
                e2.printStackTrace();


            }


            // Shown for every parse failure, including the token-expired case where a retry is
            // already under way.
            Toast.makeText(getContext(), "שם משתמש או סיסמא לא נכונים!", Toast.LENGTH_LONG).show();

            progress.dismiss();
        }
    }

///////////////////////////////////////////////////////////// Function Load teacher data into the dialog list ///////////////////////////////////////////////


    void load_data_teacher_to_grid(String search_string) {

        // Removes old rows so that opening the dialog again does not stack a second list.
        RelativeLayout tmp_Relative = ((RelativeLayout) teacherDialog.findViewById(R.id.Layout_scroll_Teacher));
        if (tmp_Relative != null) {
            tmp_Relative.removeAllViews();
        }
        // cntRow counts only matching rows, so filtered rows stack with no gaps.
        int cntRow = 0;
        int counter_color_1 = 1;

        Log.w("tag", "size " + mylist_teacher_id.size());
        for (int counter = 0; counter < mylist_teacher_id.size(); counter++) {
            String item_name = "" + mylist_teacher_name.get(counter);
            if (item_name.contains(search_string)) {

                final Button button = new Button(getContext());


                Log.w("tag", search_string + "-" + item_name);

                tmp_Linear = new LinearLayout(getContext());

                tmp_Linear.setOrientation(LinearLayout.HORIZONTAL);
                // Each row is as wide as the screen and 9 percent of its height, using integer
                // division. With a height of 1920 pixels, 1920/100 = 19, so rows are 171 px tall
                // and row n starts at 171 × n.
                RelativeLayout.LayoutParams LParams = new RelativeLayout.LayoutParams(metrics.widthPixels, (metrics.heightPixels / 100) * 9);

                LParams.leftMargin = 0;
                LParams.topMargin = ((metrics.heightPixels / 100) * 9) * cntRow;

                tmp_Linear.setLayoutParams(LParams);

                counter_color_1 = counter_color_1 == 1 ? 2 : 1;

                tmp_Relative.addView(tmp_Linear);


                button.setBackgroundResource(R.drawable.border_white_1);
                button.setText(" " + item_name + " ");
                // Text size is 3 percent of the height, rounded the same way, and the icon is 8
                // percent: 57 px and 152 px in the 1920 example.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100) * 3);
                button.setPadding(10, 0, 20, 0);
                // the id is the index into the teacher lists
                button.setId(counter);
                button.setGravity(Gravity.RIGHT);
                button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                button.setTextColor(Color.BLACK);


                // Zero width plus a weight lets the button take all the row width left over after
                // the fixed-size icon.
                LinearLayout.LayoutParams LLparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                LLparams2.weight = (float) (0.87);
                /////////////////////////  set the button to the Teacher list /////////////////////////////////
                button.setLayoutParams(LLparams2);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The view id was set to the list position, so it indexes both lists.
                        int selected_id = v.getId();
                        Log.w("tag", "" + mylist_teacher_id.get(selected_id));


                        z_teacher.setText(mylist_teacher_name.get(selected_id));

                        z_str_teacher = 100; //  mark a teacher as selected
                        teacherDialog.dismiss();


                    }
                });

                tmp_Linear.addView(button);


                int img_size = (metrics.heightPixels / 100) * 8;

                LinearLayout.LayoutParams LLparams3 = new LinearLayout.LayoutParams(img_size, img_size);

                Log.w("tag", "img_size" + img_size);
                Log.w("tag", "img_size" + img_size);
                Log.w("tag", "img_size" + img_size);


                LLparams3.setMargins(10, 10, 10, 10);

                ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(LLparams3);

                iv.setBackgroundResource(R.drawable.z_icon_teacher_list);
                tmp_Linear.addView(iv);


                cntRow++;
            }


        }

        // Opens even when no names match; the dialog then shows an empty list.
        progress.dismiss();
        teacherDialog.show();

    }

    void close_fab() {

        // Sent through LocalBroadcastManager, so only receivers in this app registered for
        // message_subject_intent get it.
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void get_new_token(String what_function) {

        Log.w("tag", "retry " + what_function);
        // Stored in a static field so load_data_login knows which request to repeat once the new
        // token arrives.
        EnterPage.z_what_function = what_function;

        HashMap<String, String> postData = new HashMap<String, String>();
        // The credentials are taken from static fields of EnterPage.
        postData.put("userEmail", EnterPage.z_user_name);
        postData.put("userPassword", EnterPage.z_password_name);
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(postData);
        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {

            public void onResult(String output) {

                load_data_login(output);
            }
        });
        asyncHttpPost.execute(EnterPage.api_link_token + "/GetUserOneTimeSecureToken/");
    }


    //////////////////////////////////////////////////   load token ///////////////////////////////////


    void load_data_login(String string) {
        // Stops if the fragment was detached while the request ran.
        if (!isAdded()) return;

        try {
            Log.w("tag", "result received");

            // Create the root JSONObject from the JSON string.
            JSONObject jsonRootObject = new JSONObject(string);
            String reponse_text = "";

            if (jsonRootObject.has("Response")) {

                Log.w("tag", "Response" + jsonRootObject.get("Response"));

                JSONObject filter_object = jsonRootObject.getJSONObject("Response");


                // Success is turned into text, so the check below matches only the literal true.
                reponse_text = "" + filter_object.get("Success");


                Log.w("tag", "Success" + reponse_text);

            }


            Log.w("tag", "token" + reponse_text);
            if (reponse_text.equals("true")) {
                // The token is read from the root object, not from Response.
                EnterPage.Token = (String) jsonRootObject.get("OTApiSecureToken");


            }

            // The retry runs only when a new token was obtained.
            if (reponse_text.equals("true") && EnterPage.z_what_function.equals("load_data_teacher"))
                load_teacher_data();


            progress.dismiss();
        } catch (JSONException e) {

            // A reply that is not valid JSON, or lacks OTApiSecureToken after a success, is only
            // logged, and the spinner is left as it was.
            Log.e("tag", "Error: " + e.toString());
        }


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to this fragment.
        mViewModel = ViewModelProviders.of(this).get(FormViewModel.class);
        // TODO: Use the ViewModel
    }

}
