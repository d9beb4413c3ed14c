package azan.prayer.times.palestine.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationServices extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
