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
       * maxPos and pos give the current position; answerChanged tells whether the answer was
       * altered.
       */
      void onIndexChanged(int maxPos, int pos, boolean answerChanged);
  }

  interface NextClickListener {

  }
}
