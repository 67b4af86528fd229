/*
 * Hosts the navigation drawer and the fragment navigation graph, and switches screens in response
 * to local broadcasts on the "message_subject_intent" action, whose "what_screen" extra names the
 * destination. onCreate wires the toolbar, drawer and NavController, styles the quit entry and
 * registers the receiver, which onDestroy unregisters. On launch it jumps straight to the school
 * or manager screen when EnterPage's first-time flags ask for setup. The receiver shows the
 * floating button only for "fineltest" and hides it on the other named screens.
 */
package com.bridatra.drvmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {
    private AppBarConfiguration mAppBarConfiguration;
    NavController navController;
    FloatingActionButton fab ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_setting, R.id.nav_manager,R.id.nav_school,  R.id.nav_quit,   R.id.nav_form,
                R.id.nav_inner_test,  R.id.nav_test_list,  R.id.nav_sign_list,R.id.nav_sign_paint,
                R.id.nav_share_test, R.id.nav_active_test, R.id.nav_finel_test, R.id.nav_outer_test,
                R.id.nav_form_list)
                .setDrawerLayout(drawer)
                .build();
        // The controller comes from the nav host fragment in the layout; binding both the action
        // bar and the drawer menu to it makes a drawer selection navigate and keeps the toolbar
        // title in step with the destination.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Restyles the quit item's whole title with TextAppearance44 so it stands apart from the
        // other drawer entries.
        MenuItem tools= navigationView.getMenu().findItem(R.id.nav_quit);
        SpannableString s = new SpannableString(tools.getTitle());
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, s.length(), 0);
        tools.setTitle(s);

        Drawable newIcon = tools.getIcon();
        if ( newIcon != null ) {
            // mutate gives this menu icon its own drawable state, so the red filter does not tint
            // other users of the same icon resource.
            newIcon.mutate();
            newIcon.setColorFilter(getResources().getColor(R.color.color_red), PorterDuff.Mode.SRC_ATOP);
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button broadcasts on the "open_messages" action with what_screen "setting";
                // this activity's own receiver is registered for "message_subject_intent", so it
                // does not react to this broadcast.
                Intent intent= new Intent("open_messages");
                intent.putExtra("what_screen","setting");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });


        // Registered in onCreate and removed in onDestroy, so broadcasts are handled for the
        // activity's whole lifetime, including while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("message_subject_intent"));

        // School setup wins over manager setup when both flags are 1; with neither at 1 the
        // graph's start destination stays on screen.
        if (EnterPage.first_time_school==1){
            navController.navigate(R.id.nav_school);
        }else if (EnterPage.first_time_manager==1){
            navController.navigate(R.id.nav_manager);
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every broadcast on this action must carry what_screen, since each comparison below
            // calls equals on it. The values are distinct, so at most one branch runs, and an
            // unrecognised value changes nothing.
            String what_screen= intent.getStringExtra("what_screen");


            Log.w("tag", "what_screen "+what_screen);
            if (what_screen.equals("setting")){
                navController.navigate(R.id.nav_setting);
                fab.setVisibility(View.INVISIBLE);

            }
            if (what_screen.equals("school")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_school);
            }
            if (what_screen.equals("manager")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_manager);
            }
            
            // Signature drawing is a separate activity, not a graph destination, so it is opened
            // with an Intent instead of the NavController.
            if (what_screen.equals("signture")){
                fab.setVisibility(View.INVISIBLE);
                go_to_painter();
            }
            
            if (what_screen.equals("signture_list")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_sign_list);
            }

            if (what_screen.equals("inner_test")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_inner_test);
            }

            if (what_screen.equals("sharetest")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_share_test);
            }

            if (what_screen.equals("activetest")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_active_test);
            }
            
            // The only route that makes the floating button visible.
            if (what_screen.equals("fineltest")){
                fab.setVisibility(View.VISIBLE);
                navController.navigate(R.id.nav_finel_test);

            }

            if (what_screen.equals("form_list")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_form_list);
            }

            if (what_screen.equals("outertest")){
                fab.setVisibility(View.INVISIBLE);
                navController.navigate(R.id.nav_outer_test);
            }

            // Hides the button without changing the screen.
            if (what_screen.equals("close_fab")){
                fab.setVisibility(View.INVISIBLE);
            }
            // Moves the user to the home screen in a new, cleared task, then ends the whole
            // process with System.exit, so later lifecycle callbacks such as onDestroy are not
            // guaranteed to run.
            if (what_screen.equals("quit")){
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory( Intent.CATEGORY_HOME );
                homeIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
                homeIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK  );
                MainActivity.this.startActivity( homeIntent );
                System.exit(1);
            }


        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    void go_to_painter() {
        Intent intent = new Intent(this, Painter.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear in the action bar.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Because the drawer is set on mAppBarConfiguration, Up opens the drawer on top-level
        // destinations and goes back elsewhere; when the controller cannot handle it, the default
        // behaviour applies.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
