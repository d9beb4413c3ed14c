package azan.prayer.times.palestine.ui.settings.activities;

public class LocationActivity extends ActivityLocale {
}
