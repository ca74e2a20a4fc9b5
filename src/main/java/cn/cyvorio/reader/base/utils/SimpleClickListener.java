/*
 * Click listener whose onClick does nothing, so subclasses override only what they need.
 */
package cn.cyvorio.reader.base.utils;

import android.view.View;

public abstract class SimpleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
