package com.briretix.autocorp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briretix.autocorp.activity.IntroducationActivity;
import com.briretix.autocorp.activity.LoginActivity;
import com.briretix.autocorp.activity.MainActivity;
import com.briretix.autocorp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the API stand-in, launches SplashActivity under Robolectric
 * with the settings pointing at it, launches each screen the app starts (the host's part) and
 * prints it. On a first launch a user taps Get Started and Skip; it stops at MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        System.out.println("API stand-in at " + StandIn.start().getBaseUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: SplashActivity");
        while (!(screen instanceof MainActivity)) {
            if (screen instanceof IntroducationActivity) {
                System.out.println("  tap Get Started");
                StandIn.click(screen, R.id.tv_get_started);
            } else if (screen instanceof LoginActivity) {
                System.out.println("  tap Skip");
                StandIn.click(screen, R.id.text_skip);
            }
            Intent next = StandIn.nextStarted();
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + type.getSimpleName());
        }
        print(screen, R.id.recycle_view_cars, "car services");
        print(screen, R.id.recycle_view_bikes, "bike services");
    }

    private static void print(Activity screen, int list, String label) {
        RecyclerView view = screen.findViewById(list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((TextView) view.getChildAt(i).findViewById(R.id.tv_vehicle)).getText());
        }
        System.out.println("  " + label + ": " + names);
    }
}
