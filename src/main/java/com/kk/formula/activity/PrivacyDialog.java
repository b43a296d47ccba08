/*
 * Consent dialog built entirely in code. The constructor lays out a title, a message, two link
 * TextViews and a cancel/agree button row, and registers this object as the click listener of all
 * four. onClick tells them apart by reference. Link clicks start PolicyWebActivity and leave the
 * dialog open. Button clicks dismiss it and then report to the listener given to setListener.
 */
package com.kk.formula.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * First-launch privacy dialog, built in code. It closes only through agree or cancel; the two
 * links open the user agreement (flg 1) and the privacy policy (flg 2) in PolicyWebActivity.
 */
public class PrivacyDialog implements View.OnClickListener {

    private final Context context;
    private final Dialog dialog;
    private final TextView agreementLink;
    private final TextView policyLink;
    private final Button agreeButton;
    private final Button cancelButton;
    /**
     * Optional; when null the buttons still dismiss the dialog but nothing is reported.
     */
    private PrivacyDialogListener listener;

    public PrivacyDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // requestWindowFeature has to precede setContentView, which is called last in this
        // constructor.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setBackgroundColor(Color.WHITE);
        // setPadding takes raw pixels, not dp, so this spacing looks smaller on denser screens.
        main.setPadding(40, 40, 40, 40);

        TextView title = new TextView(context);
        title.setText("用户协议与隐私政策");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        main.addView(title);

        TextView message = new TextView(context);
        message.setText("欢迎使用本应用！在使用前，请阅读并同意《用户协议》和《隐私政策》。"
                + "我们只在提供服务所需的范围内使用您的信息。");
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, 20, 0, 20);
        main.addView(message);

        agreementLink = addLink(main, "《用户协议》");
        policyLink = addLink(main, "《隐私政策》");

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel is added first, so it sits on the left and agree on the right.
        cancelButton = addButton(buttons, "不同意");
        agreeButton = addButton(buttons, "同意");
        main.addView(buttons);

        dialog.setContentView(main);
    }

    private TextView addLink(LinearLayout parent, String text) {
        TextView link = new TextView(context);
        link.setText(text);
        link.setTextColor(Color.BLUE);
        link.setPadding(0, 10, 0, 10);
        link.setOnClickListener(this);
        parent.addView(link);
        return link;
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        // Width 0 with weight 1 makes the two buttons split the row equally.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Comparing by reference works because each clickable view is kept in a final field.
        if (v == agreementLink || v == policyLink) {
            Intent intent = new Intent(context, PolicyWebActivity.class);
            intent.putExtra("flg", v == agreementLink ? 1 : 2);
            context.startActivity(intent);
        } else {
            // The dialog is dismissed before the listener is called, and it is dismissed even when
            // no listener is set.
            dialog.dismiss();
            if (listener != null) {
                if (v == agreeButton) {
                    listener.onAgree();
                } else if (v == cancelButton) {
                    listener.onCancel();
                }
            }
        }
    }

    public interface PrivacyDialogListener {
        void onCancel();

        void onAgree();
    }
}
