package tv.renvalio.hhdownloadmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HHDownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
