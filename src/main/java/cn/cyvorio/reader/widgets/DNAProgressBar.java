package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The heart bar of the daily tasks: a pink fill on a pale track.
 */
public class DNAProgressBar extends RoundCornerProgressBar {

    public DNAProgressBar(Context context) {
        this(context, null);
    }

    public DNAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after super(), so these replace the base class's values for this bar.
        mTrackColor = 0xFFFCE4EA;
        mProgressColor = 0xFFFF5C8A;
    }
}
