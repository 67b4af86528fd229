/*
 * Builds a tappable list of saved signatures from the tblSignuture table each time the view is
 * created. When a row is tapped, it stores the chosen signature's id and name in static fields on
 * EnterPage and broadcasts a request to open the signature screen. onCreateView fills the screen
 * metrics and the database handle before load_class runs, because every row is sized from those
 * metrics and queried through that handle. The two string lists are filled in step with the button
 * ids, and the click handler uses a button's id as its index into both lists.
 */
package com.bridatra.drvmanager.ui.signlist;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatra.drvmanager.DBHandler;
import com.bridatra.drvmanager.EnterPage;
import com.bridatra.drvmanager.R;

import java.util.ArrayList;

public class SignListFragment extends Fragment {

    private SignListViewModel mViewModel;
    ArrayList<String> mylist_signuture_id, mylist_signuture_name;

    DBHandler db;
    View root;
    DisplayMetrics metrics;
    public static SignListFragment newInstance() {
        return new SignListFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {


        root = inflater.inflate(R.layout.sign_list_fragment, container, false);
        metrics = new DisplayMetrics();
        // The metrics must be filled before load_class, since each row height, top offset and text
        // size is derived from heightPixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        db = new DBHandler(getContext());
        close_fab();
        load_class();

        return root;
    }
    void load_class(){

        RelativeLayout relativeLayout = root.findViewById(R.id.Layout_scroll_signuture);
        if (relativeLayout != null){
            // Clearing first keeps a repeated load from stacking a second copy of every row.
            relativeLayout.removeAllViews();
        }
        // Both lists restart empty so that entry i in each matches the button created with id i.
        mylist_signuture_id = new ArrayList<>();
        mylist_signuture_name = new ArrayList<>();
        Cursor cursor = null;

        // Columns are read by position: column 1 is taken as the id and column 2 as the name, so
        // the result depends on the table's column order.
        cursor = db.select_sql("select * from tblSignuture  order by SignutureName desc");
        int line = 0;
        int color = 1;
        while (cursor.moveToNext()) {

            String fileID = cursor.getString(1);
            String fileName = cursor.getString(2);
            mylist_signuture_id.add(fileID);
            mylist_signuture_name.add(fileName);

            Log.w("tag"," "+fileID+" "+fileName+"  ");

            LinearLayout LinearMain = new LinearLayout(getContext());
            LinearMain.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(metrics.widthPixels,(metrics.heightPixels / 100) *10);
            layoutParams1.topMargin = (  (metrics.heightPixels / 100) *10)*line;
            layoutParams1.setMargins(5, 5, 5, 5);

            // Each row is 10% of screen height after integer division, e.g. heightPixels 1920
            // gives 19 * 10 = 190 px; a 1999 px screen also gets 190 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels,(metrics.heightPixels / 100) *10);
            layoutParams.leftMargin = 0;
            // Rows are placed absolutely inside the RelativeLayout by top offset, not stacked, so
            // row line starts at 190 * line px (380 px for the third row in the example).
            layoutParams.topMargin =(  (metrics.heightPixels / 100) *10)*line;
            LinearMain.setLayoutParams(layoutParams);

            if (color==1){
                color=2;
            }else{
                color=1;
            }


            relativeLayout.addView(LinearMain);

            Button button = new Button(getContext());
            button.setBackgroundResource(R.drawable.border_white_1);
            button.setText(fileName + " ");
            // Text size is 3% of screen height in raw pixels, e.g. 19 * 3 = 57 px on a 1920 px
            // screen.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (metrics.heightPixels / 100) * 3);
            button.setPadding(0, 0, 0, 0);
            // the button id is the row index into the signature lists
            button.setId(line);
            button.setTextColor(Color.BLACK);
            // Width 0 with a weight makes the button share the row's width by weight; as the row's
            // only weighted child, it gets the full width.
            LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParamsButton.weight = 0.3f;
            button.setLayoutParams(layoutParamsButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnterPage.signutre_file = "" + mylist_signuture_id.get(v.getId());
                    EnterPage.z_signutrue_name = "" + mylist_signuture_name.get(v.getId());
                    Log.w("tag", "tag" + EnterPage.signutre_file);
                    Log.w("tag", "tag" + EnterPage.z_signutrue_name);
                    Log.w("tag", "tag" + v.getId());
                    // The static selection is set before the broadcast, so whatever handles the
                    // broadcast can read the chosen signature.
                    go_to_sign();
                }
            });
            LinearMain.addView(button);

            // The same counter drives the next row's offset and the next button's id, which keeps
            // ids equal to list indices.
            line=line+1;
        }
        cursor.close();
    }

    void close_fab(){
        // Both broadcasts use the same action string and differ only in the "what_screen" extra.
        Intent intent=new Intent("message_subject_intent");
        intent.putExtra("what_screen","close_fab");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void go_to_sign(){
        Intent intent=new Intent("message_subject_intent");
        intent.putExtra("what_screen","signture");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained from this fragment's ViewModel store, but the view model carries no state.
        mViewModel = ViewModelProviders.of(this).get(SignListViewModel.class);
    }

}
