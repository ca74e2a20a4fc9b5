package cn.cyvorio.reader.modules.playnative.c;

import android.view.View;

/**
 * A question answer view bound to one item of type T, which reports the answer given and whether
 * it is correct.
 */
public interface AnswerView<T> {

  void reset();

  View bindData(T item);

  boolean isEmpty();

  boolean isCorrect();

  String getAnswer();

  void setIndexChangeListener(IndexChangeListener indexChangeListener);

  void setNextClickListener(NextClickListener nextClickListener);

  interface IndexChangeListener {
      /**
       * index and subIndex give the current position (index -1 for the article); nextable tells
       * whether the next button is enabled.
       */
      void onIndexChanged(int index, int subIndex, boolean nextable);
  }

  interface NextClickListener {

  }
}
