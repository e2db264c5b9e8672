/*
 * Shows lecture notifications, one row per NotificationData, each with present, absent and
 * cancelled buttons. onBindViewHolder fills in the subject name and the lecture time after a fixed
 * label, and each view holder listens to its three buttons. A tap becomes an availability code,
 * which is passed with the row's NotificationData to the listener given at construction. The
 * adapter changes no data itself.
 */
package solvotia.attendance.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import solvotia.attendance.R;
import solvotia.attendance.model.NotificationData;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.NotificationViewHolder> {

    /**
     * Indexes must match adapter positions, since onClick fetches the tapped item by position.
     */
    ArrayList<NotificationData> notificationDataArrayList;
    Context context;
    int resource;
    NotificationAdapterOnClickListener adapterOnClickListener;

    public NotificationRecyclerAdapter(ArrayList<NotificationData> notificationDataArrayList, Context context,int resource, NotificationAdapterOnClickListener adapterOnClickListener) {
        this.notificationDataArrayList = notificationDataArrayList;
        this.context = context;
        this.resource = resource;
        this.adapterOnClickListener = adapterOnClickListener;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(resource,parent,false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        NotificationData notificationData = notificationDataArrayList.get(position);

        holder.subjectNameTextView.setText(notificationData.subjectName);
        // The label is joined in code, so a row reads as the fixed prefix followed by
        // getFormattedTime's text.
        holder.lectureTimeTextView.setText("Lecture Time - " + notificationData.getFormattedTime());

    }

    @Override
    public int getItemCount() {
        return notificationDataArrayList.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView subjectNameTextView;
        TextView lectureTimeTextView;

        Button presentButton;
        Button absentButton;
        Button lectureCancelledButton;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            subjectNameTextView = itemView.findViewById(R.id.notificationNameTextView);
            lectureTimeTextView = itemView.findViewById(R.id.notificationTimeTextView);

            presentButton = itemView.findViewById(R.id.notificationPresentButton);
            absentButton = itemView.findViewById(R.id.notificationAbsentButton);
            lectureCancelledButton = itemView.findViewById(R.id.notificationCancelledButton);

            // One listener serves all three buttons, and onClick tells them apart by view id. The
            // row itself gets no listener, so taps outside the buttons do nothing.
            presentButton.setOnClickListener(this);
            absentButton.setOnClickListener(this);
            lectureCancelledButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Codes passed on: 1 for present, 2 for absent, 0 for cancelled.
            int availability;
            // The item is read at tap time from the current adapter position, so it matches the
            // row even after items above it moved. A row that is being removed or laid out again
            // has no position, and its tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            NotificationData notData = notificationDataArrayList.get(getAdapterPosition());

            // Only the three buttons are registered, so each tap matches one case; a view with any
            // other id would match none and call nothing.
            switch (v.getId()){
                case R.id.notificationAbsentButton:
                    availability = 2;
                    adapterOnClickListener.notificationItemOnClick(notData,availability);
                    break;

                case R.id.notificationCancelledButton:
                    availability = 0;
                    adapterOnClickListener.notificationItemOnClick(notData,availability);
                    break;

                case R.id.notificationPresentButton:
                    availability = 1;
                    adapterOnClickListener.notificationItemOnClick(notData,availability);
                    break;
            }

        }
    }

    public interface NotificationAdapterOnClickListener{
        /**
         * Receives the tapped row's data and its availability code, 0, 1 or 2 as set in onClick.
         */
        void notificationItemOnClick(NotificationData notificationData, int availability);
    }
}
