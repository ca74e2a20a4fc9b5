package cn.cyvorio.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import cn.cyvorio.reader.base.lyric.LyricController;

import com.solsabex.coretext.builder.ElementBuilder;
import com.solsabex.coretext.utils.TextMeasurer;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.image.ImageEngine;
import com.solsabex.framework.service.player.PlayerRemoteService;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.miniplugin.PluginManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as Robolectric hosts it. Each test is a fresh start of the app, as a new process would
 * be: Robolectric keeps the app's classes loaded between tests, so the singletons that hold the
 * last test's Context are dropped first. The reader server stand-in is started and set as the
 * app's server before the app's first start, which reads that setting once. Android would start
 * the player service when the app binds it; Robolectric binds a service only when told which
 * one, so this tells it. Then the app starts unchanged.
 */
public class HostApp extends App {

    /**
     * Each class must keep its instance in a static field whose type is the class itself; other
     * static fields are left alone.
     */
    private static final Class<?>[] SINGLETONS = {
        PrefsHelper.class, DownloadManager.class, ImageLoader.class, ImageEngine.class,
        LyricController.class, PluginManager.class, ElementBuilder.class, TextMeasurer.class,
    };

    @Override
    public void onCreate() {
        try {
            // Must run before super.onCreate, because the app reads the server setting only once,
            // during its first start.
            AppTestSupport.server();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Registered before super.onCreate so the app's bind during start resolves to this
        // service.
        PlayerRemoteService player = Robolectric.setupService(PlayerRemoteService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, PlayerRemoteService.class),
                player.onBind(new Intent(this, PlayerRemoteService.class)));
        super.onCreate();
    }

    /** Runs once this app is the context the singletons fetch, so none comes back with the last one. */
    @Override
    public void onMainProcessCreate() {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields declared with exactly this type are cleared; a field typed as an
                // interface or a subclass is kept.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        // The field must be non-final; a static final field throws
                        // IllegalAccessException here.
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Cleared before super, so singletons fetched during main-process start are built against
        // this app.
        super.onMainProcessCreate();
    }
}
