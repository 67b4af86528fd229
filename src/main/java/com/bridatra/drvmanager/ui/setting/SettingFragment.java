/*
 * Shows the settings screen and turns each choice into a local broadcast. Each broadcast has the
 * action "message_subject_intent" and a "what_screen" extra that names the target, so whatever
 * receives it does the actual screen change. On creation it first broadcasts "close_fab". Then, if
 * one of EnterPage's first-time flags is set, it asks for the school or manager screen at once,
 * without waiting for a tap. The three image buttons send "manager", "school" or "signture_list".
 */
package com.bridatra.drvmanager.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

public class SettingFragment extends Fragment {

    View root;

    private SettingViewModel mViewModel;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.setting_fragment, container, false);
        // Sent on every creation, ahead of any automatic navigation request below.
        close_fab();
        Log.w("tag"," first_time "+EnterPage.first_time_school);
        // The school flag is checked first, so when both flags equal 1 only "school" is sent, and
        // any value other than 1 counts as unset. The flags are read here but never reset, so the
        // redirect repeats on every view creation until other code changes them.
        if(EnterPage.first_time_school==1) {
            go_to_school();
        }
        else if(EnterPage.first_time_manager==1) {
            go_to_manager();
        }

        ImageButton btn_mgr = (ImageButton) root.findViewById(R.id.imageButton_mgr);
        btn_mgr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                go_to_manager();
            }});

        ImageButton btn_school = (ImageButton) root.findViewById(R.id.imageButton_school);
        btn_school.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                go_to_school();
            }});

        ImageButton btn_sign = (ImageButton) root.findViewById(R.id.imageButton_sign);
        btn_sign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                go_to_sign();
            }});


        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same instance is returned for as long as the fragment
        // lives.
        mViewModel = ViewModelProviders.of(this).get(SettingViewModel.class);
    }

    /**
     * Each helper builds a fresh intent per call. The "what_screen" value must match what the
     * receiver compares against, spelling included, such as "signture_list".
     */
    void close_fab() {
        Intent intent = new Intent("message_subject_intent");
         intent.putExtra("what_screen", "close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    void go_to_sign() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "signture_list");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void go_to_school() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "school");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void go_to_manager() {
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "manager");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

}
