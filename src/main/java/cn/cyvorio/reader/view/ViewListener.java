package cn.cyvorio.reader.view;

/**
 * Listener of a page view, stored in a ViewListenerHolder.
 */
public interface ViewListener {

    /**
     * The page (the game) has finished loading.
     */
    void onLoadFinish();
}
