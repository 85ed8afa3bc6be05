/*
 * Drives the home-screen widget as a launcher would. Robolectric's widget manager applies the
 * provider's layout, and a click on the new-note button must start the editor for insertion. The
 * rows are built by taking a factory from NotePadWidgetService and applying each RemoteViews
 * inside the widget's list. A click on the matching row must open that note. Inserting a further
 * note must replace the widget's view and, after onDataSetChanged, grow the factory's count.
 */
package cn.dradaria.notepad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import cn.dradaria.notepad.AppStart;
import cn.dradaria.notepad.LauncherTest;
import cn.dradaria.notepad.NotePadEditorActivity;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.utils.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/** The home-screen widget: new-note button, the note rows and their clicks, refresh on change. */
@RunWith(RobolectricTestRunner.class)
public class NotePadWidgetProviderTest {

    @Test
    public void widgetListsNotesAndOpensThem() throws Exception {
        Application app = AppStart.startProcess();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cta_warning_agree", true).commit();
        NotesData notesData = new NotesData(app);
        int first = insert(notesData, "Shopping list");
        insert(notesData, "Holiday plans");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Every update then yields a new View object, which the identity check after the third
        // insert relies on.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = widgets.createWidget(NotePadWidgetProvider.class, R.layout.notepad_widget);
        View widget = widgets.getViewFor(widgetId);

        // The new-note button must start the editor with ACTION_INSERT.
        widget.findViewById(R.id.notepad_widget_new).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotePadEditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_INSERT, started.getAction());

        // The launcher's part: rows from the widget's RemoteViewsService, shown in the list.
        Intent serviceIntent = new Intent(app, NotePadWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The service is built with the widget id extra and asked for its factory directly, since
        // no launcher binds it here.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(NotePadWidgetService.class,
                serviceIntent).create().get().onGetViewFactory(serviceIntent);
        ListView list = widget.findViewById(R.id.notepad_widget_list);
        List<View> rows = rows(factory, list);
        assertEquals(4, rows.size()); // the two help notes and the two new ones
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.addAll(AppStart.visibleTexts(row));
        }
        assertTrue(texts.toString(), texts.contains("Shopping list") && texts.contains("Holiday plans"));

        // Rows are not assumed to come in any order, so the Shopping list row is found by its
        // visible text. The earlier assertion guarantees the loop stops inside the list.
        int index = 0;
        while (!AppStart.visibleTexts(rows.get(index)).contains("Shopping list")) {
            index++;
        }
        // The click reaches an activity only because the row sits in the list with the widget's
        // click template. It must yield ACTION_VIEW on the URI of the first note's id.
        rows.get(index).findViewById(R.id.widget_list_item).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(String.valueOf(first), opened.getData().getLastPathSegment());

        // A change refreshes the widget, and the list then reloads.
        insert(notesData, "Third note");
        View before = widgets.getViewFor(widgetId);
        // The insert leads to a widget update only once the looper is idled.
        AppStart.idle();
        assertTrue(widgets.getViewFor(widgetId) != before);
        factory.onDataSetChanged();
        // Four earlier rows plus the third note make 5, counted only after the factory reloads.
        assertEquals(5, factory.getCount());
    }

    /** What the launcher's RemoteViewsAdapter does: each factory row applied inside the list. */
    private static List<View> rows(RemoteViewsService.RemoteViewsFactory factory, ListView list) {
        // The factory is created once and each row applied in the list's own context. The adapter
        // hands back those same View objects, so the views the test clicks are the ones in the
        // list. Measuring and laying out at 720×1280 gives them a size and position within the
        // list.
        factory.onCreate();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Marks each row as a collection child, as a launcher's adapter does, so the row's
            // click fill-in intent is combined with the list's template.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(list.getContext(), list));
        }
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every position always keeps its own prepared row.
                return rows.get(position);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return rows;
    }

    private static int insert(NotesData notesData, String text) throws Exception {
        NotesData.NOTES_DATA note = LauncherTest.textNote(text);
        note.labelId = NotesData.NOTEPAD_UNCLASSIFIED;
        return Integer.parseInt(notesData.insertNoteData(note)[0]);
    }
}
