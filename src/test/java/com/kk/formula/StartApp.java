/*
 * Launches the app the way the host would and prints what its first dialog shows. start marks
 * external storage as mounted, resolves the package's MAIN/LAUNCHER intent to an activity class,
 * and builds and sets up that activity under Robolectric. It then takes the latest dialog and
 * passes the dialog's decor view to print, which walks the view tree depth-first and prints each
 * TextView's text.
 */
package com.kk.formula;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start: the host's part of a launch, then what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity returns null when the package declares no launcher activity, and the
        // next line would then throw a NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup runs create, start, postCreate, resume and visible in that order, so any dialog
        // shown during launch already exists afterwards.
        Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup();

        // getLatestDialog returns null if no dialog was shown, so the next line fails instead of
        // printing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Started " + info.activityInfo.name + "; the screen shows:");
        print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        // TextView is checked before ViewGroup, so buttons, being TextViews, are printed. Other
        // leaf views are skipped silently.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
