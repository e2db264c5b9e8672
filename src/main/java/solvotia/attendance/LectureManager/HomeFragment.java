/*
 * Shows a greeting and a list of subjects with their attendance counts, and lets the user mark
 * each subject present or absent. onCreateView reads the "data" shared preferences and the
 * subjects content provider into an in-memory list, and the recycler adapter displays that list. A
 * tap on a row comes back through subjectRecordOnClick and opens a dialog. A present or absent
 * choice writes the incremented counts to the provider, then bumps the same list entry and
 * refreshes the adapter.
 */
package solvotia.attendance.LectureManager;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import solvotia.attendance.R;
import solvotia.attendance.adapter.SubjectsRecordRecyclerAdapter;
import solvotia.attendance.model.Subject;
import solvotia.attendance.util.SubjectsUtil;

public class HomeFragment extends Fragment implements SubjectsRecordRecyclerAdapter.SubjectsRecordClickListener {

    TextView userNameTextView;
    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; rows are added or changed in place so
     * notifyDataSetChanged can redraw them.
     */
    ArrayList<Subject> subjects;
    SubjectsRecordRecyclerAdapter adapter;
    ContentResolver resolver;
    SharedPreferences sharedPreferences;
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        subjects = new ArrayList<>();
        sharedPreferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        userNameTextView = view.findViewById(R.id.usernameTextView);
        // Falls back to "John" when no name has been saved in the "data" preferences.
        userNameTextView.setText("Hello "+sharedPreferences.getString("name","John"));
        resolver =getActivity().getContentResolver();
        subjects = new ArrayList<>();
        // Fills the list before the adapter below is constructed around it.
        queryFromDB();
        adapter = new SubjectsRecordRecyclerAdapter(getContext(),R.layout.subject_record_list,subjects,this);
        recyclerView = view.findViewById(R.id.recordRecyclerView);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Copies every row of the subjects provider into subjects; a null cursor leaves the list
     * untouched.
     */
    void queryFromDB(){
        String projection[] = new String[]{"_ID", "NAME", "HELD", "ATTENDED"};
        Cursor cursor = resolver.query(SubjectsUtil.USER_URI,projection,null,null,null);
        if(cursor!=null) {
            while (cursor.moveToNext()) {
                Subject subject = new Subject();
                subject.name = cursor.getString(cursor.getColumnIndex("NAME"));
                subject.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                subject.lecturesHeld = cursor.getInt(cursor.getColumnIndex("HELD"));
                subject.lecturesAttended = cursor.getInt(cursor.getColumnIndex("ATTENDED"));
                // The required percentage is not a column; each subject gets the single value
                // stored under "percent", or 75 if it is unset.
                subject.requiredPercentage = sharedPreferences.getInt("percent",75);
                subjects.add(subject);
            }
            cursor.close();
        }
    }
    /**
     * Mirrors a saved attendance change in memory: the held count always grows by one and the
     * attended count only when present, then the whole list is redrawn.
     */
    public void updateAdapter(Subject s, boolean present){
        int i = subjects.indexOf(s);
        if(present){
            subjects.get(i).lecturesAttended++;
        }
        subjects.get(i).lecturesHeld++;
        adapter.notifyDataSetChanged();
    }
    public void showOnClickOptions(final Subject subject){

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.custom_dialog);
        Button present = dialog.findViewById(R.id.present_button);
        Button absent = dialog.findViewById(R.id.absent_button);
        Button cancel = dialog.findViewById(R.id.cancel_button);
        TextView subjectName = dialog.findViewById(R.id.nameSubjectTextView);
        subjectName.setText(subject.name);
        present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAttendanceToDB(subject,true);
                dialog.dismiss();
            }
        });

        absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAttendanceToDB(subject,false);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Example: attended 3 and held 5 with present true stores ATTENDED 4 and HELD 6; with false it
     * stores 3 and 6. The new values are built in local variables, so the subject is unchanged
     * until updateAdapter applies the same increments afterwards.
     */
    void updateAttendanceToDB(Subject subject, boolean present){

        ContentValues values = new ContentValues();

        int attended = subject.lecturesAttended,held;
        if(present){
            attended++;
        }
        held = subject.lecturesHeld + 1;
        values.put("ATTENDED",attended);
        values.put("HELD",held);
        // Targets the row whose _ID matches, putting the id in the clause itself with no selection
        // arguments.
        String selection = "_ID = " +subject.id;
        resolver.update(SubjectsUtil.USER_URI,values,selection,null);
        updateAdapter(subject,present);
        Toast.makeText(getContext(),"Attendance updated ",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void subjectRecordOnClick(Subject subject) {
        showOnClickOptions(subject);
    }
}
