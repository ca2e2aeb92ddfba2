/*
 * A single-field text editor that is opened for a result with a type and the current text. Type 1
 * sets the nickname hint and type 2 the company hint. The confirm button returns the same type
 * with the non-empty input, and the caller uses the returned type to tell which field to update.
 */
package com.brabevik.uread.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.brabevik.uread.R;
import com.brabevik.uread.util.KeyboardUtils;
import com.brabevik.uread.widget.ToolbarEx;

public class EditTextActivity extends AppCompatActivity {

    private ToolbarEx toolbar;

    private EditText editText;

    /**
     * Defaults to 1 and is returned unchanged in the result intent.
     */
    private int type = 1;

    private String text  = "";

    /**
     * The bundle must carry "type" and "text". A bundle without "type" gives 0, which
     * setupEditText matches to no case, so the title and hint are left unset.
     */
    public static void start(Activity activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("type", bundle.getInt("type"));
        intent.putExtra("text", bundle.getString("text"));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        text = intent.getStringExtra("text");
        initViews();
        setupEditText();
    }

    private void initViews() {
        setupToolbar();
        editText = (EditText)findViewById(R.id.edit_profile);
    }

    private void setupToolbar() {
        toolbar = (ToolbarEx)findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLeftIconColor(getResources().getColor(R.color.white));
            toolbar.setRightTextTitle(getString(R.string.sure));
            toolbar.setRightTextTitleColor(getResources().getColor(R.color.white));
            toolbar.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    String input = editText.getText().toString();
                    // Empty input shows a toast and keeps the screen open, so a RESULT_OK result
                    // never carries empty text.
                    if (!TextUtils.isEmpty(input)) {
                        KeyboardUtils.hideKeyboard(editText, getBaseContext());
                        Intent intent = new Intent();
                        intent.putExtra("type", type);
                        intent.putExtra("text", input);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        VdsAgent.showToast(Toast.makeText(EditTextActivity.this, "输入不能为空!", Toast.LENGTH_SHORT));
                    }
                }
            });
            toolbar.showRightText();
        }
        setSupportActionBar(toolbar);
    }

    private void setupEditText() {
        // Any type other than 1 or 2 leaves the title and hint as the layout defines them.
        switch (type) {
            case 1:
                toolbar.setTitle(getString(R.string.title_change_nick_name));
                editText.setHint(getString(R.string.edit_nick));
                break;
            case 2:
                toolbar.setTitle(getString(R.string.title_change_nick_name));
                editText.setHint(getString(R.string.edit_company));
                break;
        }
        // Prefills the field with the caller's text. This needs initViews to have run first,
        // because the switch above uses both toolbar and editText.
        editText.setText(text);
    }
}
