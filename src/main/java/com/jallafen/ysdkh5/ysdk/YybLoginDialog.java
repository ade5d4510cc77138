/*
 * Builds a themed login chooser whose layout and two buttons are looked up by resource name at
 * runtime. The Builder wraps each DialogInterface listener in a View listener, and create builds
 * the dialog and attaches those wrappers to the QQ and WeChat buttons. onCreate then installs the
 * inflated view as the content. Clicks only reach the caller with a dialog after create has run,
 * because the wrappers read the Builder's dialog field at click time.
 */
package com.jallafen.ysdkh5.ysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * 应用宝登录方式选择框，显示微信和QQ的登录按钮
 */
public class YybLoginDialog extends AlertDialog {

    /**
     * Inflated in the constructor so that create can wire the buttons before onCreate sets this
     * view as the content.
     */
    private final View view;
    private Button qqLoginButton, wxLoginButton;

    public static class Builder {
        private Context context;

        private View.OnClickListener qqLoginListener;
        private View.OnClickListener wxLoginListener;
        private boolean cancelable;
        private OnCancelListener onCancelListener;

        /**
         * Assigned by create and read by the click wrappers when a button is pressed, so listeners
         * receive the dialog that create built.
         */
        private YybLoginDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public YybLoginDialog.Builder setWxLoginListener(final DialogInterface.OnClickListener listener) {
            this.wxLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat clicks report BUTTON_POSITIVE and QQ clicks report BUTTON_NEGATIVE,
                    // so the which value also tells the two buttons apart.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            };
            return this;
        }

        public YybLoginDialog.Builder setQqLoginListener(final DialogInterface.OnClickListener listener) {
            this.qqLoginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            };
            return this;
        }

        public YybLoginDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public YybLoginDialog.Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public YybLoginDialog create() {
            String packageName = context.getPackageName();
            // The style is resolved by name in the app's package; getIdentifier returns 0 when no
            // such style exists.
            dialog = new YybLoginDialog(context, context.getResources().getIdentifier("noBackDialog", "style", packageName));

            // A listener left unset is passed as null, which leaves that button without a click
            // handler.
            dialog.setWxLoginListener(wxLoginListener);
            dialog.setQqLoginListener(qqLoginListener);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancelListener);
            return dialog;
        }
    }

    private YybLoginDialog(Context context) {
        super(context);
        String packageName = context.getPackageName();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(context.getResources().getIdentifier("yyb_login", "layout", packageName), null);
        qqLoginButton = view.findViewById(context.getResources().getIdentifier("qq_login_button", "id", packageName));
        wxLoginButton = view.findViewById(context.getResources().getIdentifier("wx_login_button", "id", packageName));
    }

    /**
     * The Builder uses this constructor, which inflates jd_yyb_login; the private one-argument
     * constructor inflates yyb_login instead.
     */
    protected YybLoginDialog(Context context, int theme) {
        super(context, theme);
        String packageName = context.getPackageName();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(context.getResources().getIdentifier("jd_yyb_login", "layout", packageName), null);
        qqLoginButton = view.findViewById(context.getResources().getIdentifier("qq_login_button", "id", packageName));
        wxLoginButton = view.findViewById(context.getResources().getIdentifier("wx_login_button", "id", packageName));
    }

    private void setWxLoginListener(View.OnClickListener wxLoginListener) {
        wxLoginButton.setOnClickListener(wxLoginListener);
    }

    private void setQqLoginListener(View.OnClickListener qqLoginListener) {
        qqLoginButton.setOnClickListener(qqLoginListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // Together with the Builder's setCancelable, this keeps the dialog open until a button
        // handler cancels it; showLoginView passes false.
        setCanceledOnTouchOutside(false);
    }
}
