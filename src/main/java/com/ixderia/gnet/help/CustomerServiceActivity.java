/*
 * Shows the customer service help layout and closes the screen when its back button is tapped,
 * returning to whichever screen opened it.
 */
package com.ixderia.gnet.help;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderia.gnet.R;

/**
 * Help screen: the maker's customer service contact.
 */
public class CustomerServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        // No result is set before finish, so a caller that started this screen for a result gets
        // the default cancelled result.
        findViewById(R.id.btn_cs_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
