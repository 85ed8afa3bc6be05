/*
 * Answers each factory request from the widget host with a new NotePadRemoteViewsFactory built on
 * the application context.
 */
package cn.dradaria.notepad.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NotePadWidgetService extends RemoteViewsService {
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
                           
           return new NotePadRemoteViewsFactory(getApplicationContext(), intent);
        }

}
