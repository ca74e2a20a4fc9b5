/*
 * FIFO of dialogs where the head is the one showing, and dismissing it shows the next.
 */
package cn.cyvorio.reader.dialog;

import com.solsabex.framework.service.ServiceCallback;

public interface DialogQueue extends ServiceCallback {

    boolean enqueue(DialogItem item);

    int size();

    void dismissCurrent();

}
