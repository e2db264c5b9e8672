/*
 * Carries one subject's attendance record (lectures held, lectures attended and a required
 * percentage as a whole number) and makes it Parcelable so it can travel in intents or bundles.
 */
package solvotia.attendance.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Subject implements Parcelable {
   public int id;
   public String name;
   /**
    * NotificationService.updatePresent raises lecturesHeld and lecturesAttended together for a
    * present mark, and only lecturesHeld for an absent one.
    */
   public int lecturesHeld;
   public int lecturesAttended;
   public int requiredPercentage;
   public Subject(){

   }

    public Subject(int id, String name, int lecturesHeld, int lecturesAttended, int requiredPercentage) {
        this.id = id;
        this.name = name;
        this.lecturesHeld = lecturesHeld;
        this.lecturesAttended = lecturesAttended;
        this.requiredPercentage = requiredPercentage;
    }

    /**
     * Reads the five fields in the order writeToParcel writes them; the two must stay aligned or
     * values land in the wrong fields.
     */
    protected Subject(Parcel in) {
       id = in.readInt();
        name = in.readString();
        lecturesHeld = in.readInt();
        lecturesAttended = in.readInt();
        requiredPercentage = in.readInt();
    }

    @Override
    public String toString() {
        return "Subject{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", lecturesHeld=" + lecturesHeld +
                ", lecturesAttended=" + lecturesAttended +
                ", requiredPercentage=" + requiredPercentage +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in Subject(Parcel)
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(lecturesHeld);
        dest.writeInt(lecturesAttended);
        dest.writeInt(requiredPercentage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

}
