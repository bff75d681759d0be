/*
 * Signs in against the Host server and reads the task list on MainActivity as "title / owner"
 * strings, which rows builds from the adapter's own row views. Choosing a status with Host.select
 * must swap in that status's tasks. An account with no tasks in the chosen status must show the
 * empty view. A list longer than one page must fetch the rest when scrolled to its footer. The
 * paging test creates tasks over HTTP with a separate session before signing in, so the first page
 * is already full.
 */
package by.valbero.tasks;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import by.valbero.tasks.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's tasks by status, paged, with the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTasksTest {
    private static final String IVAN = "+375291111111";
    @Rule
    public final Host host = new Host();
    private MainActivity main;

    @Test
    public void listsTasksOfTheChosenStatus() {
        main = Host.signIn(IVAN, "1111");
        assertEquals(Arrays.asList("Подготовить отчёт за квартал / Иван Петров",
                "Оплатить аренду офиса / Иван Петров"), rows());
        Host.select(main, R.id.task_done);
        Host.waitFor("done tasks", () -> rows().equals(Arrays.asList("Провести планёрку / Иван Петров")));
        Host.select(main, R.id.task_closed);
        Host.waitFor("closed tasks", () -> rows().equals(Arrays.asList("Заказать визитки / Иван Петров")));
    }

    @Test
    public void emptyViewShowsWhenThereAreNoTasks() {
        main = Host.signIn("+375294444444", "4444");
        final View empty = main.findViewById(R.id.empty_view);
        // This account has one task in the default status, so the empty view stays hidden until
        // the closed status is chosen.
        assertEquals(1, rows().size());
        assertEquals(View.GONE, empty.getVisibility());
        Host.select(main, R.id.task_closed);
        Host.waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void nextPageLoadsAtTheFooter() throws Exception {
        String session = Host.session(IVAN, "1111");
        // The 55 new tasks plus the account's 2 existing ones make 57, more than the 50 the first
        // page shows.
        for (int i = 1; i <= 55; i++) {
            String answer = Host.http("POST", "tasks", session, "{\"title\":\"Задача " + i + "\"}");
            // The answer string starts with the HTTP status, so "201" means each task was created.
            assertTrue(answer, answer.startsWith("201"));
        }
        main = Host.signIn(IVAN, "1111");
        assertEquals(50, rows().size());
        ListView list = list();
        list.smoothScrollToPosition(list.getCount() - 1);
        Host.waitFor("next page", () -> {
            // Each poll moves the main looper on by 50 ms, so the smooth scroll can reach the
            // footer and set off the next-page load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows().size() == 57;
        });
        // Newest first: the last task created heads the list, and the older existing task ends it
        // at index 56.
        assertEquals("Задача 55 / Иван Петров", rows().get(0));
        assertEquals("Оплатить аренду офиса / Иван Петров", rows().get(56));
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.my_tasks_list);
    }

    /**
     * The task rows as TaskAdapter draws them: title / owner.
     */
    private List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        // Footer views are left out so only task rows are read; getView with a null convertView
        // inflates a fresh row each time.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item_task_title)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.item_task_owner)).getText());
        }
        return rows;
    }
}
