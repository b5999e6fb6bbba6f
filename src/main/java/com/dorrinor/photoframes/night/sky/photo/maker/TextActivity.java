/*
 * Opens with the shared colour and typeface from EditorState and lets the colour button replace
 * the local colour. On OK it returns the text, the spinner position and the colour as extras with
 * RESULT_OK. Nothing here writes back to EditorState, so the caller gets the values only from the
 * result.
 */
package com.dorrinor.photoframes.night.sky.photo.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the text of a new sticker, its font from family_names and its colour.
 */
public class TextActivity extends AppCompatActivity {
    /**
     * Read once when the activity is created; later changes to EditorState.textColor do not reach
     * a screen that is already open.
     */
    int textColor = EditorState.textColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final EditText editText = findViewById(R.id.editText);
        final Spinner fontSpinner = findViewById(R.id.fontSpinner);
        fontSpinner.setSelection(EditorState.textTypefaceIndex);
        final Button colorButton = findViewById(R.id.btnColor);
        // The button's background always shows the colour that OK will return.
        colorButton.setBackgroundColor(textColor);

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.d.a.a_2 dialog = new b.d.a.a_2(TextActivity.this);
                dialog.setTitle(R.string.title_color);
                dialog.a(new b.d.a.b_2() {
                    @Override
                    public void a(View view, int color) {
                        // Only the local field changes, so leaving with Back discards the pick.
                        textColor = color;
                        colorButton.setBackgroundColor(color);
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // An empty field still returns, as an empty string.
                result.putExtra("text", editText.getText().toString());
                // The typeface goes back as a spinner position, the same kind of index as
                // EditorState.textTypefaceIndex.
                result.putExtra("textTypeface", fontSpinner.getSelectedItemPosition());
                result.putExtra("textColor", textColor);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }
}
