/*
 * Second onboarding step: reads a whole-number percentage, stores it under "percent" with the
 * percentEntered flag in the "data" preferences, and opens AddSubjectsActivity. Next stays
 * disabled until the field holds any text; no saved value is loaded into the field.
 */
package solvotia.attendance.LectureManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import solvotia.attendance.R;

public class EnterPercentageActivity extends AppCompatActivity implements View.OnClickListener{

    EditText percentEditText;
    Button percentNextButton;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_percentage);

        percentEditText = findViewById(R.id.enter_percent_edit_text);
        percentNextButton = findViewById(R.id.enter_percent_next);

        percentEditText.addTextChangedListener(textWatcher);

        // Disabled at start because the field starts empty and nothing is loaded into it.
        percentNextButton.setEnabled(false);
        percentNextButton.setOnClickListener(this);

        preferences = getSharedPreferences("data", MODE_PRIVATE);
        editor = preferences.edit();


    }


    @Override
    public void onClick(View v) {

        // The button is only enabled for non-empty text, and whatever is typed is parsed as is:
        // "75" stores 75.
        int percent = Integer.parseInt(percentEditText.getText().toString());

        // EditSubjectFragment reads this key for each subject's required percentage, using 75 when
        // it is absent.
        editor.putInt("percent", percent);
        editor.putBoolean("percentEntered", true);

        editor.apply();

        Intent intent = new Intent(EnterPercentageActivity.this, AddSubjectsActivity.class);
        startActivity(intent);
        // Finished so Back from the subject screen does not come back here.
        finish();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Only an empty field disables Next; any other text enables it.
            if (s.toString().equals("")) {
                percentNextButton.setBackgroundResource(R.drawable.next_drawable);
                percentNextButton.setEnabled(false);
            } else {
                percentNextButton.setBackgroundResource(R.drawable.next_drawable_select);
                percentNextButton.setEnabled(true);

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
