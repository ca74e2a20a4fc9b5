/*
 * One dialog that the queue shows when it reaches the head.
 */
package cn.cyvorio.reader.dialog;

public interface DialogItem {

    /**
     * 显示 Dialog.
     */
    void showDialog();

}
