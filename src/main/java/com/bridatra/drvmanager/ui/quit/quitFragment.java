/*
 * Quit screen that broadcasts what_screen quit on message_subject_intent as soon as its view is
 * created, then inflates a fixed layout. Acting on the quit is left to whatever receives that
 * broadcast, so this fragment holds no logic of its own.
 */
package com.bridatra.drvmanager.ui.quit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.R;

public class quitFragment extends Fragment {

    public static quitFragment newInstance() {
        return new quitFragment();
    }

    private QuitViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.w("tag", "Dsdsds");
        Intent intent = new Intent("message_subject_intent");
        intent.putExtra("what_screen", "quit");
        // The broadcast goes out before the layout is returned, and again each time the view is
        // recreated, such as on return from the back stack.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        return inflater.inflate(R.layout.quit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is looked up here, but this class does not read it afterwards.
        mViewModel = ViewModelProviders.of(this).get(QuitViewModel.class);
    }

}
