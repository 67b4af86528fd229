/*
 * Shows a saved driving test's summary and, once the user agrees, uploads it to a remote API and
 * then shares a screenshot of the screen. onCreateView reads the test row for EnterPage.z_testid
 * into string fields and views, then schedules a one-shot prompt for one second later. The upload
 * runs as a chain: get_new_token's reply goes to load_data_login, which on success stores
 * EnterPage.Token and calls save_and_share. save_and_share's reply goes to load_data_share, which
 * finally calls sent_to_contact. EnterPage.share_test is shared state: once it is true, later
 * visits skip the prompt and start the chain at once, and an expired-token reply restarts the
 * chain.
 */
package com.bridatra.drvmanager.ui.sharetest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTestFragment extends Fragment {

    private ShareTestViewModel mViewModel;
    View root;
    ImageButton btn_score;
    String z_student_taz,issue_str;
    Dialog dtlDialog;
    /**
     * One dialog instance is shared by the token request and the upload, and each of them shows it
     * again.
     */
    public ProgressDialog progress;
    DBHandler db;
    DisplayMetrics metrics;
    Timer timer;
    /**
     * Filled from the test row in onCreateView and reshaped by save_and_share according to the
     * test type. Every one stays null if no row matches.
     */
    String z_test_score,z_carid,z_teacherid, z_studentid, z_phone, z_testtime, z_testtype, z_student_name, z_date_created, z_student_carnumber, z_student_licence, z_test_note;
    public static ShareTestFragment newInstance() {
        return new ShareTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

         root = inflater.inflate(R.layout.share_test_fragment, container, false);
        close_fab();
        // Allow sharing file:// URIs on API 24+
        if(Build.VERSION.SDK_INT>=24){
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dtlDialog = new Dialog(getContext());
        dtlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        db = new DBHandler(getContext());
        progress = new ProgressDialog(getContext());


        // The explicit column list fixes the indexes used below: 0 teacher, 1 student, 2 type, 3
        // datecreated, 4 score, 5 notes, 6 carid, 7 teacherid, 8 studentid, 9 taz, 10 testtype, 11
        // testtime.
        Cursor cursor = db.select_sql("select teacher,student,type,datecreated,score,notes,carid,teacherid,studentid,taz,testtype,testtime, * " +
                "from tbltest_new where testid =  " + EnterPage.z_testid);
        btn_score = root.findViewById(R.id.imageButton_score);
        // If several rows match, each one overwrites the fields and views, so the last row wins.
        while (cursor.moveToNext()) {
            // Prefixing "" turns a SQL NULL into the text "null" rather than a null reference; for
            // example, a missing carid becomes "null".
            z_carid = "" + cursor.getString(6);
            z_teacherid = "" + cursor.getString(7);
            z_studentid = "" + cursor.getString(8);
            z_student_taz = "" + cursor.getString(9);
            z_testtime = "" + cursor.getString(11);
            z_testtype = "" + cursor.getString(10);
            z_student_name = "" + cursor.getString(1);
            z_date_created = "" + cursor.getString(3);
            // The vehicle number comes from the same carid column as z_carid, and the licence from
            // the type column.
            z_student_carnumber = "" + cursor.getString(6);
            z_student_licence="" + cursor.getString(2);
            // Needs testtime to contain at least one colon, or the [1] index throws
            // ArrayIndexOutOfBoundsException. The next assignment replaces the result, so
            // z_date_created ends up as the raw test time, which is what the title shows and what
            // save_and_share sends as scheduleStartDate.
            z_date_created = z_date_created.split(" ")[0] + " " + z_testtime.split(":")[0] + ":" + z_testtime.split(":")[1];
            z_date_created = z_testtime;
            Log.w("tag","z_testtime" +z_testtime);
            Log.w("tag", "" + cursor.getString(6));
            Log.w("tag", "" + cursor.getString(7));
            Log.w("tag", "" + cursor.getString(8));
            TextView txt = root.findViewById(R.id.textViewfinel);
            txt.setText(" סיכום מבדק - " + cursor.getString(1));
            txt.setText(z_date_created);
            TextView txt2 = root.findViewById(R.id.textViewstudent);
            txt2.setText(" סיכום מבדק - " + cursor.getString(1));
            // The note field is filled once here. save_and_share sends z_test_note, the stored
            // value, so text typed into the field afterwards is not included.
            EditText text = root.findViewById(R.id.editText_note);
            text.setText(cursor.getString(5));
            z_test_note=cursor.getString(5);
            z_phone=cursor.getString(5);
            // A score of 1 means passed and sends "true"; any other integer, 0 included, sends
            // "false". A null or non-numeric value throws NumberFormatException, which nothing
            // here catches.
            if (Integer.parseInt(cursor.getString(4)) == 1) {
                z_test_score = "true";
                btn_score.setImageDrawable(getResources().getDrawable(R.drawable.z_score1));
            } else {
                z_test_score = "false";
                btn_score.setImageDrawable(getResources().getDrawable(R.drawable.z_score2));
            }
            Log.w("db", "start " + cursor.getString(0) + "  " + cursor.getString(1) + "  " + cursor.getString(2) + "  " + cursor.getString(3) + "  " + cursor.getString(4));

        }
        cursor.close();
        // Reads every school row, so the label ends up with the last name returned.
        Cursor cursor2 = db.select_sql("select  name from tblschool   ");
        while (cursor2.moveToNext()) {
            TextView txt = root.findViewById(R.id.textViewschool);
            txt.setText(" בית ספר " + cursor2.getString(0));
        }
        cursor2.close();
        // Created on the main thread, so work posted from the Timer's background thread runs where
        // views and dialogs may be touched.
        final Handler handler = new Handler();
        // A field, so that leaving the screen cancels the prompt still to come.
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                            // When share_test is already true the chain starts without asking;
                            // otherwise a dialog offers to share.
                            if (EnterPage.share_test) {
                                get_new_token();
                            } else {
                                final ImageButton btn_scan, btn_cancel;
                                    dtlDialog.setContentView(R.layout.layout_share);
                                    btn_scan = dtlDialog.findViewById(R.id.imageButton_shareit);
                                    btn_scan.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                             // load_data_login reads share_test when the reply
                                             // arrives, so the flag set on the next line decides
                                             // whether the upload follows the token.
                                             get_new_token();
                                            EnterPage.share_test = true;
                                            dtlDialog.dismiss();

                                        }
                                    });
                                    btn_cancel = dtlDialog.findViewById(R.id.imageButton_cancel);
                                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancel leaves share_test false, so the prompt
                                            // appears again on the next visit.
                                            dtlDialog.dismiss();
                                        }
                                    });
                                    dtlDialog.show();

                            }
                    }

                });
            }
        };
        // Runs once, 1000 ms from now, unless onDestroyView cancels it first.
        timer.schedule(doAsynchronousTask, 1000L);

        return root;
    }

    /**
     * Posts the stored login credentials to the token endpoint; the spinner stays up until
     * load_data_login dismisses it.
     */
    void get_new_token() {
        progress.setMessage("טוען נתונים");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();
        final HashMap<String, String> postParamMap = new HashMap<>();
        postParamMap.put("userEmail", EnterPage.z_user_name);
        postParamMap.put("userPassword", EnterPage.z_password_name);
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(postParamMap);

        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                load_data_login(result);
            }
        });
     asyncHttpPost.execute(EnterPage.api_link_token + "/GetUserOneTimeSecureToken/");
    }

    void load_data_login(String str_result) {
        // The reply may land after the user left the screen.
        if (!isAdded()) return;
        // Stays empty when the reply has no Response object, which counts as failure below.
        String state = "";
        try {
            JSONObject jsonObjRoot;
            jsonObjRoot = new JSONObject(str_result);

            if (jsonObjRoot.has("Response")) {
                Log.w("tag", "" + jsonObjRoot.get("Response"));
                // Success is turned into text, so both a JSON boolean true and the string "true"
                // pass the check below.
                state = "" + jsonObjRoot.getJSONObject("Response").get("Success");
                Log.w("tag", "Success" + state);


            }
            Log.w("tag", "token" + state);
            // Dismissed before save_and_share, which shows it again for the upload.
            progress.dismiss();
            // On failure nothing happens beyond dismissing the spinner. A successful reply without
            // OTApiSecureToken throws a JSONException into the catch.
            if (state.equals("true")) {

                EnterPage.Token = (String) jsonObjRoot.get("OTApiSecureToken");
                if(EnterPage.share_test) {
                    save_and_share();
                }
            }


        } catch (JSONException e) {
            Log.e("tag", "Error: " + e.toString());
            progress.dismiss();
        }
    }

    /**
     * Handles the AddNewExam reply. A missing Response or Success field throws into the catch,
     * which parses the reply again to look for an expired-token message. Example:
     * {"Response":{"Exception":"secure token expired ..."}} has no Success, so it lands in the
     * catch and, if share_test is set, asks for a new token, which leads back into save_and_share.
     */
    void load_data_share(String str_result) {
        if (!isAdded()) return;
        try {
            JSONObject jsonObjRoot;
            Log.w("tag", "" + str_result);
            jsonObjRoot = new JSONObject(str_result).getJSONObject("Response");
            Log.w("tag", "" + jsonObjRoot);
            Log.w("tag", "" + jsonObjRoot.getString("Success"));
            // Only the toast depends on Success: a reply with Success false still dismisses the
            // spinner and opens the share chooser.
            if (jsonObjRoot.getString("Success").equals("true")) {
                Toast.makeText(getContext(), "המבחן שודר בהצלחה!", Toast.LENGTH_LONG).show();
            }
            progress.dismiss();
            sent_to_contact();

        } catch (JSONException e) {
            Log.e("tag", "Error: " + e.toString());
            JSONObject jsonObjRoot;
            try {
                jsonObjRoot = new JSONObject(str_result);
                if (jsonObjRoot.has("Response")) {
                    Log.w("tag", "" + jsonObjRoot.get("Response"));
                    String state = "" + jsonObjRoot.getJSONObject("Response").get("Exception");
                    if(state.startsWith("secure token expired") && EnterPage.share_test){
                        get_new_token();
                    }
                    Log.w("tag", "Success" + state);

                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }

            progress.dismiss();
        }
    }

    /**
     * Builds the upload from the fields loaded in onCreateView plus the stored user id and email,
     * and sends it with EnterPage.Token, which load_data_login has just set.
     */
    void save_and_share() {
        progress.setMessage("טוען נתונים");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        progress.show();
        final HashMap<String, String> postParamMap = new HashMap<>();
        // Missing preferences fall back to empty strings.
        SharedPreferences settings5 = getActivity().getSharedPreferences("drvmanager_setting_new2", Context.MODE_PRIVATE);
        postParamMap.put("ProfessionalMangerIdNum", settings5.getString("the_user_id", ""));
        postParamMap.put("otApiSecureToken", EnterPage.Token);
        postParamMap.put("userEmail", settings5.getString("the_user", ""));
        String sign_student;
        // For an "in" test the student is identified by studentid and the taz, name, licence and
        // car number are blanked. For any other type the taz identifies the student and carid and
        // studentid are blanked. The choice also picks the student signature file; for example,
        // studentid 7 gives sig7.jpg.
        if (z_testtype.equals("in")) {
            z_student_taz="";z_student_name= "";z_student_licence=""; z_student_carnumber="";
            sign_student = z_studentid;
        }
        else{
            sign_student = z_student_taz;
            z_carid = "";
            z_studentid = "";
        }
        postParamMap.put("studentId",z_studentid);
        postParamMap.put("studentIdNumber", z_student_taz);
        postParamMap.put("studentName", z_student_name);
        postParamMap.put("vehicleId", z_carid);
        postParamMap.put("LicenseType", z_student_licence);
        postParamMap.put("vehicleNumber", z_student_carnumber);
        postParamMap.put("teacherUserId", z_teacherid);
        postParamMap.put("profMngrUserId", settings5.getString("the_user_id", ""));
        postParamMap.put("scheduleStartDate", z_date_created);
        // Signatures are read from EnterPage.App_path as sig<id>.jpg for the student and teacher
        // and as manger.jpg for the manager; an unreadable file puts a null value in the map.
        postParamMap.put("studentSignture", getBase64FromFile((EnterPage.App_path + "/" + "sig" +sign_student+ ".jpg")));
        postParamMap.put("teacherSignture", getBase64FromFile((EnterPage.App_path + "/" + "sig" + z_teacherid + ".jpg")));
       postParamMap.put("profMngrSignture", getBase64FromFile((EnterPage.App_path + "/" + "manger"+ ".jpg")));
        postParamMap.put("isPassedInnerTest", z_test_score);
        postParamMap.put("remarks", z_test_note);
        postParamMap.put("examIssues", issue_str);
        String post_str ="{\"studentId\":\""+z_studentid+"\",\n\n" +

                "\"studentIdNumber\":\""+z_student_taz+"\",\n\n" +
                "\"studentName\":\""+z_student_name+"\",\n\n" +
                "\"vehicleId\":\""+z_carid+"\",\n\n" +
                "\"LicenseType\":\""+z_student_licence+"\",\n\n" +
                "\"vehicleNumber\":\""+z_student_carnumber+"\",\n\n" +
                "\"teacherUserId\":\""+z_teacherid+"\",\n\n" +
                "\"profMngrUserId\":\""+settings5.getString("the_user_id", "")+"\",\n\n" +
               "\"scheduleStartDate\":\""+z_date_created+"\",\n\n" +
                "\"isPassedInnerTest\":\""+z_test_score+"\",\n\n" +
                "\"remarks\":\""+z_test_note+"\",\n\n" +
                "\"examIssues\": [ "+issue_str+" ]\n\n"+

                "\"studentSignture\":\""+getBase64FromFile((EnterPage.App_path + "/" + "sig" +sign_student + ".jpg"))+"\",\n\n"+
                "\"teacherSignture\":\""+getBase64FromFile((EnterPage.App_path + "/" + "sig" + z_teacherid + ".jpg"))+"\",\n\n"+
                   "\"profMngrSignture\":\""+ getBase64FromFile((EnterPage.App_path + "/" + "manger"+ ".jpg"))+"\",\n"+
                "\n"+"}\n";

        Log.w("tag","post_str "+post_str);
        Log.w("tag","post_str z_teacherid "+getBase64FromFile((EnterPage.App_path + "/" + "sig" + z_teacherid + ".jpg")));
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost(postParamMap);

        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                load_data_share(result);
            }
        });
        asyncHttpPost.execute(EnterPage.api_link + "/AddNewExam/");
    }

    void close_fab() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Decodes the file and encodes it again as JPEG at quality 100, so the bytes sent differ from
     * the file's bytes. BitmapFactory returns null for a missing or undecodable file; the
     * NullPointerException that follows is caught and the method returns null. Base64.DEFAULT puts
     * line breaks into the output.
     */
    public String getBase64FromFile(String path) {
        String result_base65 = null;
        try {
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();

            result_base65 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        }catch(Exception e){
            e.printStackTrace();
        }
        return result_base65;
    }


    /**
     * Captures the activity window's root view through its drawing cache and writes it as a JPEG
     * at quality 75 to image.jpg in the external cache directory, replacing any earlier one. It
     * then offers that file through a send chooser.
     */
    void sent_to_contact() {
        View v1 = getActivity().getWindow().getDecorView();
        View v2 = v1.getRootView();
        v2.setDrawingCacheEnabled(true);
        Bitmap b2 = Bitmap.createBitmap(v2.getDrawingCache());
        v2.setDrawingCacheEnabled(false);
        getContext().getExternalFilesDir(null).getAbsolutePath();
        FileOutputStream out = null;
        String file_name = getContext().getExternalCacheDir() + "/" + "image" + ".jpg";
        Log.w("date", file_name);
        File file = new File(file_name);
       try {
            file.createNewFile();
          out = new FileOutputStream(file);
                b2.compress(Bitmap.CompressFormat.JPEG, 75, out);
            out.flush();
            out.close();
           Log.w("tag", "file" + file_name);
        } catch (Exception e) {
            Log.w("tag", "file err" + file_name);
           e.printStackTrace();
      }

        File f = getActivity().getFileStreamPath("image.jpg");
        if (f != null) {
            Log.d("tag", "File found, file description: " + f.toString());
        } else {
            Log.w("tag", "File not found!");
        }
        // The authority must match a FileProvider declared with paths that cover the external
        // cache directory, or getUriForFile throws IllegalArgumentException. The chooser opens
        // even if writing the file failed above.
        Uri bmpUri = FileProvider.getUriForFile(getActivity(), "com.bridatra.drvmanager.provider", file);
       Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // The read grant lets the receiving app open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
       share.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "send"));
    }

    /**
     * Returns true only when the package has a launch intent and that intent resolves to at least
     * one activity.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer is assigned in onCreateView, which runs before this.
        timer.cancel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(ShareTestViewModel.class);
    }

}
