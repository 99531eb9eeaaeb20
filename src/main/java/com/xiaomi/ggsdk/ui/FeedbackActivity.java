/*
 * Shows a text field and a Send button in a layout built in code; Send returns the typed text as
 * EXTRA_FEEDBACK with RESULT_OK and closes the activity. Start it with startActivity so the result
 * reaches the caller's onActivityResult under its request code. Leaving with back gives the
 * default RESULT_CANCELED with no extra.
 */
package com.xiaomi.ggsdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FeedbackActivity extends Activity {
    public static final String EXTRA_FEEDBACK = "feedback";

    public EditText mFeedbackEt;
    public Button mSendBtn;

    public static void startActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FeedbackActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mFeedbackEt = new EditText(this);
        mSendBtn = new Button(this);
        mSendBtn.setText("Send");
        mSendBtn.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FEEDBACK, mFeedbackEt.getText().toString()));
            finish();
        });
        layout.addView(mFeedbackEt);
        layout.addView(mSendBtn);
        setContentView(layout);
    }
}
