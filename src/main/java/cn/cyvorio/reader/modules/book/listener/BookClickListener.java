package cn.cyvorio.reader.modules.book.listener;

/**
 * 书籍点击事件的 Listener
 */

public interface BookClickListener {

    /** 点击书籍 */
    void onBookClick(String bookId);

}
