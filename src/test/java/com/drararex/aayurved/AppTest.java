/*
 * Robolectric tests of the app's navigation: the splash delay, login field checks, guest entry,
 * each role's menu buttons and logout, routing of a stored login to its role's menu, and the
 * titles of the static pages. Screens are opened and followed with the inherited open and next
 * helpers, and a role is chosen by storing an enrollment number first. Launches are checked
 * through the shadow of the starting activity, whose getNextStartedActivity consumes recorded
 * intents in order.
 */
package com.drararex.aayurved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import preferences.PrefsHelper;

public class AppTest extends ServerTestBase {

    @Test
    public void splashOpensLoginAfterThreeSeconds() {
        MainActivity splash = open(MainActivity.class);
        // Advancing the main looper by 2900 ms starts nothing; the next 100 ms reaches 3000 ms,
        // when Login must start and the splash must be finishing, so the delay is pinned between
        // those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        next(splash, Login.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashOpensNoLogin() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // Back and full teardown happen before the delay runs out; idling the whole 3000 ms
        // afterwards must still launch nothing.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void emptyLoginShowsBothFieldErrorsAndSendsNothing() {
        Login login = open(Login.class);
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.Enter_Enrollment), ((EditText) login.findViewById(R.id.eno)).getError());
        assertEquals(login.getString(R.string.Enter_Password), ((EditText) login.findViewById(R.id.pwd)).getError());
        // An empty params map shows that validation stopped the request before any parameter was
        // added.
        assertTrue(login.params.isEmpty());
    }

    @Test
    public void guestLoginOpensGuestMenuAsGuest() {
        Login login = open(Login.class);
        login.findViewById(R.id.guest).performClick();
        GuestMenu guestMenu = next(login, GuestMenu.class);
        assertEquals("Guest", ((TextView) guestMenu.findViewById(R.id.fullname)).getText().toString());
    }

    /**
     * Takes alternating view ids and screen classes, for example (button3, Syllabus.class): it
     * clicks the id and expects exactly that class as the next launch. An odd-length array throws
     * on the missing class.
     */
    private static void assertButtonsOpen(Activity screen, Object... idsAndScreens) {
        for (int i = 0; i < idsAndScreens.length; i += 2) {
            screen.findViewById((Integer) idsAndScreens[i]).performClick();
            assertEquals(((Class<?>) idsAndScreens[i + 1]).getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Logout must open Login and leave the status and enrollment keys unset, which PrefsHelper.get
     * reports as an empty string.
     */
    private static void assertLogoutClearsTheLogin(Activity screen) {
        screen.findViewById(R.id.button9).performClick();
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefsHelper.get(screen, "Login_Status"));
        assertEquals("", PrefsHelper.get(screen, "enrollmentno"));
    }

    @Test
    public void studentMenuButtonsOpenTheirScreens() {
        storeLogin("AU21001");
        menu screen = open(menu.class);
        assertButtonsOpen(screen, R.id.button1, UpdateProfile.class, R.id.button2, ShowExams.class,
                R.id.button3, Syllabus.class, R.id.button4, QuestionPapers.class, R.id.button5, QuestionBank.class,
                R.id.button6, DownloadMenu.class, R.id.button7, Complaint.class, R.id.button8, ContactUs.class,
                R.id.button10, AffiliatedCollage.class, R.id.button11, ImportantLinks.class,
                R.id.button12, Notifications.class, R.id.button13, News.class, R.id.button14, MissionPage.class,
                R.id.button15, VisionPage.class);
        assertLogoutClearsTheLogin(screen);
    }

    @Test
    public void guestMenuButtonsOpenTheirScreens() {
        storeLogin("guest");
        GuestMenu screen = open(GuestMenu.class);
        assertButtonsOpen(screen, R.id.button3, Syllabus.class, R.id.button4, QuestionPapers.class,
                R.id.button5, QuestionBank.class, R.id.button6, DownloadMenu.class, R.id.button7, Complaint.class,
                R.id.button8, ContactUs.class, R.id.button10, AffiliatedCollage.class,
                R.id.button11, ImportantLinks.class, R.id.button12, News.class, R.id.button14, MissionPage.class,
                R.id.button15, VisionPage.class);
        assertLogoutClearsTheLogin(screen);
    }

    @Test
    public void adminMenuButtonsOpenTheirScreens() {
        storeLogin("GACN", "FullName", "Someone");
        AdminMenu screen = open(AdminMenu.class);
        // The admin menu's header shows the stored FullName value.
        assertEquals("Someone", ((TextView) screen.findViewById(R.id.fullname)).getText().toString());
        assertButtonsOpen(screen, R.id.button16, CollageStudents.class, R.id.button2, ShowExams.class,
                R.id.button17, ShowExamAdmin.class, R.id.button12, Notifications.class, R.id.button13, News.class,
                R.id.button14, MissionPage.class, R.id.button15, VisionPage.class, R.id.button8, ContactUs.class);
        assertLogoutClearsTheLogin(screen);
    }

    @Test
    public void storedLoginOpensTheMenuOfItsRole() {
        // Parallel arrays: index 0 pairs the admin number with AdminMenu, 1 the guest with
        // GuestMenu, 2 a student number with menu.
        String[] numbers = {"GACN", "guest", "AU21001"};
        Class<?>[] menus = {AdminMenu.class, GuestMenu.class, menu.class};
        for (int i = 0; i < numbers.length; i++) {
            storeLogin(numbers[i]);
            Login login = open(Login.class);
            assertEquals(menus[i].getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            // Login must redirect during creation and finish itself, with no field filled in.
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void missionPageHomeOpensTheMenuOfTheStoredRole() {
        String[] numbers = {"GACN", "guest", "AU21001"};
        Class<?>[] menus = {AdminMenu.class, GuestMenu.class, menu.class};
        for (int i = 0; i < numbers.length; i++) {
            storeLogin(numbers[i]);
            MissionPage page = open(MissionPage.class);
            // A PopupMenu provides an empty Menu that onCreateOptionsMenu fills, so the home item
            // can be looked up and selected directly.
            Menu bar = new PopupMenu(page, null).getMenu();
            page.onCreateOptionsMenu(bar);
            assertTrue(page.onOptionsItemSelected(bar.findItem(R.id.home)));
            assertEquals(menus[i].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pagesShowTheirTitles() {
        // Alternating screen classes and the titles they must show.
        Object[] pages = {ContactUs.class, "Contact Us", Complaint.class, "Complaint", MissionPage.class, "Mission",
                VisionPage.class, "Vision", AffiliatedCollage.class, "Affiliated Colleges",
                ImportantLinks.class, "Important Links", Syllabus.class, "Syllabus",
                QuestionPapers.class, "Question Papers", QuestionBank.class, "Question Bank",
                DownloadMenu.class, "Downloads"};
        for (int i = 0; i < pages.length; i += 2) {
            Activity page = open((Class<? extends Activity>) pages[i]);
            ViewGroup content = page.findViewById(android.R.id.content);
            // The title is read as the first child of the first child of the content frame, so
            // this relies on each layout starting with its title text view inside a top-level
            // group.
            assertEquals(pages[i + 1], ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
        }
    }
}
