/*
 * Lets the user pick one target percentage, 60, 75, 80 or 90, and records it as the matching
 * boolean in Calculator. All four flags are cleared whenever the view is created, so an earlier
 * pick never carries over. Each option's listener sets its own flag, clears the other three, gives
 * itself the faded background and the others the normal one, and styles Next as selectable.
 * Pressing Next without a pick does nothing.
 */
package solvotia.attendance.LectureCalculator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import solvotia.attendance.LectureManager.HomeActivity;
import solvotia.attendance.R;

public class SelectPercentageFragment extends Fragment implements View.OnClickListener{
    /**
     * These are the option views, one per target, and the picked one is the one showing
     * select_percent_faded.
     */
    TextView select60;
    TextView select75;
    TextView select90;
    TextView select80;
    Button nextSelectPercent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_percentage, container, false);
        select60 = v.findViewById(R.id.fragment_select_percent_60);
        select75 = v.findViewById(R.id.fragment_select_percent_75);
        select80 = v.findViewById(R.id.fragment_select_percent_80);
        select90 = v.findViewById(R.id.fragment_select_percent_90);

        nextSelectPercent = v.findViewById(R.id.fragment_select_percentage_next);
        // The flags are cleared before any listener is attached, so pressing Next at once finds
        // none set and stays on this screen.
        Calculator.method60 = false;
        Calculator.method75 = false;
        Calculator.method80 = false;
        Calculator.method90 = false;
        nextSelectPercent.setOnClickListener(this);

        select60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only changes how Next looks. Its click listener was attached above and
                // does nothing until a percentage is chosen.
                nextSelectPercent.setBackgroundResource(R.drawable.next_drawable_select);
                // The picked option gets the faded background and the other three are reset, so
                // switching choices leaves only one highlighted.
                select60.setBackgroundResource(R.drawable.select_percent_faded);
                select80.setBackgroundResource(R.drawable.select_percent);
                select75.setBackgroundResource(R.drawable.select_percent);
                select90.setBackgroundResource(R.drawable.select_percent);
                // All four flags are assigned, not just this one, because ResultFragment tests
                // each in turn and must find exactly one true.
                Calculator.method60 = true;
                Calculator.method75 = false;
                Calculator.method80 = false;
                Calculator.method90 = false;
            }
        });
        // This follows the same pattern as the 60% option; only the faded view and the true flag
        // differ.
        select75.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSelectPercent.setBackgroundResource(R.drawable.next_drawable_select);
                select60.setBackgroundResource(R.drawable.select_percent);
                select80.setBackgroundResource(R.drawable.select_percent);
                select75.setBackgroundResource(R.drawable.select_percent_faded);
                select90.setBackgroundResource(R.drawable.select_percent);
                Calculator.method60 = false;
                Calculator.method75 = true;
                Calculator.method80 = false;
                Calculator.method90 = false;
            }
        });
        // Same pattern, with the 80% view faded and method80 set.
        select80.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSelectPercent.setBackgroundResource(R.drawable.next_drawable_select);
                select60.setBackgroundResource(R.drawable.select_percent);
                select80.setBackgroundResource(R.drawable.select_percent_faded);
                select75.setBackgroundResource(R.drawable.select_percent);
                select90.setBackgroundResource(R.drawable.select_percent);
                Calculator.method60 = false;
                Calculator.method75 = false;
                Calculator.method80 = true;
                Calculator.method90 = false;
            }
        });
        // Same pattern, with the 90% view faded and method90 set.
        select90.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSelectPercent.setBackgroundResource(R.drawable.next_drawable_select);
                select60.setBackgroundResource(R.drawable.select_percent);
                select80.setBackgroundResource(R.drawable.select_percent);
                select75.setBackgroundResource(R.drawable.select_percent);
                select90.setBackgroundResource(R.drawable.select_percent_faded);
                Calculator.method60 = false;
                Calculator.method75 = false;
                Calculator.method80 = false;
                Calculator.method90 = true;
            }
        });

        return v;    }

    /**
     * Hands off to HomeActivity once a percentage is chosen. The chosen flag is read later by
     * ResultFragment.
     */
    @Override
    public void onClick(View v) {
        // A press before any pick is ignored without a message.
        if (Calculator.method60 || Calculator.method75 || Calculator.method80 || Calculator.method90)
            ((HomeActivity) getActivity()).nextSelectPercentageOnClick();
    }
}
