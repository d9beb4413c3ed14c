/*
 * Extends the next-prayer notification service so that each refresh also redraws the widget. After
 * the parent's refresh it builds today's six times into one text and pushes the same views to
 * every AthanWidget.
 */
package azan.prayer.times.palestine.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.notification.NotificationServices;
import azan.prayer.times.palestine.prayers.Heure;
import azan.prayer.times.palestine.prayers.Prayers;

/**
 * The next-prayer service that also puts today's six times and the next prayer into every placed
 * AthanWidget.
 */
public class AthanWidgetService extends NotificationServices {

    @Override
    protected void refresh() {
        // Runs first so the parent's notification work is kept.
        super.refresh();
        Prayers p = new Prayers();
        Heure[] times = {p.Fajr(), p.Shurok(), p.Duhr(), p.Asr(), p.Maghrib(), p.Ichaa()};
        int[] names = {R.string.fajr, R.string.sunrise_n, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.ichaa};
        StringBuilder text = new StringBuilder();
        // Builds one line per prayer, with the name and time separated by two spaces and no
        // trailing newline. append(Object) uses the time's toString.
        for (int i = 0; i < 6; i++)
            text.append(i > 0 ? "\n" : "").append(getString(names[i])).append("  ").append(times[i]);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_athan);
        views.setTextViewText(R.id.widget_next, nextPrayer(this));
        views.setTextViewText(R.id.widget_times, text);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Every placed instance gets identical views, and with none placed the id array is empty.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, AthanWidget.class)), views);
    }
}
