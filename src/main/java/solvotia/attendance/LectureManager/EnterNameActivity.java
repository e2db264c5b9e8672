/*
 * First onboarding step: takes the user's name, stores it in the "data" preferences together with
 * the firstRun and notifications flags, and moves on to EnterPercentageActivity. The Next button
 * is enabled only while textWatcher sees non-empty text, and a previously saved name is filled in
 * on start.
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

public class EnterNameActivity extends AppCompatActivity implements View.OnClickListener{

    EditText nameEditText;
    Button nameNextButton;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name);

        nameEditText = findViewById(R.id.name_edit_text);
        nameNextButton = findViewById(R.id.enter_name_next);

        // Starts disabled; the setText further down runs textWatcher, so a saved name enables the
        // button at once.
        nameNextButton.setEnabled(false);

        nameEditText.addTextChangedListener(textWatcher);

        nameNextButton.setOnClickListener(this);

        preferences = getSharedPreferences("data", MODE_PRIVATE);
        editor = preferences.edit();
        // An empty default on a first visit leaves the field blank and Next disabled.
        String name = preferences.getString("name", "");

        nameEditText.setText(name);


    }


    @Override
    public void onClick(View v) {

        String name = nameEditText.getText().toString();

        editor.putString("name", name);
        // Name, firstRun false and notifications true are committed together by the single apply
        // below.
        editor.putBoolean("firstRun", false);
        editor.putBoolean("notifications", true);

        editor.apply();

        Intent intent = new Intent(EnterNameActivity.this, EnterPercentageActivity.class);
        startActivity(intent);
        // This screen is finished so Back from the next step does not return to it.
        finish();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The check does not trim, so a name made only of spaces still enables Next.
            if (s.toString().equals("")) {
                nameNextButton.setBackgroundResource(R.drawable.next_drawable);
                nameNextButton.setEnabled(false);
            } else {
                nameNextButton.setBackgroundResource(R.drawable.next_drawable_select);
                nameNextButton.setEnabled(true);

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
