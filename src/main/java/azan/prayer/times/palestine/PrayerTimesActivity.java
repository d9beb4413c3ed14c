/*
 * Shows today's prayer times, the coming Friday's noon prayer time, the saved city and country,
 * and today's Gregorian and Hijri dates, and opens an adhan settings dialog for each prayer.
 * onCreate only binds the header views and loads the font; all content is filled in onResume, so
 * it is recomputed each time the screen returns to the foreground. Prayer rows are drawn by
 * setTimePrayer through setAthanItem, which pairs each time with an icon chosen from that prayer's
 * enabled flag and alert type in preferences. The header is filled only when a saved location
 * exists.
 */
package azan.prayer.times.palestine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import azan.prayer.times.palestine.jislamic.hijri.HijriCalendar;
import azan.prayer.times.palestine.prayers.Heure;
import azan.prayer.times.palestine.prayers.Prayers;
import azan.prayer.times.palestine.ui.dialogs.ActivateAdhanDialog;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;
import azan.prayer.times.palestine.utils.MyLocation;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.arabic.ArabicUtilities;

import java.util.Calendar;
import java.util.Locale;

public class PrayerTimesActivity extends ActivityLocale {

    private TextView tv_city;
    private TextView tv_country;
    private Typeface face;
    private MyLocation location;
    private TextView tv_date;
    private TextView tv_date_hijri;

    /**
     * this on create method
     *
     * @param savedInstanceState this my saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prayer_times);
        // Custom font from the app's assets, applied later to the header views only when the
        // language is Arabic.
        face = Typeface.createFromAsset(getAssets(), "font.ttf");
        tv_city = (TextView) findViewById(R.id.city);
        tv_country = (TextView) findViewById(R.id.country);
        tv_date = (TextView) findViewById(R.id.date);
        tv_date_hijri = (TextView) findViewById(R.id.date_hijri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prayer rows are refreshed before the location check, so they are drawn even when no
        // location is saved; only the city, country and date header is skipped then.
        refresh();
        String lang = Prefs.getPrefString("perf_lang");
        location = Prefs.getPrefLocation();

        if (location == null) {
            return;
        } else {
            // Only the Arabic language gets the asset font; other languages keep the typeface from
            // the layout.
            if(lang.contains("ar")){
                tv_city.setTypeface(face);
                tv_country.setTypeface(face);
                tv_date.setTypeface(face);
                tv_date_hijri.setTypeface(face);
            }
            tv_city.setText(ArabicUtilities.reshapeSentence(location.getCityName()));
            tv_country.setText(ArabicUtilities.reshapeSentence(location.getCountryName()));
            setDate();
        }


    }

    /**
     * this method for set date
     */
    public void setDate() {
        String[] week_days=this.getResources().getStringArray(R.array.week_days);
        String[] hijri_months=this.getResources().getStringArray(R.array.hijri_months);
        String[] gregorian_months=this.getResources().getStringArray(R.array.gregorian_months);
        Calendar ce_cal =Calendar.getInstance();
        int mois=ce_cal.get(ce_cal.MONTH);

        String monthName =gregorian_months[mois];
        // Numbers use a Locale built from the number-locale preference, so the year, day and Hijri
        // fields take that locale's digits, while month and weekday names come from resources.
        String ce_annee=String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d",ce_cal.get(ce_cal.YEAR));

        int hijri_offset_ = Prefs.getPrefIntId(R.string.time_hijri_offset);
        // The same Hijri offset preference as the monthly calendar screen is applied to today's
        // date.
        HijriCalendar hijriCalendar = new HijriCalendar(ce_cal, hijri_offset_) ;

        // DAY_OF_WEEK is 1 (Sunday) to 7 (Saturday), so week_days must hold seven names starting at
        // Sunday.
        String jr_semaine=week_days[ce_cal.get(ce_cal.DAY_OF_WEEK)-1];

        String str_reslt =String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d",ce_cal.get(ce_cal.DAY_OF_MONTH));

        String h_annee=String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%d",hijriCalendar.get(Calendar.YEAR));

        // Indexed directly by the month value HijriCalendar returns, in the same way as the
        // monthly calendar.
        String mois_hijri=hijri_months[hijriCalendar.get(Calendar.MONTH)];

        // The Hijri day is zero-padded, so day 5 shows as "05", while the Gregorian day stays
        // unpadded. ce_cal.DAY_OF_MONTH is the static Calendar constant reached through an
        // instance, so it names the same field as Calendar.DAY_OF_MONTH.
        String h_date_reslt =String.format(new Locale(Prefs.getPrefStringId(R.string.local_number_key)), "%02d",hijriCalendar.get(ce_cal.DAY_OF_MONTH));

        // Gregorian line is weekday, day, month name, year; the Hijri line is day, month name,
        // year.
        String date_ce=jr_semaine+" "+str_reslt+" "+monthName+" "+ce_annee;
        String date_hj=h_date_reslt+" "+mois_hijri+" "+ h_annee;


        tv_date.setText(date_ce);
        tv_date_hijri.setText(date_hj);
    }

    /**
     * this method for refresh
     */
    public void refresh() {
        setTimePrayer();
    }

    /**
     * this method for set information adhan perayer
     *
     * @param prayerInfo      this my pray information
     * @param adhanKey        this adhan key
     * @param modeSonnerieKey this key
     * @param idTextViewName  this idtext view name
     * @param idTextViewTime  this text view time
     * @param idImageView     this image view
     */
    public void setAthanItem(Heure prayerInfo, int adhanKey, int modeSonnerieKey, int idTextViewName, int idTextViewTime, int idImageView) {

        // Both preferences are looked up by the resource ids of their keys, so each prayer passes
        // its own pair of keys.
        boolean recap_etat_adhan = Prefs.getPrefBooleanId(adhanKey);
        String recap_pref_type_adhan = Prefs.getPrefStringId(modeSonnerieKey);

        TextView name = (TextView) findViewById(idTextViewName);
        TextView time = (TextView) findViewById(idTextViewTime);
        ImageView icon = (ImageView) findViewById(idImageView);
        // The displayed time is Heure.toString, so its format is decided in Heure.
        time.setText(prayerInfo.toString());

        // Type "v" shows the vibrate icon, "a" the sound icon and "av" sound plus vibrate; an
        // enabled prayer with any other type keeps the icon the view already has, and a disabled
        // prayer shows the mute icon.
        if (recap_etat_adhan) {
            if (recap_pref_type_adhan.equals("v"))
                icon.setImageResource(R.drawable.vibrate_mute_ic_white);

            if (recap_pref_type_adhan.equals("a"))
                icon.setImageResource(R.drawable.sount_ic_white);

            if (recap_pref_type_adhan.equals("av"))
                icon.setImageResource(R.drawable.sound_vibrate_ic_white);
        } else
            icon.setImageResource(R.drawable.muet_ic_white);
    }

    /**
     * this method for set times
     */
    public void setTimePrayer() {


        // Built with 0 as the second argument for today's rows; the Friday row below rebuilds it
        // with the count of days until Friday instead.
        Prayers prayers = new Prayers(false, 0);

        setAthanItem(prayers.Fajr(), R.string.activate_adhan_fajr_key, R.string.activate_type_adhan_fajr_key, R.id.fajr_name, R.id.fajr_time, R.id.iv_fajr);
        // Sunrise gets only its time text, with no adhan icon or preference keys, because it does
        // not go through setAthanItem.
        TextView timeSunRise = (TextView) findViewById(R.id.shoroq_time);
        timeSunRise.setText(prayers.Shurok().toString());
        setAthanItem(prayers.Duhr(), R.string.activate_adhan_dohr_key, R.string.activate_type_adhan_dohr_key, R.id.duhr_name, R.id.duhr_time, R.id.iv_duhr);
        setAthanItem(prayers.Asr(), R.string.activate_adhan_asr_key, R.string.activate_type_adhan_asr_key, R.id.asr_name, R.id.asr_time, R.id.iv_asr);
        setAthanItem(prayers.Maghrib(), R.string.activate_adhan_maghrib_key, R.string.activate_type_adhan_maghrib_key, R.id.maghrib_name, R.id.maghrib_time, R.id.iv_maghrib);
        setAthanItem(prayers.Ichaa(), R.string.activate_adhan_ishaa_key, R.string.activate_type_adhan_ishaa_key, R.id.ichaa_name, R.id.ichaa_time, R.id.iv_ichaa);


        int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Days from today to Friday: Wednesday (4) gives 6 - 4 = 2, and Friday itself gives 0, so
        // on a Friday the row shows today's time.
        int dif = Calendar.FRIDAY - day_of_week;

        // Only Saturday (7) goes negative; a week later, 6 + 7 - 7 gives 6, the following Friday.
        if (dif < 0) {
            dif = Calendar.FRIDAY + 7 - day_of_week;
        }

        prayers = new Prayers(false, dif);
        // The Friday row shows the Duhr time of that day but uses the separate Jumu'a preference
        // keys for its icon.
        setAthanItem(prayers.Duhr(), R.string.activate_adhan_jumoua_key, R.string.activate_type_adhan_jumoua_key, R.id.jumoua_name, R.id.jumoua_time, R.id.iv_jumoua);


    }

    /**
     * this method for process on pressing on image within fajr
     *
     * @param view this view
     */
    public void onFajr(View view) {
        // Each handler passes its prayer's dialog title and six preference keys (enabled flag,
        // alert type, volume, sound position, path and source) to ActivateAdhanDialog; the
        // instance is not kept here. The View parameter matches the signature Android uses for
        // layout onClick handlers.
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_fajr,
                R.string.activate_adhan_fajr_key,
                R.string.activate_type_adhan_fajr_key,
                R.string.activate_volume_adhan_fajr_key,
                R.string.athan_sound_position_key_fajr,
                R.string.athan_sound_path_key_fajr,
                R.string.athan_sound_source_key_fajr);
    }

    /**
     * this method for process on pressing on image within dohr
     *
     * @param view this view
     */
    public void onDuhr(View view) {
        // The enabled and type keys here must be the same ones setTimePrayer reads for the Duhr
        // row, or its icon will not reflect what the dialog changes.
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_dohr,
                R.string.activate_adhan_dohr_key,
                R.string.activate_type_adhan_dohr_key,
                R.string.activate_volume_adhan_dohr_key,
                R.string.athan_sound_position_key_dohr,
                R.string.athan_sound_path_key_dohr,
                R.string.athan_sound_source_key_dohr);
    }

    /**
     * this method for process on pressing on image within asr
     *
     * @param view this view
     */
    public void onAsr(View view) {
        // Sound keys for Asr, Maghrib and Isha use capitalised suffixes, unlike the lowercase fajr
        // and dohr keys, and must match the names those settings are stored under.
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_asr,
                R.string.activate_adhan_asr_key,
                R.string.activate_type_adhan_asr_key,
                R.string.activate_volume_adhan_asr_key,
                R.string.athan_sound_position_key_Asr,
                R.string.athan_sound_path_key_Asr,
                R.string.athan_sound_source_key_Asr);
    }

    /**
     * this method for process on pressing on image within mogharib
     *
     * @param view this view
     */
    public void onMaghrib(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_maghrib,
                R.string.activate_adhan_maghrib_key,
                R.string.activate_type_adhan_maghrib_key,
                R.string.activate_volume_adhan_maghrib_key,
                R.string.athan_sound_position_key_Maghrib,
                R.string.athan_sound_path_key_Maghrib,
                R.string.athan_sound_source_key_Maghrib);
    }

    /**
     * this method for process on pressing on image within ichaa
     *
     * @param view this view
     */
    public void onIchaa(View view) {
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_ichaa,
                R.string.activate_adhan_ishaa_key,
                R.string.activate_type_adhan_ishaa_key,
                R.string.activate_volume_adhan_ishaa_key,
                R.string.athan_sound_position_key_Isha,
                R.string.athan_sound_path_key_Isha,
                R.string.athan_sound_source_key_Isha);
    }

    /**
     * this method for process on pressing on image within jumoua
     *
     * @param view this view
     */
    public void onJumoua(View view) {
        // Jumu'a has its own keys, separate from Duhr, matching the Friday row drawn in
        // setTimePrayer.
        new ActivateAdhanDialog(this,
                R.string.dialog_title_adhan_jumoua,
                R.string.activate_adhan_jumoua_key,
                R.string.activate_type_adhan_jumoua_key,
                R.string.activate_volume_adhan_jumoua_key,
                R.string.athan_sound_position_key_Jomooa,
                R.string.athan_sound_path_key_Jomooa,
                R.string.athan_sound_source_key_Jomooa);
    }
}
