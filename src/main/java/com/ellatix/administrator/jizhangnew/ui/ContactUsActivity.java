/*
 * Shows the contact-us layout. Its only behaviour is the back button, which finishes the screen
 * and returns to whatever started it.
 */
package com.ellatix.administrator.jizhangnew.ui;

import android.os.Bundle;
import android.view.View;

import com.ellatix.administrator.jizhangnew.R;

/**
 * 联系我们的界面
 */

public class ContactUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        findViewById(R.id.ellatix_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactUsActivity.this.finish();
            }
        });
    }
}
