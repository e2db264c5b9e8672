/*
 * Edits three settings kept in the "data" shared preferences: the user's name, the required
 * attendance percentage and whether notifications are on. onCreateView loads the current values
 * into fields and views, then wires a toggle and two row taps. Each tap opens a small dialog whose
 * save button validates the input, writes through the shared editor, and updates both the cached
 * field and the displayed text. Turning notifications on also schedules a daily repeating
 * broadcast through setAlarms.
 */
package solvotia.attendance.LectureManager;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import solvotia.attendance.R;
import solvotia.attendance.receiver.LoadAlarmReceiver;

public class SettingsFragment extends Fragment {


    LinearLayout nameSettingLinearLayout, percentageSettingLinearLayout;
    TextView nameTextView, percentTextView;
    SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every write; each change is followed by apply, which saves it
     * asynchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Cached copies of the stored values, used to prefill the dialogs and updated whenever a save
     * succeeds.
     */
    String name;
    int percent;
    ToggleButton notificationToggleButton;
    boolean notificationBoolean;
    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        nameTextView = view.findViewById(R.id.setting_name_text_view);
        percentTextView = view.findViewById(R.id.setting_percentage_text_view);
        notificationToggleButton = view.findViewById(R.id.notification_toggle_button);
        nameSettingLinearLayout = view.findViewById(R.id.name_setting_linear_layout);
        percentageSettingLinearLayout = view.findViewById(R.id.percentage_setting_linear_layout);
        sharedPreferences = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Reads the same "name" and "percent" keys HomeFragment uses; here the name defaults to an
        // empty string.
        name = sharedPreferences.getString("name","");
        percent = sharedPreferences.getInt("percent",75);
        notificationBoolean = sharedPreferences.getBoolean("notifications",true);
        // The state is set before the listener is attached below, so restoring it neither fires
        // the listener nor schedules alarms.
        notificationToggleButton.setChecked(notificationBoolean);
        nameTextView.setText(name);
        percentTextView.setText(""+percent);
        notificationToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching on stores the flag and schedules alarms; switching off only stores
                // false and makes no alarm call.
                if(b) {
                    editor.putBoolean("notifications",true);
                    editor.apply();
                    setAlarms();
                    Toast.makeText(getContext(),"Notifications turned on",Toast.LENGTH_SHORT).show();
                }
                else {
                    editor.putBoolean("notifications",false);
                    editor.apply();
                    Toast.makeText(getContext(),"Notifications turned off",Toast.LENGTH_SHORT).show();
                }
            }
        });

        nameSettingLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog settingNameDialog = new Dialog(getContext());
                settingNameDialog.setContentView(R.layout.setting_name_dialog);
                final EditText nameSettingEditText = settingNameDialog.findViewById(R.id.setting_name_edit_text);
                final Button saveNameButton = settingNameDialog.findViewById(R.id.saveNameSettingButton);
                nameSettingEditText.setText(name);
                saveNameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whitespace-only input trims to empty, is rejected with a toast, and
                        // leaves the dialog open for another try.
                        String newName = nameSettingEditText.getText().toString().trim();
                        if(newName.length() > 0){
                            name = newName;
                            editor.putString("name",name);
                            editor.apply();
                            Toast.makeText(getContext(),"Name updated",Toast.LENGTH_SHORT).show();
                            nameTextView.setText(name);
                            settingNameDialog.dismiss();
                        }
                        else {
                            Toast.makeText(getContext(),"Please enter name",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                settingNameDialog.show();
            }
        });
        percentageSettingLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog settingPercentageDialog = new Dialog(getContext());
                settingPercentageDialog.setContentView(R.layout.setting_percentage_dialog);
                final EditText percentageSettingEditText = settingPercentageDialog.findViewById(R.id.setting_percentage_edit_text);
                final Button savePercentageSettingButton = settingPercentageDialog.findViewById(R.id.savePercentageSettingButton);
                percentageSettingEditText.setText(""+percent);
                savePercentageSettingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String percentText = percentageSettingEditText.getText().toString().trim();
                        // Empty text becomes 0, and both empty text and 0 are ignored without a
                        // message, keeping the dialog open; text that isn't an integer makes
                        // parseInt throw NumberFormatException.
                        int newPercent = percentText.length() > 0 ? Integer.parseInt(percentText) : 0;
                        if(percentText.length()>0&& newPercent != 0) {
                            // Any other integer is accepted; for example, "80" stores 80 under
                            // "percent", which HomeFragment applies to every subject as its
                            // required percentage.
                            percent = newPercent;
                            editor.putInt("percent",percent);
                            editor.apply();
                            percentTextView.setText(""+percent);
                            Toast.makeText(getContext(), "Percentage updated", Toast.LENGTH_SHORT).show();
                            settingPercentageDialog.dismiss();
                        }
                    }
                });
                settingPercentageDialog.show();
            }
        });

        return view;
    }
    /**
     * Schedules LoadAlarmReceiver to be broadcast once a day, first firing at the current time and
     * waking the device if needed.
     */
    void setAlarms(){
        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getActivity(), LoadAlarmReceiver.class);
        alarmIntent.putExtra("Test","Test Intent");
        // Request code 0 and the same component make each call return a matching PendingIntent,
        // and setRepeating replaces any alarm already set for it instead of adding a second; the
        // extra does not affect this matching.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),0,alarmIntent,0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        // Records that the daily alarm has been scheduled.
        editor.putBoolean("alarmSet",true);
        editor.apply();
    }
}
