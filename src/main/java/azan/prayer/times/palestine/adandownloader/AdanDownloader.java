package azan.prayer.times.palestine.adandownloader;

import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

public class AdanDownloader extends ActivityLocale {
}
