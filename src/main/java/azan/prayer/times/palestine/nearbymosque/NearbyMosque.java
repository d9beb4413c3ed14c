package azan.prayer.times.palestine.nearbymosque;

import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

public class NearbyMosque extends ActivityLocale {
}
