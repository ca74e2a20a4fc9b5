/*
 * Keeps dialogs in a linked FIFO whose head stands for the dialog on screen.
 */
package cn.cyvorio.reader.dialog;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueueImpl implements DialogQueue {

    private Queue<DialogItem> queue = new LinkedList<>();

    @Override
    public void dismissCurrent() {
        queue.poll();
        if (queue.size() > 0) {
            DialogItem dialogItem = queue.peek();
            if (dialogItem != null) {
                dialogItem.showDialog();
            }
        }
    }

    @Override
    public boolean enqueue(DialogItem item) {
        // Only appends: enqueue never shows a dialog, so the caller shows the first one itself.
        return queue.offer(item);
    }

    @Override
    public int size() {
        return queue.size();
    }
}
