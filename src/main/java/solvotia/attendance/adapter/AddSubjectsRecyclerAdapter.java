/*
 * Shows a list of subject names in a RecyclerView and reports the tapped name to a listener
 * supplied by the caller. Each row is inflated from the given layout resource, and the string at
 * that position is bound into its text view. Each view holder registers itself as its row's click
 * listener and looks the subject up again when the row is tapped.
 */
package solvotia.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import solvotia.attendance.R;

public class AddSubjectsRecyclerAdapter extends RecyclerView.Adapter<AddSubjectsRecyclerAdapter.AddSubjectViewHolder> {
    int resource;
    Context context;
    /**
     * The adapter keeps this reference as given and reads it by position on bind, on count and on
     * tap, so changes to the list show only after the adapter is notified.
     */
    ArrayList<String> subjectsList;
    SubjectsRecyclerAdapterListener subjectsRecyclerAdapterListener;

    public AddSubjectsRecyclerAdapter(int resource, Context context, ArrayList<String> subjectsList, SubjectsRecyclerAdapterListener subjectsRecyclerAdapterListener) {
        this.resource = resource;
        this.context = context;
        this.subjectsList = subjectsList;
        this.subjectsRecyclerAdapterListener = subjectsRecyclerAdapterListener;
    }

    @Override
    public AddSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new AddSubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddSubjectViewHolder holder, int position) {
        String s = subjectsList.get(position);
        holder.subjectTextView.setText(s);
    }

    @Override
    public int getItemCount() {
        return subjectsList.size();
    }

    class AddSubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView subjectTextView;

        public AddSubjectViewHolder(View itemView) {
            super(itemView);
            subjectTextView = itemView.findViewById(R.id.subject_Text_View);
            // The whole row is the tap target, not just the text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so the name matches the row's current place
            // in the list rather than where it was bound.
            String subject = subjectsList.get(getAdapterPosition());
            subjectsRecyclerAdapterListener.onClick(subject);
        }
    }

    public interface SubjectsRecyclerAdapterListener {
        void onClick(String subject);
    }
}
