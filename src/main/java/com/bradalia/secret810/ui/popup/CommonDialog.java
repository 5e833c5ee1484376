/*
 * Shows a full-window translucent dialog with a message, an OK button and an optional Cancel
 * button. Each button first calls the matching listener method, if a listener was given, and then
 * dismisses the dialog. Because the dialog is not cancelable, the back key cannot close it, so no
 * listener method fires without a button press.
 */
package com.bradalia.secret810.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bradalia.secret810.R;

public class CommonDialog extends Dialog {

    /**
     * Callbacks run while the dialog is still showing, before dismiss.
     */
    public static interface ICommonDialogListener{
        void onOk();
        void onCancel();
    }

    private static final String tag = "CommonDialog";

    protected final Context context;

    private ICommonDialogListener listener = null;
    private String text = null;
    /**
     * When false, the Cancel button is hidden and OK is the only button left; the constructor
     * always overwrites the default.
     */
    private boolean cancel = true;

    public CommonDialog(final Context context, String text, final boolean cancel, ICommonDialogListener listener) {
        // The translucent, title-less theme makes the dialog cover the window with a see-through
        // background; onCreate then adds dimming.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.listener = listener;
        this.text = text;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams replaces the window attributes. FLAG_DIM_BEHIND with dimAmount 0.8
        // darkens the content behind to 80% on a scale where 0 means no dim and 1 means fully
        // black.
        WindowManager.LayoutParams lpWindow=new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_common);

        final TextView tvContent = (TextView)findViewById(R.id.tvContent);

        tvContent.setText(text);

        Button btCancel = (Button)findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCancel();
                }
                // Dismissing after the callback lets the listener act while the dialog is still
                // attached.
                CommonDialog.this.dismiss();
            }
        });

        if(!cancel){
            btCancel.setVisibility(View.GONE);
        }

        View btOk = findViewById(R.id.btOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onOk();
                }
                CommonDialog.this.dismiss();
            }
        });

        setCancelable(false);
    }
}
