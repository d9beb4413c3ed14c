/*
 * Builds a month-long prayer timetable as an HTML string and shows it in a WebView, with the
 * Gregorian month and year in a header text view. onCreate loads the string arrays, the Hijri
 * offset preference and the CSS once, then update picks a column order from the language
 * preference: right to left for Arabic, left to right otherwise. Both builders walk the shared
 * calendar field through every day of its month. onBack and onNext shift that same field by one
 * month before rebuilding, so the month shown is whatever month the field currently holds.
 */
package azan.prayer.times.palestine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import azan.prayer.times.palestine.jislamic.hijri.HijriCalendar;
import azan.prayer.times.palestine.prayers.Prayers;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;
import azan.prayer.times.palestine.utils.Prefs;

import java.util.Calendar;

public class Calendar_prayers extends ActivityLocale {

    /**
     * Shared cursor for the displayed month; each table build moves its day through the month and
     * leaves it on the last day, and the month buttons then shift it from there.
     */
    private Calendar calendar;
    private String hijri_day_month;
    private String hijri_month_name;
    /**
     * Days added in every Hijri conversion, read only in onCreate, so a changed preference takes
     * effect only when the activity is created again.
     */
    private int offset;
    private String[] hijri_months;
    String[] gregorian_months;
    private String[] week_days;
    int offset_month=0;
    HijriCalendar hijriCalendar;
    private Prayers pry;
    private String style;
    private String lang;
    private WebView webView;
    TextView tv_calendar_date;
    int ce_jour_week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.activity_calendar_prayers);
        webView=(WebView)findViewById(R.id.webview_calendar);
        tv_calendar_date = (TextView) findViewById(R.id.tv_calendar_date);
        calendar=Calendar.getInstance();
        offset = Prefs.getPrefIntId(R.string.time_hijri_offset );
        week_days=getResources().getStringArray(R.array.week_days_code);
        hijri_months = getResources().getStringArray(R.array.hijri_months);
        gregorian_months=getResources().getStringArray(R.array.gregorian_months);
        // CSS shared by both builders; rows use the odd and friday classes, and the WebView
        // background set later uses the same brown as the borders.
        style="<head><style> " +
                "table, th, td { " +
                "border:0px solid #A3500c;border-collapse: collapse;text-align: center;}" +
                ".vide{background: #A3500c;}" +
                "th {\t" +
                "background: #5e2d05;\t" +
                "color: #FFF; " +
                "font-weight: bold;}" +
                "tr.even { background: #ffe4cf; }" +
                "tr.odd{ background: #fff0e4; }" +
                "tr.friday{background: #ffe4cf;}</style><head>";

        update();
    }
    public void update(){
        lang=Prefs.getPrefString("perf_lang");
        // Any language value containing "ar" selects the Arabic layout; lang is dereferenced
        // directly, so a null preference would throw here.
        if (lang.contains("ar")) update_ar();else update_fr();
    }

    /**
     * Arabic layout: the same cells as update_fr in mirrored order, Isha first and the day number
     * last, so each row reads right to left.
     */
    public void update_ar(){
        int month=calendar.get(Calendar.MONTH);
        int annee=calendar.get(Calendar.YEAR);
        tv_calendar_date.setText(gregorian_months[month]+" "+annee);

        // Taken before the loop moves the day, from the month the calendar holds now, e.g. 29 for
        // February of a leap year.
        int days_in_month=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder data = new StringBuilder();
        data.append("<html>"+style+"<body><table width='100%' ");
        data.append("<tr><th>"+getResources().getString(R.string.ichaa)+"</th><th>"+getResources().getString(R.string.maghrib)+"</th><th>"+getResources().getString(R.string.asr)+"</th><th>"+getResources().getString(R.string.dhuhr)+"</th><th>"+getResources().getString(R.string.sunrise_n)+"</th><th>"+getResources().getString(R.string.fajr)+"</th><th>"+getResources().getString(R.string.hijri)+"</th><th style='text-align: right;'>"+getResources().getString(R.string.days)+"</th><th ></th></tr>");

        for (int i=1;i<=days_in_month;i++){
        // The day is set before Prayers and HijriCalendar are built, so both receive this row's
        // date; after the last pass the field stays on the month's final day.
        calendar.set(Calendar.DAY_OF_MONTH,i);
        ce_jour_week = calendar.get(Calendar.DAY_OF_WEEK);
        pry=new Prayers(calendar);
        hijriCalendar = new HijriCalendar(calendar, offset);
        hijri_month_name = hijri_months[hijriCalendar.get(Calendar.MONTH)];
        hijri_day_month = String.valueOf(hijriCalendar.get(Calendar.DATE));
        // On the first day of a Hijri month the cell shows the month name instead of 1, marking
        // where the Hijri month changes.
        if (hijriCalendar.get(Calendar.DATE) == 1) {
            hijri_day_month = hijri_month_name;
        }
        // Fridays get their own row class; every other day uses the odd class.
        if (ce_jour_week==Calendar.FRIDAY) data.append("<tr class='friday'>"); else data.append("<tr class='odd'>");
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so week_days needs seven entries starting
        // at Sunday.
        data.append("<td>"+pry.Ichaa()+"</td><td>"+pry.Maghrib()+"</td><td>"+pry.Asr()+"</td><td>"+pry.Duhr()+"</td><td>"+pry.Shurok()+"</td><td>"+pry.Fajr()+"</td><td >"+hijri_day_month+"</td><td style='text-align: right;'>"+week_days[ce_jour_week-1]+"</td><td>"+i+"</td></tr>");
        }
        data.append("</table></body></html>");
        webView.setBackgroundColor(Color.parseColor("#A3500c"));
        // The page is loaded from the built string with no base URL and decoded as UTF-8, which
        // the Arabic names and digits need.
        webView.loadDataWithBaseURL(null, data.toString(),"text/html; charset=utf-8", "UTF-8", null);
        webView.reload();
    }

    /**
     * Left-to-right layout: day number, weekday, Hijri date, then the six times from Fajr to Isha.
     */
    public void update_fr(){
        int month=calendar.get(Calendar.MONTH);
        int annee=calendar.get(Calendar.YEAR);
        tv_calendar_date.setText(gregorian_months[month]+" "+annee);

        int days_in_month=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder data = new StringBuilder();
        data.append("<html>"+style+"<body><table width='100%' ");


        data.append("<tr><th ></th><th style='text-align: left;'>"+getResources().getString(R.string.days)+"</th><th>"+getResources().getString(R.string.hijri)+"</th><th>"+getResources().getString(R.string.fajr)+"</th><th>"+getResources().getString(R.string.sunrise_n)+"</th><th>"+getResources().getString(R.string.dhuhr)+"</th><th>"+getResources().getString(R.string.asr)+"</th><th>"+getResources().getString(R.string.maghrib)+"</th><th>"+getResources().getString(R.string.ichaa)+"</th></tr>");


        for (int i=1;i<=days_in_month;i++){
            calendar.set(Calendar.DAY_OF_MONTH,i);
            ce_jour_week = calendar.get(Calendar.DAY_OF_WEEK);
            pry=new Prayers(calendar);
            hijriCalendar = new HijriCalendar(calendar, offset);
            hijri_month_name = hijri_months[hijriCalendar.get(Calendar.MONTH)];
            hijri_day_month = String.valueOf(hijriCalendar.get(Calendar.DATE));
            if (hijriCalendar.get(Calendar.DATE) == 1) {
                hijri_day_month = hijri_month_name;
            }
            if (ce_jour_week==Calendar.FRIDAY) data.append("<tr class='friday'>"); else data.append("<tr class='odd'>");
            data.append("<td>"+i+"</td><td style='text-align: left;'>"+week_days[ce_jour_week-1]+"</td><td >"+hijri_day_month+"</td><td>"+pry.Fajr()+"</td><td>"+pry.Shurok()+"</td><td>"+pry.Duhr()+"</td><td>"+pry.Asr()+"</td><td>"+pry.Maghrib()+"</td><td>"+pry.Ichaa()+"</td></tr>");
        }
        data.append("</table></body></html>");
        webView.setBackgroundColor(Color.parseColor("#A3500c"));
        webView.loadDataWithBaseURL(null, data.toString(),"text/html; charset=utf-8", "UTF-8", null);
        webView.reload();
    }
    public void onBack(View view){
        // After a build the calendar sits on the last day, and subtracting a month clamps it, e.g.
        // 31 March minus one month gives 28 or 29 February, still the right month; update then
        // recounts the days.
        calendar.add(Calendar.MONTH,-1);
        update();
    }
    public void onNext(View view){
        // Adding a month from the last day clamps the same way: 31 January plus one month gives
        // the last day of February.
        calendar.add(Calendar.MONTH,1);
        update();
    }
}
