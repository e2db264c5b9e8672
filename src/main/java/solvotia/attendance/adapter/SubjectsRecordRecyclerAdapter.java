/*
 * Lists each subject's attendance: lectures held and attended, the percentage, and a verdict
 * against the subject's required percentage. For every row, onBindViewHolder calls
 * calculateResult, which leaves its answers in the shared fields percentage, result and
 * resultMessage, and then reads them straight back, so the call must come before those reads. The
 * verdict is either how many lectures may be missed or how many more must be attended, shown in
 * green or red. Tapping a row passes its Subject to the listener.
 */
package solvotia.attendance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import solvotia.attendance.R;
import solvotia.attendance.model.Subject;

public class SubjectsRecordRecyclerAdapter extends RecyclerView.Adapter<SubjectsRecordRecyclerAdapter.SubjectsRecordViewHolder> {

    Context context;
    int resource;
    ArrayList<Subject> subjects;
    SubjectsRecordClickListener clickListener;

    public SubjectsRecordRecyclerAdapter(Context context, int resource, ArrayList<Subject> subjects, SubjectsRecordClickListener clickListener) {
        this.context = context;
        this.resource = resource;
        this.subjects = subjects;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SubjectsRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource,parent,false);
        return new SubjectsRecordViewHolder(view);
    }

    /**
     * Scratch output of calculateResult, overwritten for each row. In the NA case only
     * resultMessage is set, so percentage and result still hold the previous row's values and are
     * not read then.
     */
    String percentage, resultMessage;
    int result;

    // Computes the attendance percentage and either the number of lectures that may be
    // skipped or the number that must still be attended to reach the required percentage.
    void calculateResult(double requiredPercentage, int attended, int held) {
        // held must be above zero, which avoids dividing by zero, and attended must be between
        // zero and held; any other input yields NA.
        if(held >= attended && held > 0 && attended >= 0) {
            requiredPercentage /= 100.0;
            double att = attended, hld = held;
            // For example, 2 of 3 gives 66.67, and a whole value such as 100 prints with no
            // decimals.
            percentage = new DecimalFormat("##.##").format(100 * (att/hld));

            if(att/hld >= requiredPercentage) {
                // The free count x solves att/(hld+x) = required and is truncated. For 9 of 10 at
                // 75%, (9-7.5)/0.75 = 2, and 9 of 12 is exactly 75%; 8 of 10 gives 0.67, shown as
                // 0.
                result = (int)((att - hld * requiredPercentage) / requiredPercentage);
                resultMessage = "Free Lectures";
            } else {
                // The needed count x solves (att+x)/(hld+x) = required. For 6 of 10 at 75%,
                // (7.5-6)/0.25 = 6, which reaches 12 of 16.
                double necReq = ((((hld * requiredPercentage) - att)/(1.0 - requiredPercentage)));
                result = (int)necReq;
                // A fractional need is rounded up, since part of a lecture cannot be attended:
                // 2.33 plus 0.49 rounds to 3.
                if(necReq - (int)necReq != 0.0)
                    result = (int)Math.round(necReq + 0.49);
                resultMessage = "Lectures Reqd.";
            }
        } else {
            resultMessage = "NA";
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectsRecordViewHolder holder, int position) {

        Subject subject = subjects.get(position);
        holder.subjectNameTextView.setText(subject.name);
        holder.lecturesHeldTextView.setText(subject.lecturesHeld + "");
        holder.lecturesAttendedTextView.setText(subject.lecturesAttended + "");

        calculateResult(subject.requiredPercentage, subject.lecturesAttended, subject.lecturesHeld);
        // This check depends on the exact string that calculateResult sets.
        if(resultMessage.equals("NA")) {
            holder.lecturesMessageTextView.setText(resultMessage);
            holder.lecturesTextView.setText("");
            holder.percentTextView.setText("NA");

        } else {
            holder.lecturesMessageTextView.setText(resultMessage);
            holder.lecturesTextView.setText(result + "");
            holder.percentTextView.setText(percentage + "%");

            if(resultMessage.equalsIgnoreCase("Free Lectures")) {
                // Colours are set in both branches so that a reused row does not keep the previous
                // subject's colour.
                holder.lecturesTextView.setTextColor(Color.parseColor("#008726"));
                holder.lecturesMessageTextView.setTextColor(Color.parseColor("#008726"));
                holder.percentTextView.setTextColor(Color.parseColor("#008726"));
                holder.percentageTitleTextView.setTextColor(Color.parseColor("#008726"));
            }
            else {
                holder.lecturesTextView.setTextColor(Color.parseColor("#CD1900"));
                holder.lecturesMessageTextView.setTextColor(Color.parseColor("#CD1900"));
                holder.percentTextView.setTextColor(Color.parseColor("#CD1900"));
                holder.percentageTitleTextView.setTextColor(Color.parseColor("#CD1900"));
            }
        }

    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    class SubjectsRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView subjectNameTextView;
        TextView lecturesAttendedTextView;
        TextView lecturesHeldTextView;
        TextView percentTextView;
        TextView lecturesTextView;
        TextView lecturesMessageTextView;
        TextView percentageTitleTextView;

        public SubjectsRecordViewHolder(View itemView) {
            super(itemView);

            subjectNameTextView = itemView.findViewById(R.id.nameTextView);
            lecturesAttendedTextView = itemView.findViewById(R.id.lecturesAttentedTextView);
            lecturesHeldTextView = itemView.findViewById(R.id.lecturesHeldTextView);
            percentTextView = itemView.findViewById(R.id.percentageTextView);
            lecturesTextView = itemView.findViewById(R.id.lectureTextView);
            lecturesMessageTextView = itemView.findViewById(R.id.messageTextView);
            percentageTitleTextView = itemView.findViewById(R.id.percentageTitleTextView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The subject is looked up at tap time by the holder's current adapter position.
            clickListener.subjectRecordOnClick(subjects.get(getAdapterPosition()));
        }
    }

    public interface SubjectsRecordClickListener {
        void subjectRecordOnClick(Subject subject);
    }
}
