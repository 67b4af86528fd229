package com.bridatra.drvmanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        EnterPage a = Robolectric.buildActivity(EnterPage.class).setup().get();
        System.out.println("EnterPage up " + a.findViewById(R.id.button1));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Main up " + m.navController.getCurrentDestination());
    }
}
