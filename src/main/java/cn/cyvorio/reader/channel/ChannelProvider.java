package cn.cyvorio.reader.channel;

import android.content.Context;

/**
 * Tells which distribution channel this install came from; empty when unknown.
 */
public interface ChannelProvider {
    String getChannel(Context context);
}
