/*
 * Checks the response cache that the app keeps in its content provider, and how CommonHttpResponse
 * sorts status codes. After sign-in, the cache row for the first page of active tasks must hold a
 * non-empty ETag and the page body. Switching statuses must show the same titles both while the
 * server answers and after host.stopServer. statusRules builds a response for each of ten codes
 * and checks three predicates against the expected code ranges.
 */
package by.valbero.tasks;

import android.database.Cursor;
import android.widget.ListView;

import by.valbero.tasks.models.Task;
import by.valbero.tasks.provider.AppContract;
import by.valbero.tasks.rest.CommonHttpResponse;
import by.valbero.tasks.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cached answers with their ETag, reused on 304 and when the server is down; and the
 * status rules every request goes by.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private static final List<String> ACTIVE = Arrays.asList("Подготовить отчёт за квартал", "Оплатить аренду офиса");
    private static final List<String> DONE = Arrays.asList("Провести планёрку");
    @Rule
    public final Host host = new Host();

    @Test
    public void cachedListsShowOnNotModifiedAndWithServerStopped() {
        MainActivity main = Host.signIn("+375291111111", "1111");
        // The cache key is the request path with its query, so it must match the page, size and
        // status that the list asks for.
        Cursor row = main.getContentResolver().query(AppContract.PersistentCacheContract
                .buildCacheUri("tasks?page=0&size=50&status=ACTIVE"), null, null, null, null);
        assertTrue(row.moveToFirst());
        // The stored ETag must be non-empty, and the stored body must hold the first active title.
        assertFalse(row.getString(row.getColumnIndex(AppContract.PersistentCacheContract.ETAG)).isEmpty());
        assertTrue(row.getString(row.getColumnIndex(AppContract.PersistentCacheContract.CONTENT)).contains(ACTIVE.get(0)));
        row.close();

        // The first round runs with the server up and the second repeats the same switches after
        // it is stopped, expecting the same titles both times.
        choose(main, R.id.task_done, DONE);
        choose(main, R.id.task_active, ACTIVE);
        host.stopServer();
        choose(main, R.id.task_done, DONE);
        choose(main, R.id.task_active, ACTIVE);
    }

    @Test
    public void statusRules() {
        for (int code : new int[] {200, 201, 304, 401, 403, 404, 500, 501, 502, 503}) {
            CommonHttpResponse response = new CommonHttpResponse(code, "");
            // Only 200, 201 and 304 count as OK, so 304 passes even though its body here is empty.
            assertEquals(code + " ok", code == 200 || code == 201 || code == 304, response.isOK());
            // 401 and 403 are the only codes that call for a new login, through either predicate.
            assertEquals(code + " login", code == 401 || code == 403, response.isUnauthorized() || response.isForbidden());
            // 500 to 502 call for a resend, while 503 does not.
            assertEquals(code + " resend", code >= 500 && code <= 502, response.isNeedToResend());
        }
    }

    /**
     * Chooses a status in the overflow menu and waits until the list shows the expected titles.
     */
    private static void choose(final MainActivity main, int status, final List<String> expected) {
        shadowOf(main).clickMenuItem(status);
        Host.waitFor("list " + expected, () -> expected.equals(titles(main)));
    }

    private static List<String> titles(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.my_tasks_list);
        List<String> titles = new ArrayList<String>();
        // Only Task items are collected, so footer or other non-task entries are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Task) {
                titles.add(((Task) list.getItemAtPosition(i)).getTitle());
            }
        }
        return titles;
    }
}
