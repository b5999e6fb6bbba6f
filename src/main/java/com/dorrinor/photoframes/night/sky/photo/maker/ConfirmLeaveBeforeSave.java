/*
 * Shows two buttons and finishes with RESULT_OK plus a string "code" extra naming the one pressed.
 * The caller tells the answers apart by that extra, not by the result code.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks whether to save before leaving: "code" "11" saves, "12" leaves without saving.
 */
public class ConfirmLeaveBeforeSave extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_leave);
        answerWith(R.id.btnSave, "11");
        answerWith(R.id.btnLeave, "12");
    }

    /**
     * Both buttons finish the same way. Back instead ends with RESULT_CANCELED and no "code"
     * extra, so a caller sees a third outcome.
     */
    private void answerWith(int buttonId, final String code) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("code", code));
                finish();
            }
        });
    }
}
