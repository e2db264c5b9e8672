/*
 * Plain holder for one fired lecture reminder: subject name and id plus the lecture time in epoch
 * milliseconds, with the same 24-hour formatting as Lecture.
 */
package solvotia.attendance.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationData {
    public int id;
    public String subjectName;
    public int subjectId;
    public long time;

    public NotificationData() {
    }

    public NotificationData(int id, String subjectName, int subjectId, long time) {
        this.id = id;
        this.subjectName = subjectName;
        this.subjectId = subjectId;
        this.time = time;
    }
    public String getFormattedTime(){
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }
    /**
     * Leaves id at 0; AlarmReceiver builds it this way and takes the real id from the row the
     * provider inserts.
     */
    public NotificationData(String subjectName, int subjectId, long time) {
        this.subjectName = subjectName;
        this.subjectId = subjectId;
        this.time = time;
    }

    @Override
    public String toString() {
        return "NotificationData{" +
                "id=" + id +
                ", subjectName='" + subjectName + '\'' +
                ", subjectId=" + subjectId +
                ", time=" + time +
                '}';
    }
}
