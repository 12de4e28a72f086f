/*
 * Tests the admin's drill-down from college courses to course years to the students of a year, and
 * the per-student dialog that edits contact details or resets a password. firstYearStudents walks
 * the whole chain from AdminMenu and checks each list on the way, so the later tests start from
 * the First BAMS student list. Changes are checked against the inherited server's data rather than
 * only the screen, and confirmations are driven through the latest shown AlertDialog.
 */
package com.drararex.aayurved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CollegeStudentsTest extends ServerTestBase {

    /** Opens the students of First BAMS at the admin's college, from AdminMenu. */
    private static CollageStudentYearDetails firstYearStudents() throws Exception {
        storeLogin("GACN", "EnrollmentID", "11");
        AdminMenu adminMenu = open(AdminMenu.class);
        adminMenu.findViewById(R.id.button16).performClick();
        CollageStudents courses = next(adminMenu, CollageStudents.class);
        ListView courseList = loadedList(courses);
        assertEquals(2, courseList.getAdapter().getCount());
        assertEquals("BAMS", rowText(courseList, 0, R.id.Subject));
        assertEquals("5", rowText(courseList, 0, R.id.Marks));
        tap(courseList, 0);

        // The year screen's launch is recorded on the application rather than on the courses
        // activity, so the intent is taken from there and the next screen is built by hand with
        // it.
        Intent toYears = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CollageStudentYear years = Robolectric.buildActivity(CollageStudentYear.class, toYears).setup().get();
        ListView yearList = loadedList(years);
        assertEquals(2, yearList.getAdapter().getCount());
        assertEquals("First BAMS", rowText(yearList, 0, R.id.Subject));
        assertEquals("4", rowText(yearList, 0, R.id.Marks));
        tap(yearList, 0);

        return next(years, CollageStudentYearDetails.class);
    }

    /** Presses a student row's button and returns the dialog it opens. */
    private static Dialog openDialog(CollageStudentYearDetails details, int position) throws Exception {
        ListView list = loadedList(details);
        // Builds a fresh row view for the position and presses its resetpassword button, which in
        // the row opens the edit dialog rather than resetting anything.
        list.getAdapter().getView(position, null, list).findViewById(R.id.resetpassword).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Two steps: press a button inside the student dialog, then press the given button,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE, of the confirmation that press opened.
     */
    private static void answer(Dialog dialog, int button, int which) {
        dialog.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
    }

    private static JSONObject student(int index) throws Exception {
        return server.data.getJSONArray("students").getJSONObject(index);
    }

    @Test
    public void coursesYearsAndStudentsOfTheCollege() throws Exception {
        CollageStudentYearDetails details = firstYearStudents();
        ListView list = loadedList(details);
        // Four students, matching the count of 4 shown for First BAMS in the year list.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("AU21002", rowText(list, 1, R.id.EnrollmentNo));
        assertEquals("Ravi Deshmukh", rowText(list, 1, R.id.Name));
        assertEquals("9800000002", rowText(list, 1, R.id.Mobile));
        assertEquals("ravi.d@mail.example", rowText(list, 1, R.id.email));
    }

    @Test
    public void aFailedReplyClosesTheProgress() throws Exception {
        storeLogin("GACN", "EnrollmentID", "11");
        // The extras give the course and course-year ids that the year and detail screens would
        // otherwise get from the previous screen's tap.
        assertProgressClosesOnFailure(new Intent().putExtra("courseid", "1").putExtra("CourseYearID", "101"),
                CollageStudents.class, CollageStudentYear.class, CollageStudentYearDetails.class);
    }

    @Test
    public void saveStoresTheMailAndMobileOnlyAfterYes() throws Exception {
        CollageStudentYearDetails details = firstYearStudents();
        Dialog dialog = openDialog(details, 1);
        EditText mobile = dialog.findViewById(R.id.Mobile);
        EditText email = dialog.findViewById(R.id.email);
        assertEquals("9800000002", mobile.getText().toString());
        mobile.setText("9811111111");
        email.setText("ravi.new@mail.example");

        // Answering No sends nothing: the last request is still the list load and the stored email
        // is unchanged.
        answer(dialog, R.id.save, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("collegestudentsyeardetail", details.requestParams.get("Action"));
        assertEquals("ravi.d@mail.example", student(1).getString("email"));
        answer(dialog, R.id.save, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Saved Successfully !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ravi.new@mail.example", student(1).getString("email"));
        assertEquals("9811111111", student(1).getString("Mobile"));

        // A newly built detail screen for course year 101 reloads from the server and must show
        // the saved email.
        ListView again = loadedList(Robolectric.buildActivity(CollageStudentYearDetails.class,
                new Intent().putExtra("CourseYearID", "101")).setup().get());
        assertEquals("ravi.new@mail.example", rowText(again, 1, R.id.email));
    }

    @Test
    public void resetPasswordAfterYesAndClose() throws Exception {
        CollageStudentYearDetails details = firstYearStudents();
        Dialog dialog = openDialog(details, 1);
        dialog.findViewById(R.id.resetpassword).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation names the student; answering yes sets the password in the server data
        // to the enrollment number.
        assertEquals("Are you sure, you want to reset password of Ravi Deshmukh ?",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Password Reset Successfully !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AU21002", student(1).getString("Password"));

        // Close dismisses the dialog after the reset.
        dialog.findViewById(R.id.button_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
