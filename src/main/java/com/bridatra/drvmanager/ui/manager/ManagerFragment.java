/*
 * Edits the manager details stored in tblManager. onCreateView fills four EditTexts from the
 * table. The save button then checks the fields, writes them back together with
 * EnterPage.z_mgr_userid, and picks the next screen by local broadcast. If no manager signature
 * image exists under EnterPage.App_path, it sets EnterPage's name fields and asks for the
 * signature screen; otherwise it asks for the settings screen. The screen switch itself happens in
 * whatever receiver handles message_subject_intent.
 */
package com.bridatra.drvmanager.ui.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;

public class ManagerFragment extends Fragment {

    Context context;
    private ManagerViewModel mViewModel;

    DBHandler db;
    EditText editText_name, editText_number, editText_phone, editText_email;
    Button button_save;
    public ProgressDialog progress;
    View root;

    public static ManagerFragment newInstance() {
        return new ManagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.manager_fragment, container, false);
        button_save = root.findViewById(R.id.button_save);
        editText_name = root.findViewById(R.id.editText_name);
        editText_number = root.findViewById(R.id.editText_number);
        editText_phone = root.findViewById(R.id.editText_phone);
        editText_email = root.findViewById(R.id.editText_email);
        db = new DBHandler(getContext());
        close_fab();
        String select_student = "select * from tblManager";
        Cursor c1 = db.select_sql(select_student);
        // Columns 0 to 3 are read by position as name, number, phone and email. With several rows
        // the loop leaves the last row's values in the fields, and an empty table leaves the
        // fields blank.
        if (c1.moveToFirst()) {
            Log.w("db", "start1");
            do {
                editText_name.setText(c1.getString(0));
                editText_number.setText(c1.getString(1));
                editText_phone.setText(c1.getString(2));
                editText_email.setText(c1.getString(3));

            }
            while (c1.moveToNext());
        }
        c1.close();

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText_name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editText_number.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editText_phone.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(editText_email.getWindowToken(), 0);


                // Each field needs at least two characters; if any field is empty or has one
                // character, the fill-all-fields toast shows and nothing is saved.
                if (editText_name.getText().toString().length() > 1 && editText_number.getText().toString().length() > 1 && editText_phone.getText().toString().length() > 1 && editText_email.getText().toString().length() > 1) {


                    // Single quotes are stripped from each value because the values are
                    // concatenated inside quoted SQL literals. The statement has no WHERE clause,
                    // so it updates every row of tblManager; on an empty table it stores nothing.
                    String UPDATEtbl = "update tblManager set name ='" + editText_name.getText().toString().replace("'", "") + "' ,number ='" + editText_number.getText().toString().replace("'", "") + "' ,phone ='" + editText_phone.getText().toString().replace("'", "") + "' ,email  ='" + editText_email.getText().toString().replace("'", "") + "' ,mgr_number_id  ='" + EnterPage.z_mgr_userid + "'";
                    db.update_sql(UPDATEtbl);
                    EnterPage.first_time_manager = 0;


                    // Sets the shared signature path before testing it, so it points at manger.jpg
                    // whichever branch follows.
                    EnterPage.signutre_file = EnterPage.App_path + "/manger.jpg";
                    File file_signutre = new File(EnterPage.signutre_file);
                    if (!file_signutre.exists()) {
                        Toast.makeText(getContext(), "יש למלא חתימה של מנהל מקצועי", Toast.LENGTH_SHORT).show();
                        // These EnterPage fields are assigned before go_to_sign broadcasts, so
                        // they already hold the manager label when any receiver handles the
                        // broadcast.
                        EnterPage.z_teacher_name = "מנהל מקצועי";
                        EnterPage.z_signutrue_name = "מנהל מקצועי";
                        go_to_sign();

                    } else {
                        go_to_setting();

                    }


                } else {
                    Toast.makeText(getContext(), "יש למלא את כל השדות !", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return root;
    }

    void close_fab() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Each navigation helper sends the same local action, message_subject_intent, and differs only
     * in the what_screen extra: close_fab, signture or setting.
     */
    void go_to_sign() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "signture");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void go_to_setting() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "setting");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to this fragment and is fetched only after the view has been
        // created.
        mViewModel = ViewModelProviders.of(this).get(ManagerViewModel.class);
    }

}
