package azan.prayer.times.palestine.tasbih;

import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;

public class TasbihActivity extends ActivityLocale {
}
