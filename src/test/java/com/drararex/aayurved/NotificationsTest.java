/*
 * Tests the student menu's pending-notification badge and the notification and news lists: row
 * contents, clearing pending items, link opening, action bar items, a failed reply, and text with
 * HTML entities and breaks. Each list is read after the inherited loadedList wait, and row views
 * are built through the adapter for checking.
 */
package com.drararex.aayurved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NotificationsTest extends ServerTestBase {

    /** Opens the student menu with its action bar, and returns the pending-count view. */
    private static View menuBadge(menu screen) {
        // A PopupMenu provides an empty Menu for onCreateOptionsMenu to fill; the badge is the
        // action view of the myNotifications item.
        Menu bar = new PopupMenu(screen, null).getMenu();
        screen.onCreateOptionsMenu(bar);
        return bar.findItem(R.id.myNotifications).getActionView();
    }

    @Test
    public void studentMenuShowsNamePhotoAndPendingCount() throws Exception {
        storeLogin("AU21001", "FullName", "Asha Patil");
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask started while the menu opens is queued in held instead of running, so
        // the count request cannot finish before the badge view exists.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        menu screen = open(menu.class);
        View badge = menuBadge(screen);
        TextView count = badge.findViewById(R.id.noti_count);
        // the count arrives after the action bar is made
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        // The badge text becomes 3 and turns visible once the released tasks finish on the thread
        // pool.
        waitFor(() -> "3".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);
        assertEquals("Asha Patil", ((TextView) screen.findViewById(R.id.fullname)).getText().toString());
        ImageView photo = screen.findViewById(R.id.imageView);
        waitFor(() -> photo.getDrawable() != null);

        // Tapping the badge opens the Notifications list.
        badge.performClick();
        assertEquals(Notifications.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationsListClearsThePendingOnesAndOpensLinks() throws Exception {
        storeLogin("AU21001", "FullName", "Asha Patil");
        Notifications screen = open(Notifications.class);
        ListView list = loadedList(screen);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2025-11-02", ((TextView) row.findViewById(R.id.NotificationDate)).getText().toString());
        assertEquals("Winter 2025 timetable", ((TextView) row.findViewById(R.id.NotificationTitle)).getText().toString());
        // Opening the list reports this device's instance token to the server as cleared.
        waitFor(() -> server.data.optJSONObject("cleared").has(FirebaseInstanceId.getInstance().getToken()));

        menu again = open(menu.class);
        TextView count = menuBadge(again).findViewById(R.id.noti_count);
        // A fresh menu then hides the badge and holds a notificationCount of 0.
        waitFor(() -> count.getVisibility() == View.GONE);
        assertEquals(0, again.notificationCount);

        // Row 1 carries no link and opens nothing; row 0 opens its link with ACTION_VIEW.
        tap(list, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(list, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://university.example/notices/timetable-winter-2025.pdf", view.getDataString());
    }

    @Test
    public void newsListOpensLinks() throws Exception {
        storeLogin("guest", "FullName", "Guest");
        News screen = open(News.class);
        ListView list = loadedList(screen);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Convocation 2026", ((TextView) row.findViewById(R.id.NotificationTitle)).getText().toString());
        // Two news rows; as with notifications, row 1 opens nothing and row 0 opens its link.
        tap(list, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(list, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://university.example/news/convocation-2026", view.getDataString());
    }

    @Test
    public void actionBarHomeOpensTheRolesMenuAndBackGoesBack() {
        storeLogin("guest", "FullName", "Guest");
        News screen = open(News.class);
        Menu bar = new PopupMenu(screen, null).getMenu();
        screen.onCreateOptionsMenu(bar);
        // home returns true and opens the menu of the stored role, here GuestMenu; navBack
        // finishes the screen.
        assertTrue(screen.onOptionsItemSelected(bar.findItem(R.id.home)));
        assertEquals(GuestMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onOptionsItemSelected(bar.findItem(R.id.navBack));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedReplyClosesTheProgress() throws Exception {
        storeLogin("AU21001", "FullName", "Asha Patil");
        // Both list screens are opened with an empty intent and must dismiss their progress dialog
        // when the reply fails.
        assertProgressClosesOnFailure(new Intent(), Notifications.class, News.class);
    }

    @Test
    public void quotesAndBreaksInTheTextShowAndLinksWithoutSchemeOpenAsWebPages() throws Exception {
        storeLogin("AU21001", "FullName", "Asha Patil");
        // The first notification and the first news item get the same text and a link without a
        // scheme.
        server.data.getJSONArray("notifications").getJSONObject(0)
                .put("NotificationDesc", "Bring the &quot;hall ticket&quot;.<br>Report at 9.")
                .put("NotificationLink", "university.example/notices/timetable.pdf");
        server.data.getJSONArray("news").getJSONObject(0)
                .put("NewsDesc", "Bring the &quot;hall ticket&quot;.<br>Report at 9.")
                .put("NewsLink", "university.example/notices/timetable.pdf");
        for (Activity screen : new Activity[] {open(Notifications.class), open(News.class)}) {
            ListView list = loadedList(screen);
            // &quot; entities become quote marks and <br> becomes a newline in the shown text.
            assertEquals("Bring the \"hall ticket\".\nReport at 9.", rowText(list, 0, R.id.NotificationDesc));
            tap(list, 0);
            assertEquals("http://university.example/notices/timetable.pdf",
                    shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }
}
