/*
 * Asks for the number of lectures attended and stores it in Calculator.lecturesAttended. The Next
 * button stays disabled and unselected-looking while the field is empty, and the text watcher
 * turns it on once any text is present. On click the value is parsed and compared with the held
 * count stored by LecturesHeldFragment. If it is larger, a toast is shown and the user stays here;
 * otherwise HomeActivity is told to move on.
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
import android.widget.Toast;

import solvotia.attendance.LectureManager.HomeActivity;
import solvotia.attendance.R;

public class LecturesAttendedFragment extends Fragment implements View.OnClickListener{

    EditText lecturesAttendedEditText;
    Button nextLecturesAttended;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_lectures_attended, container, false);
        nextLecturesAttended = v.findViewById(R.id.fragment_lectures_attended_next);
        lecturesAttendedEditText = v.findViewById(R.id.fragment_lectures_attended_edit_text);
        // Next stays disabled until the watcher sees text, so onClick never parses an empty field.
        nextLecturesAttended.setEnabled(false);
        nextLecturesAttended.setOnClickListener(this);
        lecturesAttendedEditText.addTextChangedListener(watcher);
        return v;
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables Next; whether it parses as a number is only found out
            // when Next is pressed, where Integer.parseInt throws on anything that is not a whole
            // number.
            if (s.toString().equals(""))
            {
                nextLecturesAttended.setBackgroundResource(R.drawable.next_drawable);
                nextLecturesAttended.setEnabled(false);
            }
            else
            {
                nextLecturesAttended.setBackgroundResource(R.drawable.next_drawable_select);
                nextLecturesAttended.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        Calculator.lecturesAttended = Integer.parseInt(lecturesAttendedEditText.getText().toString().trim());
        // Only attended above held is refused, so equal counts pass and give 100%. Negative values
        // go through and are reported as Invalid entry by the result methods.
        if(Calculator.lecturesAttended > Calculator.lecturesHeld) {
            Toast.makeText(getContext(), "Lectures attended should be less than lectures held", Toast.LENGTH_SHORT).show();
        } else{
            ((HomeActivity) getActivity()).nextLecturesAttendedOnClick();
        }
    }
}
