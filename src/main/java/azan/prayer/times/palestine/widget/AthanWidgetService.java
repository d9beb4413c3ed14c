package azan.prayer.times.palestine.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AthanWidgetService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
