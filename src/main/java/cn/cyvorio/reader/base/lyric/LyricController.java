/*
 * Holds one process-wide current lyric. loadLyric parses a file, or clears the lyric when the file
 * is null or missing. It stores the result and then posts a task that notifies each listener in
 * the list on the main thread. getLyric and reset read and clear the same stored field.
 */
package cn.cyvorio.reader.base.lyric;

import cn.cyvorio.reader.base.lyric.model.Lyric;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.MainThreadUtils;

import java.io.File;
import java.util.Vector;

/**
 * Lyric 控制器
 */
public class LyricController {
	private static LyricController instance;
	private Vector<LyricListener> listeners;
	private Lyric lyric;

	/**
	 * 获取LyricController实例。
	 * @return LyricController 实例对象。
	 */
	public static LyricController getInstance() {
		if (instance == null) {
			instance = new LyricController();
		}
		return instance;
	}

	/**
	 * 构造函数。
	 */
	private LyricController() {
		listeners = new Vector<LyricListener>();
	}

	/**
	 * 重置数据。
	 */
	public synchronized void reset() {
		lyric = null;
	}
	
	/**
	 * 加载Lyric文件。
	 * @param file Lyric描述文件。
	 */
	public synchronized void loadLyric(File file) {
		// A null or nonexistent file sets the lyric to null, and listeners are still notified,
		// with null.
		if (file != null && file.exists()){
			lyric = new LyricParser().parseFile(file);
		} else {
			lyric = null;
		}
		// The posted task reads the lyric field when it runs, not when it is posted. A reset or
		// load that happens in between changes what listeners receive.
		MainThreadUtils.post(new Runnable() {
			public void run() {
				for (LyricListener l : listeners) {
					try {
						l.onLyricLoaded(lyric);
					} catch (Exception e) {
						Logger.e("LyricController", e);
					}
				}

			}
		});
	}

	/**
	 * 获取Lyric对象。
	 * @return Lyric 对象。
	 */
	public Lyric getLyric() {
		return lyric;
	}


}
