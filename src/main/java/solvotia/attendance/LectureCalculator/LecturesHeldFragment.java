/*
 * Reads the number of lectures held into Calculator.lecturesHeld and asks HomeActivity to advance.
 * Creating its view also clears Calculator.result and resultMessage, so a new calculation starts
 * without the previous one's output. Next is enabled only while the field holds text, through the
 * same watcher pattern as the attended screen.
 */
package solvotia.attendance.LectureCalculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import solvotia.attendance.LectureManager.HomeActivity;
import solvotia.attendance.R;

public class LecturesHeldFragment extends Fragment implements View.OnClickListener{

    EditText lecturesHeldEditText;
    Button nextLecturesHeld;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_lectures_held, container, false);
        nextLecturesHeld = v.findViewById(R.id.fragment_lectures_next);
        lecturesHeldEditText = v.findViewById(R.id.fragment_lectures_held_edit_text);
        nextLecturesHeld.setEnabled(false);
        lecturesHeldEditText.addTextChangedListener(watcher);
        // These are cleared on every view creation. This also makes resultMessage non-null, which
        // ResultFragment's equalsIgnoreCase call on it needs.
        Calculator.result = 0;
        Calculator.resultMessage = "";
        nextLecturesHeld.setOnClickListener(this);
        return v;
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field disables Next again, so deleting the text blocks the click.
            if (s.toString().equals(""))
            {
                nextLecturesHeld.setBackgroundResource(R.drawable.next_drawable);
                nextLecturesHeld.setEnabled(false);
            }
            else
            {
                nextLecturesHeld.setBackgroundResource(R.drawable.next_drawable_select);
                nextLecturesHeld.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        // The text is parsed as it is, without trimming. Zero and negative counts are accepted
        // here and later turned into Invalid entry by the result methods.
        Calculator.lecturesHeld = Integer.parseInt(lecturesHeldEditText.getText().toString());
        ((HomeActivity) getActivity()).nextLecturesHeldOnClick();
    }
}
