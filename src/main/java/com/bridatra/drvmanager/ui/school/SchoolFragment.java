/*
 * Edits the driving school details kept in tblschool: district, name, number, phone and email. On
 * creation it fills the form from the table, so with several rows the last row's values remain. An
 * empty district gets a placeholder label. The district is picked in a dialog of four buttons.
 * Save checks the fields and writes them with one UPDATE over every row. It then clears
 * EnterPage.first_time_school and broadcasts a move to settings or to the manager screen, chosen
 * by EnterPage.first_time_manager.
 */
package com.bridatra.drvmanager.ui.school;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

public class SchoolFragment extends Fragment {
    public static SchoolFragment newInstance() {
        return new SchoolFragment();
    }

    public ProgressDialog progress;

    private SchoolViewModel mViewModel;
    View root;
    Context context;
    DBHandler db;


    /**
     * Form widgets; the text on button_district doubles as the district value that is saved.
     */
    Button button_district;
    EditText editText_name;
    EditText editText_email;
    EditText editText_number;
    EditText editText_phone;

    Button button_save;
    Dialog getDialog_district;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.school_fragment, container, false);
        button_save = (Button) root.findViewById(R.id.button_save);

        button_district = (Button) root.findViewById(R.id.button_district);
        editText_name = (EditText) root.findViewById(R.id.editText_name);
        editText_number = (EditText) root.findViewById(R.id.editText_number);
        editText_phone = (EditText) root.findViewById(R.id.editText_phone);
        editText_email = (EditText) root.findViewById(R.id.editText_email);
        close_fab();

        Cursor c;
        db = new DBHandler(getContext());
        c=  db.select_sql("select * from tblschool");
        if(c.moveToFirst()){
            Log.w("db","start1");
            do{

                // Columns are read by position, so the table must list district, name, number,
                // phone and email in this order.
                button_district.setText(c.getString(0));
                editText_name.setText(c.getString(1));
                editText_number.setText(c.getString(2));
                editText_phone.setText(c.getString(3));
                editText_email.setText(c.getString(4));
            } while( c.moveToNext());
        }
        c.close();
        // Empty district text gets the placeholder label; save compares against the same literal,
        // so both strings must change together.
        if(button_district.getText().toString().length() < 1){
            button_district.setText("בחר מחוז");
        }
        progress = new ProgressDialog(getContext());
        // Built once and reused; its button listeners are attached each time it opens.
        getDialog_district = new Dialog(getContext());
        getDialog_district.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog_district.setContentView(R.layout.layout_form_district);

        button_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int TempID ;

                // wire the district buttons of the dialog
                for (int i = 1; i < 5; i++) {
                    // Resolves button_district1 through button_district4 by name at run time; the
                    // loop stops before 5, so only these four are wired.
                    TempID  = getResources().getIdentifier("button_district" + i, "id",  getContext().getPackageName());
                    final Button btn1 = (Button) getDialog_district.findViewById(TempID);
                    // Each tap copies that button's label into button_district and closes the
                    // dialog; setOnClickListener replaces the earlier listener, so reopening does
                    // not stack them.
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button_district.setText(btn1.getText().toString());
                            getDialog_district.dismiss();
                        }
                    });
                }
                getDialog_district.show();
            }
        });

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard from each field before checking the input or leaving the
                // screen.
                InputMethodManager inputManager = (InputMethodManager)getActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(editText_name.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(editText_number.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(editText_phone.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(editText_email.getWindowToken(), 0);


                // Name and number need at least two characters each, and a district must be
                // chosen; phone and email may be empty. A name of A (length 1) fails; AB passes.
                if(editText_name.getText().toString().length() > 1 && editText_number.getText().toString().length() > 1 && !button_district.getText().toString().equals("בחר מחוז")){
                    String sql_str;

                    // Apostrophes are stripped because each value sits inside single quotes; with
                    // no WHERE clause every row gets these values, and an empty table stays empty.
                    sql_str ="update tblschool set " +
                            "district ='" + button_district.getText().toString().replace("'", "") + "'," +
                            "name ='" +  editText_name.getText().toString().replace("'", "") + "' ," +
                            "number ='" + editText_number.getText().toString().replace("'", "") + "' ," +
                            "phone ='" + editText_phone.getText().toString().replace("'", "") + "' ," +
                            "email  ='" + editText_email.getText().toString().replace("'", "") + "'";
                    // Cleared before the update runs, so the flag is zero even if update_sql
                    // throws.
                    EnterPage.first_time_school = 0;
                    db.update_sql(sql_str);
                    // A first_time_manager of zero goes to settings; any other value goes to the
                    // manager screen.
                    if(EnterPage.first_time_manager == 0) {
                        go_to_setting();
                    }else{
                        go_to_manager();
                    }

                }else {
                    // Shown when the check fails; nothing is written and the screen stays.
                    Toast toast = Toast.makeText(getContext(), "יש למלא את כל השדות !",Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        return root;
    }
    /**
     * Each helper sends one local broadcast with a what_screen value of close_fab, setting or
     * manager.
     */
    void close_fab() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
    void go_to_setting() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "setting");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
    void go_to_manager() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "manager");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(SchoolViewModel.class);
    }

}
