/*
 * Everything is set up in the constructor, so the dialog can be shown straight away. Both buttons
 * close it, and "Rate" then opens the store page.
 */
package com.midedor.track.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.midedor.track.R;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page, as MainActivity.rateApp does;
 * "Later" closes the dialog.
 */
public class RateDialog extends Dialog {

    public RateDialog(final Context context) {
        super(context);
        // Window features must be requested before the content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialog);

        findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // For the package com.midedor.track this gives ...details?id=com.midedor.track, so
                // the link follows whatever package the app is built under.
                String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        });
        findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
