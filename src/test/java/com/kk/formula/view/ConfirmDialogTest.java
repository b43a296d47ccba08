/*
 * Checks how ConfirmDialog's buttons depend on their listeners. With cancel hidden, the cancel
 * button and split line are GONE, and ok without a listener leaves the dialog open. With listeners
 * set, the cancel button only calls its listener, and the dismiss listener runs once the dialog is
 * cancelled.
 */
package com.kk.formula.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.kk.formula.AppTestBase;
import com.kk.formula.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfirmDialogTest extends AppTestBase {

    @Test
    public void buttonsFollowTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();

        ConfirmDialog alert = new ConfirmDialog(activity);
        // Hiding cancel also hides the split line between the buttons.
        alert.setShowCancel(false);
        alert.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.image_split_line).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.button_cancel).getVisibility());
        shown.findViewById(R.id.button_ok).performClick();
        assertTrue("ok without a listener keeps the dialog open", shown.isShowing());

        ConfirmDialog confirm = new ConfirmDialog(activity);
        confirm.setCancelListener(v -> calls.append("cancel "));
        confirm.setDismissListener(d -> calls.append("dismiss "));
        confirm.show();
        shown = ShadowDialog.getLatestDialog();
        // The cancel button's default label is R.string.no.
        assertEquals(activity.getString(R.string.no), ((android.widget.Button) shown.findViewById(R.id.button_cancel)).getText().toString());
        shown.findViewById(R.id.button_cancel).performClick();
        assertTrue("closing is left to the cancel listener", shown.isShowing());
        // cancel dismisses the dialog, and idle delivers the posted dismiss callback, so the calls
        // end up in the order cancel, then dismiss.
        shown.cancel();
        idle();
        assertEquals("cancel dismiss ", calls.toString());
        assertFalse(shown.isShowing());
    }
}
