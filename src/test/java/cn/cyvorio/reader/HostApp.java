package cn.cyvorio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.solsabex.framework.service.player.PlayerRemoteService;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric hosts it: Android would start the player service in its own process when
 * the app binds it; Robolectric binds a service only when told which one, so this tells it
 * before the app starts, then starts the app unchanged. The reader server stand-in is started and
 * set as the app's server before the app's first start, which reads that setting once.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        try {
            AppTestSupport.server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PlayerRemoteService player = Robolectric.setupService(PlayerRemoteService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PlayerRemoteService.class),
                player.onBind(new Intent(this, PlayerRemoteService.class)));
        super.onCreate();
    }
}
