package azan.prayer.times.palestine.ui.settings.activities;

public class MainSettingActivity extends ActivityLocale {
}
