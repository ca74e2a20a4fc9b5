/*
 * Called on the main thread after a refreshed config is stored.
 */
package cn.cyvorio.reader.config;

public interface ConfigListener {

    void onConfigChanged();

}
