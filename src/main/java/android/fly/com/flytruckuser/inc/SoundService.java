/*
 * A started service that plays the default notification sound at most once in its lifetime and
 * stops the sound when the service is destroyed.
 */
package android.fly.com.flytruckuser.inc;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;

/** Plays the notification sound while started with Playing=true; the order list stops it once the orders are loaded. */
public class SoundService extends Service {

    /**
     * Stays set after playback ends, so further Playing starts do nothing until stopService
     * destroys the service.
     */
    private Ringtone ringtone = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("Playing", false) && ringtone == null) {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) ringtone.play();
        }
        // The system does not restart it if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (ringtone != null) ringtone.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only: binding is not supported.
        return null;
    }
}
