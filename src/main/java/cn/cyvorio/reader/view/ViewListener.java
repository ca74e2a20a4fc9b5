package cn.cyvorio.reader.view;

/**
 * Marker type for listeners stored in a ViewListenerHolder.
 */
public interface ViewListener {

}
