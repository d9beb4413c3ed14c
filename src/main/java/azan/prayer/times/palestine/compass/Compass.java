package azan.prayer.times.palestine.compass;

import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

public class Compass extends ActivityLocale {
}
