package azan.prayer.times.palestine.coran;

import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

public class MainActivityCoran extends ActivityLocale {
}
