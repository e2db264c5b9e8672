/*
 * Lists lectures in a RecyclerView, one row per Lecture, and hands the tapped Lecture to a
 * listener. Rows are inflated from the layout resource passed in. onBindViewHolder fills each row
 * with the lecture's venue, formatted time and subject name, and each holder catches taps on its
 * whole row.
 */
package solvotia.attendance.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import solvotia.attendance.R;
import solvotia.attendance.model.Lecture;

public class LecturesRecyclerAdapter extends RecyclerView.Adapter<LecturesRecyclerAdapter.LecturesViewHolder> {

    Context context;
    /**
     * Kept by reference; its size sets the row count, and its indexes must match adapter positions
     * because both binding and taps look lectures up by position.
     */
    ArrayList<Lecture> lectureArrayList;
    int resource;
    LecturesAdapterClickListener lecturesAdapterClickListener;

    public LecturesRecyclerAdapter(Context context, ArrayList<Lecture> lectureArrayList, int resource,LecturesAdapterClickListener lecturesAdapterClickListener) {
        this.context = context;
        this.lectureArrayList = lectureArrayList;
        this.resource = resource;
        this.lecturesAdapterClickListener = lecturesAdapterClickListener;
    }

    @NonNull
    @Override
    public LecturesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's own size parameters apply.
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new LecturesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LecturesViewHolder holder, int position) {
        Lecture lecture = lectureArrayList.get(position);

        holder.venueTextView.setText(lecture.venue);
        // The time shown is Lecture.getFormattedTime's text, not a raw field.
        holder.timeTextView.setText(lecture.getFormattedTime());
        holder.subjectNameTextView.setText(lecture.subjectName);

    }

    @Override
    public int getItemCount() {
        return lectureArrayList.size();
    }

    class LecturesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView subjectNameTextView;
        TextView timeTextView;
        TextView venueTextView;

        public LecturesViewHolder(View itemView) {
            super(itemView);

            subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            venueTextView = itemView.findViewById(R.id.venueTextView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The lecture is looked up when the row is tapped, by the holder's current adapter
            // position, not captured at bind time, so a reused holder reports the lecture it shows
            // now.
            lecturesAdapterClickListener.lecturesAdapterOnClick(lectureArrayList.get(getAdapterPosition()));
        }
    }

    /**
     * Implemented by whoever builds the adapter, to receive the tapped Lecture.
     */
    public interface LecturesAdapterClickListener{
        void lecturesAdapterOnClick(Lecture l);
    }
}
