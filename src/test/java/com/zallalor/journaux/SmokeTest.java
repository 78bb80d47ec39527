package com.zallalor.journaux;

import static org.junit.Assert.*;

import android.widget.Button;
import com.zallalor.journaux.app.Home;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void home() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertNotNull(home.findViewById(R.id.login));
        System.out.println(((Button) home.findViewById(R.id.register)).getText());
    }
}
