/*
 * Holds one timetable entry (venue, subject name, start time in epoch milliseconds, day and owning
 * subject id) and lets Android pass it between components as a Parcel. The Parcel constructor and
 * writeToParcel must walk the six fields in the same order, and the time is shown as a 24-hour
 * clock string for display and logging.
 */
package solvotia.attendance.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Lecture implements Parcelable {
    public int id;
    public String venue;
    public String subjectName;
    public long time;
    public int day;
    public int subjectId;
    public Lecture() {
    }
    public Lecture(String venue, String subjectName, long time, int day, int subjectId) {
        this.venue = venue;
        this.subjectName = subjectName;
        this.time = time;
        this.day = day;
        this.subjectId = subjectId;
    }
    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field to one side
     * but not the other shifts every later value into the wrong field.
     */
    protected Lecture(Parcel in) {
        id = in.readInt();
        venue = in.readString();
        subjectName = in.readString();
        time = in.readLong();
        day = in.readInt();
        subjectId = in.readInt();
    }
    @Override
    public String toString() {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dateString = formatter.format(date);
        return "Lecture{" +
                "venue='" + venue + "'" +
                "subjectID='" + subjectId + '\'' +
                ", subjectName='" + subjectName + '\'' +
                ", time=" + dateString +
                ", day=" + day +
                '}';
    }
    /**
     * Formats time in the device's default time zone as hours 00-23 and minutes, so a lecture
     * starting at 2:05 pm local time gives "14:05"; the date part is dropped.
     */
    public String getFormattedTime(){
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in Lecture(Parcel)
        dest.writeInt(id);
        dest.writeString(venue);
        dest.writeString(subjectName);
        dest.writeLong(time);
        dest.writeInt(day);
        dest.writeInt(subjectId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Lecture> CREATOR = new Creator<Lecture>() {
        @Override
        public Lecture createFromParcel(Parcel in) {
            return new Lecture(in);
        }

        @Override
        public Lecture[] newArray(int size) {
            return new Lecture[size];
        }
    };

}
