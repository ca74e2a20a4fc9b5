package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The level and task bar: an orange fill on a pale track.
 */
public class ColorProgressBar extends RoundCornerProgressBar {

    public ColorProgressBar(Context context) {
        this(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after super(), so these replace the base class's values for this bar.
        mTrackColor = 0xFFFFEFD2;
        mProgressColor = 0xFFFF9A1A;
    }
}
