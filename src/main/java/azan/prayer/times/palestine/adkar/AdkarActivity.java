package azan.prayer.times.palestine.adkar;

import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

public class AdkarActivity extends ActivityLocale {
}
