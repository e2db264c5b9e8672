/*
 * Runs the result method whose flag SelectPercentageFragment set and shows the outcome. An Invalid
 * entry message is shown on its own. Otherwise the current attendance percentage, the lecture
 * count and its message are all displayed. Its two buttons hand control back to HomeActivity,
 * either to start over or to pick another percentage.
 */
package solvotia.attendance.LectureCalculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import solvotia.attendance.LectureManager.HomeActivity;
import solvotia.attendance.R;

public class ResultFragment extends Fragment{
    TextView resultMessageTextView;
    TextView resultTextView;
    Button calculateAgain;
    Button changePercent;
    TextView currentPercent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_result, container, false);
        resultMessageTextView = v.findViewById(R.id.fragment_result_message_text_view);
        resultTextView = v.findViewById(R.id.fragment_result_text_view);
        currentPercent = v.findViewById(R.id.fragment_current_percent_text_view);
        calculateAgain = v.findViewById(R.id.fragment_calculate_again);
        changePercent = v.findViewById(R.id.fragment_change_percent);

        // Each flag is tested on its own. The picker sets one and clears the rest, so a single
        // method writes result and resultMessage.
        if(Calculator.method75)
            Calculator.result75();
        if(Calculator.method80)
            Calculator.result80();
        if(Calculator.method60)
            Calculator.result60();
        if(Calculator.method90)
            Calculator.result90();

        // The case is ignored when comparing, and all four result methods use this same text for
        // rejected counts.
        if(Calculator.resultMessage.equalsIgnoreCase("Invalid entry"))
            resultMessageTextView.setText(Calculator.resultMessage);
        else {
            Calculator.percent();
            // The pattern ##.## prints at most two decimals and drops trailing zeros: 66.666...
            // shows as 66.67 and 75.0 as 75.
            DecimalFormat df = new DecimalFormat("##.##");
            currentPercent.setText("Current percentage : " + df.format(Calculator.percentage));
            // Concatenating with an empty string turns the int into text for setText.
            resultTextView.setText("" + Calculator.result);
            resultMessageTextView.setText(Calculator.resultMessage);
        }

        calculateAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).calculateAgainOnClick();
            }
        });

        changePercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).changePercentageOnClick();
            }
        });

        return v;
    }
}
