/*
 * Lets the user build the starting list of subjects. Names already stored at SubjectsUtil.USER_URI
 * are loaded into the list on start. The add dialog inserts a new subject into both the list and
 * the provider. A name reported by the adapter through onClick is deleted from both after the user
 * confirms. The Next button is enabled only while the list is non-empty; Next and the skip text
 * both set the "subjectsAdded" flag in the "data" preferences, then open HomeActivity and finish
 * this screen.
 */
package solvotia.attendance.LectureManager;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import solvotia.attendance.R;
import solvotia.attendance.adapter.AddSubjectsRecyclerAdapter;
import solvotia.attendance.model.Subject;
import solvotia.attendance.util.SubjectsUtil;

public class AddSubjectsActivity extends AppCompatActivity implements AddSubjectsRecyclerAdapter.SubjectsRecyclerAdapterListener {

    /**
     * In-memory subject names: first those loaded from the provider, then those added in this
     * session. The list is passed to the adapter, and each change here is followed by
     * notifyDataSetChanged.
     */
    ArrayList<String> subjects = new ArrayList<>();
    RecyclerView subjectsRecyclerView;
    AddSubjectsRecyclerAdapter adapter;
    Button addSubject,nextAddSubject,editSubjectSaveButton;
    ContentResolver contentResolver;
    SharedPreferences preferences ;
    SharedPreferences.Editor editor;
    /**
     * Name chosen in onClick, read later by deleteFromDB once the user confirms.
     */
    String subjectDeleted;
    TextView skipTextView;
    /**
     * Held, attended and name inputs of the open add dialog, in that order; each showDialog call
     * reassigns them, and watcher reads them.
     */
    EditText editSubjectEditTexts[];
    void initView(){
        preferences = getSharedPreferences("data",MODE_PRIVATE);
        editor = preferences.edit();
        addSubject = findViewById(R.id.addSubjectButton);
        addSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        nextAddSubject = findViewById(R.id.addSubjectNextButton);
        nextAddSubject.setEnabled(false);
        nextAddSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    editor.putBoolean("subjectsAdded",true);
                    editor.apply();
                    Intent intent = new Intent(AddSubjectsActivity.this,HomeActivity.class);
                    startActivity(intent);
                    finish();
            }
        });
        subjectsRecyclerView = findViewById(R.id.subjectsRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new AddSubjectsRecyclerAdapter(R.layout.add_subject_list,this,subjects,this);
        subjectsRecyclerView.setLayoutManager(linearLayoutManager);
        subjectsRecyclerView.setAdapter(adapter);
        contentResolver = getContentResolver();
        // Must run after the adapter is created, because each row read calls
        // adapter.notifyDataSetChanged.
        queryFromDB();
        // When stored subjects already exist the user can continue at once; otherwise Next stays
        // disabled until the first successful save.
        if(!subjects.isEmpty()){
            nextAddSubject.setEnabled(true);
            nextAddSubject.setBackgroundResource(R.drawable.next_drawable_select);
        }
        else {
            nextAddSubject.setEnabled(false);
        }
        skipTextView = findViewById(R.id.skipTextView);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip does the same as Next, but it is never disabled, so it works even with no
                // subjects.
                editor.putBoolean("subjectsAdded",true);
                editor.apply();
                Intent intent = new Intent(AddSubjectsActivity.this,HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subjects);
        initView();
    }
    void queryFromDB(){
        String projection[] = {"NAME"};
        Cursor cursor = contentResolver.query(SubjectsUtil.USER_URI,projection,null,null,null);
        if(cursor != null) {
            // Reads only the NAME column, in the provider's default order since no sort order is
            // given.
            while (cursor.moveToNext()) {
                subjects.add(cursor.getString(cursor.getColumnIndex("NAME")));
                adapter.notifyDataSetChanged();
            }
            cursor.close();
        }
    }
    void addSubjectToDataBase(Subject subject){
        ContentValues values = new ContentValues();
        values.put("NAME",subject.name);
        values.put("HELD",subject.lecturesHeld);
        values.put("ATTENDED",subject.lecturesAttended);
        contentResolver.insert(SubjectsUtil.USER_URI,values);
    }
    /**
     * Deletes every provider row whose NAME equals subjectDeleted exactly, then removes the first
     * equal entry from the list. Removing the last subject disables Next and restores its plain
     * background.
     */
    void deleteFromDB(){
        String where = "NAME = ?";
        contentResolver.delete(SubjectsUtil.USER_URI,where,new String[]{subjectDeleted});
        subjects.remove(subjectDeleted);
        adapter.notifyDataSetChanged();
        if(subjects.isEmpty()) {
            nextAddSubject.setEnabled(false);
            nextAddSubject.setBackgroundResource(R.drawable.next_drawable);
        }
    }
    public void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.edit_subject_dialog);
        final EditText subjectName = dialog.findViewById(R.id.editSubjectName);
        final EditText lecturesHeld = dialog.findViewById(R.id.editLecturesHeld);
        final EditText lecturesAttended = dialog.findViewById(R.id.editLecturesAttended);
        final Button saveButton = dialog.findViewById(R.id.saveSubjectButton);
        final Button deleteButton = dialog.findViewById(R.id.deleteSubjectButton);
        // The three inputs and the save button are stored in fields before the watchers are
        // attached, because watcher reads them on every change.
        editSubjectEditTexts = new EditText[3];
        editSubjectEditTexts[0] = lecturesHeld;
        editSubjectEditTexts[1] = lecturesAttended;
        editSubjectEditTexts[2] = subjectName;
        editSubjectSaveButton=saveButton;
        subjectName.addTextChangedListener(watcher);
        lecturesHeld.addTextChangedListener(watcher);
        lecturesAttended.addTextChangedListener(watcher);
        dialog.show();
        // These setText calls run the watcher. With the name still empty, the save button ends up
        // disabled, and both counts default to 0.
        subjectName.setText("");
        lecturesAttended.setText("0");
        lecturesHeld.setText("0");
        deleteButton.setVisibility(View.GONE);
        editSubjectSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Subject subject = new Subject();
                    // Duplicates are checked case-insensitively on the trimmed name, so " maths "
                    // is rejected when "Maths" already exists.
                    subject.name = subjectName.getText().toString().trim();
                    boolean flag =false;
                    for(String s :subjects)
                        if(s.equalsIgnoreCase(subject.name))
                            flag =true;
                    if(!flag) {
                        subject.lecturesAttended = Integer.parseInt(lecturesAttended.getText().toString());
                        subject.lecturesHeld = Integer.parseInt(lecturesHeld.getText().toString());
                        // Equal counts are accepted: held 10, attended 10 saves. Held 3, attended
                        // 5 shows the toast and keeps the dialog open.
                        if (subject.lecturesHeld >= subject.lecturesAttended) {
                            // The list and adapter are updated before the provider insert, and a
                            // successful save also enables Next and dismisses the dialog.
                            subjects.add(subject.name);
                            adapter.notifyDataSetChanged();
                            addSubjectToDataBase(subject);
                            nextAddSubject.setEnabled(true);
                            nextAddSubject.setBackgroundResource(R.drawable.next_drawable_select);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(AddSubjectsActivity.this, "Lectures attended should be less than lectures held", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(AddSubjectsActivity.this, "Subject already exists", Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Save is enabled only when held, attended and name are all non-blank after trimming;
            // any one blank field disables it and switches its text color.
            if(editSubjectEditTexts[0].getText().toString().trim().equals("")|| editSubjectEditTexts[1].getText().toString().trim().equals("")|| editSubjectEditTexts[2].getText().toString().trim().equals(""))
            {
                editSubjectSaveButton.setEnabled(false);
                editSubjectSaveButton.setTextColor(Color.parseColor("#FFE2B1"));
            } else {
                editSubjectSaveButton.setEnabled(true);
                editSubjectSaveButton.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    @Override
    public void onClick(final String name ) {
        subjectDeleted = name;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Delete "+name+"?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFromDB();
            }
        });
        builder.setNegativeButton("Cancel",null);
        builder.show();
    }
}
