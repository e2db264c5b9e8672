/*
 * Lists the stored subjects and lets the user add, rename, recount or delete them through one
 * dialog. Each change is written through the content resolver first and then mirrored in memory.
 * queryFromDB fills arrayList when the view is created, and stringArrayList holds the names at the
 * same indexes for the adapter to show, so every later change must touch both lists at the same
 * index and then notify the adapter. A tapped name comes back through onClick(String) and opens
 * the dialog for that Subject; the add button opens the same dialog with null. Renames and deletes
 * also reach time-table rows keyed by SUBJECT_ID.
 */
package solvotia.attendance.LectureManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import solvotia.attendance.R;
import solvotia.attendance.adapter.AddSubjectsRecyclerAdapter;
import solvotia.attendance.model.Subject;
import solvotia.attendance.util.SubjectsUtil;
import solvotia.attendance.util.TimeTableUtil;

public class EditSubjectFragment extends Fragment implements AddSubjectsRecyclerAdapter.SubjectsRecyclerAdapterListener, View.OnClickListener {

    RecyclerView recyclerView;
    /**
     * Subjects as read from the provider, holding ids; index i here matches index i in
     * stringArrayList.
     */
    ArrayList<Subject> arrayList;
    /**
     * The adapter is handed this list object, so edits made here show once notifyDataSetChanged
     * runs.
     */
    ArrayList<String> stringArrayList = new ArrayList<>();
    AddSubjectsRecyclerAdapter addSubjectsRecyclerAdapter;
    ContentResolver resolver;
    Button addNewSubject;

    /**
     * Views of the dialog opened last; editSubjectDialog replaces them on every call, so watcher
     * checks only the newest dialog.
     */
    EditText[] editSubjectEditTexts;
    Button editSubjectSaveButton;

    SharedPreferences sharedPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_subject, container, false);
        recyclerView = view.findViewById(R.id.selectEditSubject);
        addNewSubject = view.findViewById(R.id.addNewSubject);
        // Every DB method below goes through this resolver, so it must be set before queryFromDB
        // runs.
        resolver = getActivity().getContentResolver();
        // Set before queryFromDB, which reads the "percent" key for each subject.
        sharedPreferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

        // A fresh list each time the view is built, because queryFromDB only appends.
        arrayList = new ArrayList<Subject>();
        queryFromDB();

        Log.d("Edit subject fragment", "onCreateView: Size of list " + arrayList.size());

        // A view created again for the same fragment starts the names over, in step with arrayList.
        stringArrayList.clear();
        for (Subject s : arrayList) {
            stringArrayList.add(s.name);
        }

        addSubjectsRecyclerAdapter = new AddSubjectsRecyclerAdapter(R.layout.add_subject_list, getContext(), stringArrayList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(addSubjectsRecyclerAdapter);


        addNewSubject.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(String name) {

        // Both lists change together, so a name's index in stringArrayList is also its subject's
        // index in arrayList.
        int position = stringArrayList.indexOf(name);
        editSubjectDialog(arrayList.get(position));

    }

    /**
     * Copies the new name and counts into the entry already in the list instead of swapping
     * objects, so that entry keeps its database id; the Subject built by the dialog never gets an
     * id.
     */
    void updateSubject(Subject oldSubject, Subject newSubject) {

        int index = arrayList.indexOf(oldSubject);

        arrayList.get(index).name = newSubject.name;
        arrayList.get(index).lecturesHeld = newSubject.lecturesHeld;
        arrayList.get(index).lecturesAttended = newSubject.lecturesAttended;
        stringArrayList.set(index, newSubject.name);
        addSubjectsRecyclerAdapter.notifyDataSetChanged();
    }

    void updateNewSubject(Subject subject) {
        arrayList.add(subject);
        stringArrayList.add(subject.name);
        addSubjectsRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * stringArrayList.remove(String) removes the first entry equal to the name.
     */
    void updateDeletedSubject(Subject subject) {
        arrayList.remove(subject);
        stringArrayList.remove(subject.name);
        addSubjectsRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // No subject: the dialog adds a new one
        editSubjectDialog(null);
    }

    void editSubjectDialog(final Subject subject) {

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.edit_subject_dialog);

        final EditText subjectName = dialog.findViewById(R.id.editSubjectName);
        final EditText lecturesHeld = dialog.findViewById(R.id.editLecturesHeld);
        final EditText lecturesAttended = dialog.findViewById(R.id.editLecturesAttended);
        Button saveButton = dialog.findViewById(R.id.saveSubjectButton);
        Button deleteButton = dialog.findViewById(R.id.deleteSubjectButton);

        // A new array per dialog, filled in the order the watcher reads it: held, attended, name.
        editSubjectEditTexts = new EditText[3];

        editSubjectEditTexts[0] = lecturesHeld;
        editSubjectEditTexts[1] = lecturesAttended;
        editSubjectEditTexts[2] = subjectName;
        editSubjectSaveButton = saveButton;


        // The watchers are attached before the fields are filled below, so setting the starting
        // text runs the check that enables or disables Save.
        subjectName.addTextChangedListener(watcher);
        lecturesHeld.addTextChangedListener(watcher);
        lecturesAttended.addTextChangedListener(watcher);


        dialog.show();

        if (subject == null) {

            subjectName.setText("");
            lecturesAttended.setText("0");
            lecturesHeld.setText("0");
            // A subject not yet saved has no row to delete, so the button is hidden.
            deleteButton.setVisibility(View.GONE);


        } else {

            subjectName.setText(subject.name);
            lecturesAttended.setText(subject.lecturesAttended + "");
            lecturesHeld.setText(subject.lecturesHeld + "");

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Delete");
                    builder.setMessage("Delete " + subject.name);

                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            // Deletes the rows and updates both lists before the edit dialog
                            // closes.
                            deleteFromDb(subject);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
            });

        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set when any listed name equals the new name ignoring case, including the
                // subject being edited itself.
                Boolean duplicate = false;

                Subject newSubject = new Subject();
                newSubject.name = subjectName.getText().toString().trim();
                // The watcher keeps Save disabled while any field is blank after trimming, so the
                // button never passes an empty string here.
                newSubject.lecturesHeld = Integer.parseInt(lecturesHeld.getText().toString().trim());
                newSubject.lecturesAttended = Integer.parseInt(lecturesAttended.getText().toString().trim());

                for (Subject s : arrayList) {

                    if(s.name.equalsIgnoreCase(newSubject.name)){
                        duplicate = true;
                    }

                }

                // Equal counts are accepted: held 10 and attended 10 saves, while held 8 and
                // attended 9 shows the toast and keeps the dialog open.
                if (newSubject.lecturesHeld >= newSubject.lecturesAttended) {

                    if (subject == null) {

                        if (duplicate) {
                            Toast.makeText(getContext(), "Subject names cannot be same", Toast.LENGTH_SHORT).show();
                        } else{
                            insertSubjectInDb(newSubject);

                            dialog.dismiss();
                            Toast.makeText(getContext(), "Subject Updated", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // When editing, a match only blocks the save if it is another subject:
                        // renaming "Maths" to "MATHS" matches itself and saves, while renaming it
                        // to an existing "Physics" is refused.
                        if (duplicate && !subject.name.equalsIgnoreCase(newSubject.name)) {
                            Toast.makeText(getContext(), "Subject names cannot be same", Toast.LENGTH_SHORT).show();
                        } else{
                            updateSubjectInDB(subject, newSubject);

                            dialog.dismiss();
                            Toast.makeText(getContext(), "Subject Updated", Toast.LENGTH_SHORT).show();
                        }

                    }

                } else {
                    Toast.makeText(getContext(), "Lectures attended should be less than lectures held", Toast.LENGTH_SHORT).show();

                }

            }
        });


    }


    void insertSubjectInDb(Subject subject) {


        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", subject.name);
        contentValues.put("HELD", subject.lecturesHeld);
        contentValues.put("ATTENDED", subject.lecturesAttended);

        // The provider returns the new row's URI, whose last segment is parsed as the id; a URI
        // ending in 5 gives id 5, which later update and delete where clauses use.
        subject.id = Integer.parseInt(resolver.insert(SubjectsUtil.USER_URI, contentValues).getLastPathSegment());

        // updateNewSubject adds the subject to both lists
        updateNewSubject(subject);


    }

    void updateSubjectInDB(Subject subject, Subject newSubject) {


        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", newSubject.name);
        contentValues.put("HELD", newSubject.lecturesHeld);
        contentValues.put("ATTENDED", newSubject.lecturesAttended);


        // The row is picked by the id of the subject being edited; newSubject carries no id.
        String where = "_ID = " + subject.id;

        resolver.update(SubjectsUtil.USER_URI, contentValues, where, null);

        // Time-table rows store their own copy of the subject name, so a rename rewrites NAME in
        // every row with this SUBJECT_ID; counts are not stored there.
        ContentValues timeTableContentValue = new ContentValues();

        timeTableContentValue.put("NAME", newSubject.name);
        String timeTableWhere = "SUBJECT_ID = " + subject.id;

        resolver.update(TimeTableUtil.TIME_TABLE_URI, timeTableContentValue, timeTableWhere, null);

        int position = arrayList.indexOf(subject);

        arrayList.get(position).name = newSubject.name;
        arrayList.get(position).lecturesHeld = newSubject.lecturesHeld;
        arrayList.get(position).lecturesAttended = newSubject.lecturesAttended;
        updateSubject(subject, newSubject);


    }

    void deleteFromDb(Subject subject) {

        // Both where clauses use the same id, so the subject row and every time-table row pointing
        // at it are removed.
        String where = "_ID = " + subject.id;
        String timeTableWhere = "SUBJECT_ID = " + subject.id;

        resolver.delete(TimeTableUtil.TIME_TABLE_URI, timeTableWhere, null);
        // The number of deleted rows is only logged.
        int rows = resolver.delete(SubjectsUtil.USER_URI, where, null);
        Toast.makeText(getContext(), "Subject Deleted", Toast.LENGTH_SHORT).show();

        updateDeletedSubject(subject);
        arrayList.remove(subject);
        Log.d("Edit Subject Fragment", "deleteFromDb: Number of rows deleted" + rows);

    }

    /**
     * Appends one Subject per row to arrayList without clearing it, so the caller supplies an
     * empty list.
     */
    void queryFromDB() {

        String[] projection = new String[]{"_ID",
                "NAME",
                "HELD",
                "ATTENDED"};


        /** Query Database
         *
         */

        Cursor cursor = resolver.query(SubjectsUtil.USER_URI, projection, null, null, null);

        // With a null cursor the list stays empty and the screen shows no subjects.
        if (cursor != null) {

            while (cursor.moveToNext()) {
                Subject subject = new Subject();
                subject.name = cursor.getString(cursor.getColumnIndex("NAME"));
                subject.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                subject.lecturesHeld = cursor.getInt(cursor.getColumnIndex("HELD"));
                subject.lecturesAttended = cursor.getInt(cursor.getColumnIndex("ATTENDED"));

                // Every subject gets the same required percentage from preferences, 75 when none
                // is stored.
                subject.requiredPercentage = sharedPreferences.getInt("percent", 75);
                arrayList.add(subject);
            }
            cursor.close();
        }


    }


    /**
     * Shared by the three dialog fields; a change to any of them checks all three.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Trimmed, so a field holding only spaces still counts as blank and disables Save.
            if (editSubjectEditTexts[0].getText().toString().trim().equals("") || editSubjectEditTexts[1].getText().toString().trim().equals("")
                    || editSubjectEditTexts[2].getText().toString().trim().equals("")) {
                editSubjectSaveButton.setEnabled(false);
                editSubjectSaveButton.setTextColor(Color.parseColor("#FFE2B1"));
            } else {
                editSubjectSaveButton.setEnabled(true);
                editSubjectSaveButton.setTextColor(Color.parseColor("#FFFFFF"));

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
