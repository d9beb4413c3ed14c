package azan.prayer.times.palestine.coran.reader;

import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

public class MainMushaf extends ActivityLocale {
}
