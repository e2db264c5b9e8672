/*
 * Holds the lecture counts and the chosen target as static fields shared by the calculator
 * screens. From them it works out how many lectures can be skipped or must still be attended. The
 * entry fragments set the counts and the percentage picker sets one flag. ResultFragment then
 * calls the flagged result method and percent() and reads result and resultMessage.
 */
package solvotia.attendance.LectureCalculator;

public class Calculator {
    public static int lecturesHeld;
    public static int lecturesAttended;
    public static double percentage;
    public static int result;
    public static String resultMessage;
    public static boolean method60 = false;
    public static boolean method75 = false;
    public static boolean method90 = false;
    public static boolean method80 = false;

    Calculator() {
        lecturesHeld = 0;
        lecturesAttended = 0;
    }

    public static void percent() {
        // This is double division, so zero lecturesHeld gives NaN or infinity rather than an
        // exception; ResultFragment skips this call after Invalid entry, which every result method
        // sets for zero held.
        percentage = ((double) lecturesAttended / lecturesHeld) * 100;
    }

    public static void result60() {
        // On rejection only resultMessage changes, so result keeps its earlier value.
        if( ( lecturesHeld >= lecturesAttended) &&  ( lecturesHeld > 0 ) && ( lecturesAttended >= 0)) {
            double temp = (double) lecturesAttended / lecturesHeld;
            if ( temp >= (double) 3 / 5) {
                // The largest x with a / (h + x) >= 3/5 is (5a - 3h) / 3, floored: held 10,
                // attended 8 gives 3, since 8/13 stays above 60% and 8/14 does not.
                result = (lecturesAttended * 5 - lecturesHeld * 3) / 3;
                resultMessage = "Lectures you can miss";
            } else {
                // The smallest y with (a + y) / (h + y) >= 3/5 is (3h - 5a) / 2, and a .5
                // remainder is rounded up: held 10, attended 5 gives 2.5, then 3.
                double xx = (lecturesHeld * 3 - lecturesAttended * 5) / 2.0;
                int x = (int) xx;
                if (xx - x != 0)
                    xx += 0.5;
                result = (int) Math.round(xx);
                resultMessage = "Lectures Required";
            }
        } else
            resultMessage = "Invalid entry";
    }

    public static void result75() {
        if(( lecturesHeld >= lecturesAttended ) && ( lecturesHeld > 0) && (lecturesAttended >= 0)) {
            double temp = (double) lecturesAttended / lecturesHeld;
            if(temp >= (double) 3 / 4){
                result = (lecturesAttended * 4 - lecturesHeld * 3) / 3;
                resultMessage = "Lectures you can miss";
            }
            else {
                // The bound 3h - 4a is always whole here: held 10, attended 6 gives 6, reaching
                // 12/16.
                result = lecturesHeld * 3 - lecturesAttended * 4;
                resultMessage = "Lectures Required";
            }
        }
        else
            resultMessage = "Invalid entry";
    }

    public static void result90() {
        if (( lecturesHeld >= lecturesAttended ) && ( lecturesHeld > 0) && (lecturesAttended >= 0)) {
            double temp = (double) lecturesAttended / lecturesHeld;
            if ( temp >= (double) 9 / 10 ) {
                result = (lecturesAttended * 10 - lecturesHeld * 9) / 9;
                resultMessage = "Lectures you can miss";
            } else {
                result = lecturesHeld * 9 - lecturesAttended * 10;
                resultMessage = "Lectures Required";
            }
        }
        else
            resultMessage = "Invalid entry";
    }

    public static void result80() {
        if ((lecturesHeld >= lecturesAttended) && (lecturesHeld > 0) && (lecturesAttended >= 0)) {
            double temp = (double) lecturesAttended / lecturesHeld;
            if ( temp >= (double) 4 / 5) {
                // The same bounds for 4/5 are (5a - 4h) / 4 to miss and 4h - 5a to attend.
                result = (lecturesAttended * 5 - lecturesHeld * 4) / 4;
                resultMessage = "Lectures you can miss";
            }
            else {
                result = lecturesHeld * 4 - lecturesAttended * 5;
                resultMessage = "Lectures required";
            }
        }
        else
            resultMessage = "Invalid entry";
    }
}
