/*
 * Builds and refreshes the note widget on the home screen. Refreshes arrive three ways: the custom
 * broadcast NOTEPAD_ACTION_APPWIDGET_UPDATE, which redraws every placed instance; the system
 * onUpdate; and options changes. Each path goes through updateWidget and buildWidgetRemoteView.
 * That builder wires the "new note" button, binds the list to NotePadWidgetService, asks the host
 * to reload the list data, and sets the click template that row fill-in intents complete.
 */
package cn.dradaria.notepad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import cn.dradaria.notepad.NotePadEditorActivity;
import cn.dradaria.notepad.preset.R;
import cn.dradaria.notepad.provider.NotePadTable;
import cn.dradaria.notepad.utils.CtaPermissionUtils;
import cn.dradaria.notepad.utils.Logs;

import java.util.Arrays;

public class NotePadWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "NotePadWidgetProvider";

    /**
     * Broadcasting this action redraws every instance of this widget without waiting for a system
     * update.
     */
    public static final String NOTEPAD_ACTION_APPWIDGET_UPDATE = "cn.dradaria.notepad.action.APPWIDGET_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logs.i(TAG,"onReceive action={}, intent={}",action, intent);
        if (NOTEPAD_ACTION_APPWIDGET_UPDATE.equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName cn = getComponentName(context);
            int[] appWidgetIds = manager.getAppWidgetIds(cn);
            // When no instance is placed, the broadcast changes nothing.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                Logs.i(TAG,"onReceive appWidgetIds={}", Arrays.toString(appWidgetIds));
                for (int appWidgetId : appWidgetIds) {
                    updateWidget(context, manager, appWidgetId);
                }   
            }    
        }
        // The superclass call comes after the custom handling, so standard widget broadcasts still
        // reach onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        Logs.i(TAG,"onUpdate appWidgetIds={}", Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, manager, appWidgetId);
        }
        // When shouldShowCtaDialog is true, the method returns after the first pass; otherwise
        // each widget is rebuilt a second time.
        if (CtaPermissionUtils.shouldShowCtaDialog(context)) {
            return;
        }
        Logs.i(TAG,"onUpdate appWidgetIds={}", Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, manager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,AppWidgetManager manager,
                                          int appWidgetId,Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context,manager, appWidgetId, newOptions);
        // Rebuilding on an options change (for example a resize) re-binds the list adapter and
        // click intents for that one instance.
        updateWidget(context, manager, appWidgetId);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = buildWidgetRemoteView(context, appWidgetManager, appWidgetId);
        Logs.i(TAG,"updateWidget widgetId={}", appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Using the widget id as the request code keeps each instance's PendingIntents separate, and
     * FLAG_UPDATE_CURRENT refreshes their extras on each rebuild.
     */
    private RemoteViews buildWidgetRemoteView(Context context,AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notepad_widget);
        Intent intentNew = new Intent();
        intentNew.setClass(context, NotePadEditorActivity.class);
        intentNew.setAction(Intent.ACTION_INSERT);
        intentNew.setData(NotePadTable.Notes.CONTENT_URI);
        intentNew.putExtra("notepad_widget_start", true);
        // NEW_TASK is needed to start an activity from a widget's non-activity context, and
        // CLEAR_TASK starts the editor on an emptied task.
        intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingNew = PendingIntent.getActivity(context, widgetId, intentNew,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.notepad_widget_new, pendingNew);
        
        Intent intentView = new Intent();
        intentView.setClass(context, NotePadEditorActivity.class);
        intentView.setAction(Intent.ACTION_VIEW);
        intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This uses the same request code as pendingNew, but the action differs, so the two do not
        // merge into one PendingIntent. It is mutable, since an immutable template drops the
        // rows' fill-in data.
        PendingIntent pendingView = PendingIntent.getActivity(context, widgetId, intentView,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        
        // The service intent carries the widget id as an extra for the factory request.
        Intent intent = new Intent(context, NotePadWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        remoteView.setRemoteAdapter(widgetId, R.id.notepad_widget_list, intent);
        // This makes the host call the factory's onDataSetChanged, so every rebuild also reloads
        // the note list.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.notepad_widget_list);
        // Each row's fill-in intent, with the note URI and label id, is merged into this VIEW
        // template when the row is tapped.
        remoteView.setPendingIntentTemplate(R.id.notepad_widget_list, pendingView);
        return remoteView;
    }
    
    private ComponentName getComponentName(Context context) {
        // Identifies this provider so that every placed instance can be looked up.
        return new ComponentName(context, NotePadWidgetProvider.class);
    }
}
