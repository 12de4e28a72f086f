/*
 * Tests exam results for both roles: a student's own exam list and mark sheet, an admin's
 * per-college summary with each student's result, the overall result per college, and progress
 * dismissal on a failed reply. Each screen is reached by tapping a row of the previous list, and
 * shown values are read from the window's decor view.
 */
package com.drararex.aayurved;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

public class ResultsTest extends ServerTestBase {

    @Test
    public void studentSeesHisExamsAndAResult() throws Exception {
        storeLogin("AU21001", "EnrollmentID", "3001");
        ShowExams exams = open(ShowExams.class);
        ListView examList = loadedList(exams);
        // The student sees one exam; its result shows name, seat number, total over maximum,
        // outcome and three subject rows.
        assertEquals(1, examList.getAdapter().getCount());
        assertEquals("First BAMS Winter 2025", rowText(examList, 0, R.id.ExamName));
        tap(examList, 0);

        ResultActivity result = next(exams, ResultActivity.class);
        ListView subjects = loadedList(result);
        View shown = result.getWindow().getDecorView();
        assertEquals("Asha Patil", text(shown, R.id.Name));
        assertEquals("W25101", text(shown, R.id.SeatNo));
        assertEquals("195/300", text(shown, R.id.Total));
        assertEquals("Pass", text(shown, R.id.Result));
        assertEquals(3, subjects.getAdapter().getCount());
        assertEquals("Sanskrit", rowText(subjects, 0, R.id.Subject));
        assertEquals("72", rowText(subjects, 0, R.id.Marks));
        ImageView photo = result.findViewById(R.id.photo);
        // The photo loads asynchronously, so the test waits for a drawable.
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void adminSeesTheCollegesCountsAndEachStudentsResult() throws Exception {
        storeLogin("GACN", "EnrollmentID", "11");
        AdminMenu adminMenu = open(AdminMenu.class);
        adminMenu.findViewById(R.id.button2).performClick();
        ShowExams exams = next(adminMenu, ShowExams.class);
        ListView examList = loadedList(exams);
        // The admin sees two exams, one more than the student.
        assertEquals(2, examList.getAdapter().getCount());
        tap(examList, 0);

        ResultAdmin summary = next(exams, ResultAdmin.class);
        assertEquals("First BAMS Winter 2025", summary.getSupportActionBar().getTitle().toString());
        ListView students = loadedList(summary);
        View screen = summary.getWindow().getDecorView();
        // The counts fit together: passed 1 + failed 0 + ATKT 1 + pending 1 make the 3 appeared,
        // and with the 1 absent give the 4 student rows.
        assertEquals("3", text(screen, R.id.appeared));
        assertEquals("1", text(screen, R.id.passed));
        assertEquals("0", text(screen, R.id.failed));
        assertEquals("1", text(screen, R.id.atkt));
        assertEquals("1", text(screen, R.id.absent));
        assertEquals("1", text(screen, R.id.pending));
        // 33.33 is passed over appeared: 1 / 3 × 100 = 33.333…, shown with two decimals.
        assertEquals("33.33", text(screen, R.id.percentage));
        assertEquals(4, students.getAdapter().getCount());
        assertEquals("Ravi Deshmukh", rowText(students, 1, R.id.StudentName));
        assertEquals("ATKT", rowText(students, 1, R.id.Marks));
        // Tapping a student row opens that student's mark sheet.
        tap(students, 1);

        ResultActivity result = next(summary, ResultActivity.class);
        loadedList(result);
        View shown = result.getWindow().getDecorView();
        assertEquals("Ravi Deshmukh", text(shown, R.id.Name));
        assertEquals("W25102", text(shown, R.id.SeatNo));
    }

    @Test
    public void adminSeesTheOverallResultOfAnExam() throws Exception {
        storeLogin("GACN", "EnrollmentID", "11");
        AdminMenu adminMenu = open(AdminMenu.class);
        adminMenu.findViewById(R.id.button17).performClick();
        ShowExamAdmin exams = next(adminMenu, ShowExamAdmin.class);
        tap(loadedList(exams), 0);

        OverallResult overall = next(exams, OverallResult.class);
        ListView rows = loadedList(overall);
        // One row per college; it repeats the summary's appeared, passed and percentage figures.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Government Ayurved College, Nagpur", rowText(rows, 0, R.id.College));
        assertEquals("3", rowText(rows, 0, R.id.Appeared));
        assertEquals("1", rowText(rows, 0, R.id.Passed));
        assertEquals("33.33", rowText(rows, 0, R.id.Per));
    }

    @Test
    public void aFailedReplyClosesTheProgress() throws Exception {
        storeLogin("GACN", "EnrollmentID", "11");
        // The extras give an exam id and seat number so the result screens can make their requests
        // without a previous tap.
        assertProgressClosesOnFailure(new Intent().putExtra("examid", "501").putExtra("seatno", "GACN"),
                ShowExams.class, ShowExamAdmin.class, ResultActivity.class, ResultAdmin.class, OverallResult.class);
    }
}
