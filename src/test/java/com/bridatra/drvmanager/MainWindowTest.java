/*
 * Checks MainActivity after a filled-in log-in: its drawer, the floating action button, the
 * settings screen's buttons and quitting. It also checks how local broadcasts on
 * message_subject_intent are routed to screens. Routing is driven by the what_screen extra that
 * send puts on the broadcast, and is read back through the nav controller's current destination.
 * Quitting is observed by trapping System.exit.
 */
package com.bridatra.drvmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main window, the settings hub and quitting. */
public class MainWindowTest extends AppTest {

    @Test
    public void opensWithToolbarAndTheDrawersFourteenItems() {
        MainActivity main = logInFilled();
        assertNotNull(main.getSupportActionBar());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] ids = {R.id.nav_setting, R.id.nav_manager, R.id.nav_school, R.id.nav_quit, R.id.nav_form,
                R.id.nav_inner_test, R.id.nav_test_list, R.id.nav_sign_list, R.id.nav_sign_paint,
                R.id.nav_share_test, R.id.nav_active_test, R.id.nav_finel_test, R.id.nav_outer_test, R.id.nav_form_list};
        // Size and order must both match: position i of the menu must hold ids[i].
        assertEquals(ids.length, menu.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], menu.getItem(i).getItemId());
        }
        assertEquals(R.id.nav_setting, destination(main));
    }

    @Test
    public void aRecreatedMainWindowLeavesTheOldOneDeaf() {
        logInFilled();
        // A second window, built directly from its class, is recreated; the first instance is
        // destroyed, but its views can still be read.
        ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = window.get();
        window.recreate();
        send(window.get(), "fineltest");
        assertEquals(R.id.nav_finel_test, destination(window.get()));
        // The old instance's fab stays INVISIBLE after fineltest, which shows that its receiver no
        // longer reacts.
        assertEquals(View.INVISIBLE, old.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void eachScreenNameReachesItsScreenAndOnlyTheFinalTestShowsTheFab() {
        MainActivity main = logInFilled();
        // Each pair is a what_screen value and the destination it must reach; the value also
        // serves as the assertion message.
        Object[][] routes = {{"school", R.id.nav_school}, {"manager", R.id.nav_manager}, {"signture_list", R.id.nav_sign_list},
                {"inner_test", R.id.nav_inner_test}, {"activetest", R.id.nav_active_test}, {"fineltest", R.id.nav_finel_test},
                {"sharetest", R.id.nav_share_test}, {"form_list", R.id.nav_form_list}, {"outertest", R.id.nav_outer_test},
                {"setting", R.id.nav_setting}};
        View fab = main.findViewById(R.id.fab);
        for (Object[] route : routes) {
            String name = (String) route[0];
            send(main, name);
            assertEquals(name, route[1], destination(main));
            // Among these names, only fineltest may leave the fab VISIBLE.
            assertEquals(name, name.equals("fineltest") ? View.VISIBLE : View.INVISIBLE, fab.getVisibility());
        }
        // Leaving the final test through the drawer must hide the fab again, whether the target is
        // the school screen or the signature drawing item.
        for (int drawerItem : new int[]{R.id.nav_school, R.id.nav_sign_paint}) {
            send(main, "fineltest");
            open(main, drawerItem);
            assertEquals(View.INVISIBLE, fab.getVisibility());
        }
        // signture is handled by starting Painter instead of moving to another destination.
        send(main, "signture");
        assertEquals(Painter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fabClickSendsOpenMessages() {
        MainActivity main = logInFilled();
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("open_messages"));
        // The receiver is on the same LocalBroadcastManager, and the list comparison proves that
        // one click sends exactly one open_messages broadcast.
        main.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(List.of("open_messages"), got);
    }

    @Test
    public void settingsButtonsOpenManagerSchoolAndSignatureList() {
        MainActivity main = logInFilled();
        int[][] buttons = {{R.id.imageButton_mgr, R.id.nav_manager}, {R.id.imageButton_school, R.id.nav_school},
                {R.id.imageButton_sign, R.id.nav_sign_list}};
        for (int[] button : buttons) {
            // Going back to settings before each button keeps every click on the settings screen.
            send(main, "setting");
            screen(main).getView().findViewById(button[0]).performClick();
            idle();
            assertEquals(button[1], destination(main));
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void quitGoesHomeAndEndsTheProcessWithStatusOne() {
        MainActivity main = logInFilled();
        SecurityManager before = System.getSecurityManager();
        // status starts at -1, so reading 1 proves that checkExit ran with that code.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the JVM from exiting; the exception unwinds out of open and is
                // caught below.
                throw new SecurityException("exit trapped");
            }

            // An empty checkPermission lets every other check pass, including the one on restoring
            // the previous manager in finally.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            open(main, R.id.nav_quit);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(1, status[0]);
        // The home intent must have been started before the exit was reached.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
