/*
 * Wraps a plain title-less Dialog with a fixed layout into a yes/no confirmation prompt. Callers
 * set the title, button texts, visibility flags and listeners first, then call show(). show()
 * looks up the views, applies those values and routes both button clicks and the dialog's cancel
 * event back to this object, which forwards them to the caller's listeners. Values changed after
 * show() take effect only on the next show().
 */
package com.kk.formula.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.formula.R;

public class ConfirmDialog implements DialogInterface.OnCancelListener,
        View.OnClickListener {

    private Context context;
    private Dialog dialog;

    private String title;
    private TextView contentView;

    private boolean showCancel = true;
    private boolean showOk = true;

    private String cancelText;
    private String okText;

    private ImageView splitLine;
    private Button cancelButton;
    private Button okButton;

    private View.OnClickListener cancelListener;
    private View.OnClickListener okListener;
    private DialogInterface.OnCancelListener dismissListener;

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set here so that the findViewById calls in show() can find its views.
        dialog.setContentView(R.layout.alert_dialog);
        this.context = context;
    }

    /*
     * setter
     */
    public void setTitle(int resid) {
        // The resource is turned into a string right away, so a later setTitle(String) replaces
        // it.
        title = context.getResources().getString(resid);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelText(int resid) {
        cancelText = context.getResources().getString(resid);
    }

    public void setCancelText(String cancel) {
        cancelText = cancel;
    }

    public void setOkText(int resid) {
        okText = context.getResources().getString(resid);
    }

    public void setOkText(String ok) {
        okText = ok;
    }

    public void setShowCancel(boolean show) {
        showCancel = show;
    }

    public void setShowOk(boolean show) {
        showOk = show;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOkListener(View.OnClickListener listener) {
        okListener = listener;
    }

    public void setDismissListener(DialogInterface.OnCancelListener listener) {
        dismissListener = listener;
    }

    /*
     * public method
     */
    public void show() {
        // init views
        contentView = (TextView) dialog.findViewById(R.id.text_content);
        splitLine = (ImageView) dialog.findViewById(R.id.image_split_line);
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        okButton = (Button) dialog.findViewById(R.id.button_ok);

        contentView.setText(title);
        // The split line is made visible again on each show because an earlier show may have
        // hidden it.
        splitLine.setVisibility(View.VISIBLE);

        // default
        if (TextUtils.isEmpty(cancelText))
            cancelText = context.getString(R.string.no);
        // Empty or null texts fall back to the yes/no strings, as cancelText does above. The
        // fallback is stored in the field, so it stays for later shows.
        if (TextUtils.isEmpty(okText))
            okText = context.getString(R.string.yes);

        if (showCancel) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            // Hiding either button also hides the split line, so the line only appears when both
            // buttons are shown.
            splitLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        if (showOk) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        dialog.show();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }

    /*
     * interface
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Dialog only fires this on a cancel, such as the back key, and not when dismiss() is
        // called.
        if (dismissListener != null)
            dismissListener.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        // With no cancel listener the dialog closes itself. With a listener, closing is left to
        // that listener.
        if (v.equals(cancelButton)) {
            if (cancelListener != null)
                cancelListener.onClick(v);
            else
                dismiss();
        } else if (v.equals(okButton)) {
            // Ok closes the dialog only after its listener has run. With no ok listener a click
            // does nothing and the dialog stays open.
            if (okListener != null) {
                okListener.onClick(v);
                dismiss();
            }
        }
    }
}
