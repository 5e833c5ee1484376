/*
 * Shows a help screen with a close button, a formatted working-hours text, a phone icon and an
 * email icon. Tapping the phone icon opens a CommonDialog, and only its OK button starts the call
 * or dialer intent. Tapping the email icon opens a chooser among the mail apps. Close finishes the
 * activity with a fade.
 */
package com.bradalia.secret810.ui.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bradalia.secret810.R;
import com.bradalia.secret810.common.Activity_;
import com.bradalia.secret810.common.PermissionUtil;
import com.bradalia.secret810.ui.popup.CommonDialog;

public class HelpActivity extends Activity_ {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.flClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.this.finish();
                HelpActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        TextView tv = (TextView)findViewById(R.id.tvWorkTime);

        // The resource text is the format pattern, with newlines turned into <br> so that they
        // survive HTML parsing; its single argument is settings_help_text4 wrapped in a grey font
        // tag.
        CharSequence work_time = String.format(getString(R.string.settings_help_text3).replace("\n", "<br>"), "<font color='#555555'> " + getString(R.string.settings_help_text4) + "</font>");
        // fromHtml renders the <br> breaks and the font colour into styled text.
        tv.setText(Html.fromHtml(work_time.toString()));

        findViewById(R.id.ivTel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Passing true keeps the Cancel button visible; its handler is empty, so Cancel
                // only dismisses the dialog.
                CommonDialog dialog = new CommonDialog(HelpActivity.this, getString(R.string.popup_call), true, new CommonDialog.ICommonDialogListener() {
                    @Override
                    public void onOk() {
                        // ACTION_CALL dials at once without a dialer confirmation step, and the
                        // platform requires the CALL_PHONE permission for it; without it the
                        // dialer opens with the number.
                        Intent callIntent = new Intent(PermissionUtil.hasSelfPermissions(v.getContext(), Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                        // The number comes from the settings_help_text2 resource and is given the
                        // tel: scheme that call and dial intents expect.
                        callIntent.setData(Uri.parse("tel:" + v.getContext().getString(R.string.settings_help_text2) ));
                        v.getContext().startActivity(callIntent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                dialog.show();
            }
        });

        findViewById(R.id.ivEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the targets to email apps; the recipient
                // is the help_url resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.help_url), null));
                // A chooser is shown each time rather than letting a default app open directly.
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
