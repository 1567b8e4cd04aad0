/*
 * Shows an about screen with an up-arrow toolbar and a text view holding this app's version name,
 * read from the package manager during creation.
 */
package com.midedor.track.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.midedor.track.CustomViews.CustomTextView;
import com.midedor.track.R;

public class AboutUsActivity extends AppCompatActivity {

    CustomTextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        setupToolbar();

        versionText = (CustomTextView) findViewById(R.id.txt_app_version);

        // The lookup uses this app's own package name; if it throws NameNotFoundException, the
        // trace is printed and the version view keeps whatever text the layout gave it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("Version : "+versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }


    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About Us");
        // The up arrow is handled by a listener on the toolbar itself and finishes with RESULT_OK,
        // which reaches any caller that started this screen for a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
