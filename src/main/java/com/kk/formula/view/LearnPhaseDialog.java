/*
 * Shows a title-less dialog with two toggle rows and reports the phase value the user taps: 2 for
 * the junior row and 3 for the senior row. setSelectedPhase before show() decides which toggle
 * starts checked. A tap on either row updates both toggles, notifies the listener and then closes
 * the dialog.
 */
package com.kk.formula.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ToggleButton;

import com.kk.formula.R;

public class LearnPhaseDialog implements View.OnClickListener {
	
	private static final String TAG = "SelectLearnPhaseDialog";
	private Dialog dialog;
	private Context context;
	
	private int selectedPhase;
	private ToggleButton juniorToggle;
	private ToggleButton seniorToggle;
	
	private PhaseListener listener;

	public LearnPhaseDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_learn_phase_dialog_layout);		
		dialog.setCanceledOnTouchOutside(true);
		
		View juniorPhase = dialog.findViewById(R.id.junior_toggle_layout);
    	// The click listeners sit on the row layouts, not on the toggles, and onClick tells the
    	// rows apart by view id.
    	juniorPhase.setOnClickListener(this);
		
		View seniorPhase = dialog.findViewById(R.id.senior_toggle_layout);
		seniorPhase.setOnClickListener(this);
		
		juniorToggle = (ToggleButton) dialog.findViewById(R.id.junior_toggle_btn);
		seniorToggle = (ToggleButton) dialog.findViewById(R.id.senior_toggle_btn);
	}
	
	public void setSelectedPhase(int phase) {
		selectedPhase = phase;
	}
	
	public void show() {
		if (dialog != null) {
			// Any phase other than 2 or 3 leaves the toggles as the layout or an earlier tap left
			// them.
			if (selectedPhase == 2) {
				juniorToggle.setChecked(true);
				seniorToggle.setChecked(false);
			} else if (selectedPhase == 3) {
				juniorToggle.setChecked(false);
				seniorToggle.setChecked(true);
			}
			dialog.show();
		}
	}
	
	public void dismiss() {
	    if (dialog != null && dialog.isShowing()) {
	        dialog.dismiss();
	    }
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.junior_toggle_layout){
			juniorToggle.setChecked(true);
			seniorToggle.setChecked(false);
			if (listener != null) {
			    listener.onPhaseSelected(2);
			}
        } else if (v.getId() == R.id.senior_toggle_layout){
            juniorToggle.setChecked(false);
            seniorToggle.setChecked(true);
            if (listener != null) {
                listener.onPhaseSelected(3);
            }
        }
		// This runs for every click, and dismiss() closes the dialog only if it is showing.
		dismiss();
	}
	
	public void setListener(PhaseListener listener) {
	    this.listener = listener;
	}
	
	public interface PhaseListener {
	    public void onPhaseSelected(int phase);
	}
}
