/*
 * Dialog that waits its turn in a shared DialogQueue service instead of showing at once. show()
 * enqueues it, and it is displayed straight away only when it is the only queued entry. showDialog
 * performs the actual display on the parent fragment. When this dialog's view is destroyed, the
 * queue is told to dismiss its current item.
 */
package cn.cyvorio.reader.base.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cyvorio.reader.dialog.DialogItem;
import cn.cyvorio.reader.dialog.DialogQueue;
import cn.cyvorio.reader.widgets.BaseDialog;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.transition.BaseUIFragment;

public abstract class QueueDialog extends BaseDialog implements DialogItem {
    @SystemService("service_dialogQueue")
    DialogQueue mDialogQueueService;

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        // Relies on mDialogQueueService having been set, either by injection or by addToQueue.
        mDialogQueueService.dismissCurrent();
    }

    @Override
    public void show(BaseUIFragment targetParent) {
        // targetParent is not used; showDialog takes the parent from getParent() instead.
        addToQueue();
    }

    @Override
    public void showDialog() {
        if (getParent() != null && getParent() instanceof BaseUIFragment) {
            // Falls back to show(null) when there is no BaseUIFragment parent.
            super.show((BaseUIFragment) getParent());
        } else {
            super.show(null);
        }
    }

    private void addToQueue() {
        if (mDialogQueueService == null) {
            mDialogQueueService = (DialogQueue) getSystemService("service_dialogQueue");
        }

        mDialogQueueService.enqueue(this);
        // A size of 1 right after enqueue means nothing else was waiting, so this dialog shows
        // now; otherwise it stays queued.
        if (mDialogQueueService.size() == 1) {
            showDialog();
        }
    }
}
