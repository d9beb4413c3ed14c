/*
 * Home-screen widget provider whose every update request just starts AthanWidgetService, which
 * redraws all placed widgets.
 */
package azan.prayer.times.palestine.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import azan.prayer.times.palestine.notification.NotificationServices;

/**
 * Home-screen widget of the prayer times; AthanWidgetService fills it.
 */
public class AthanWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // ids is ignored because the service looks up every widget id itself.
        NotificationServices.start(context, AthanWidgetService.class);
    }
}
