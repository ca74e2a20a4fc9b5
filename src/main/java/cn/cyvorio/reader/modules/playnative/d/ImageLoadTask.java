/*
 * Background thread that preloads images referenced in question markup. run gathers each
 * question's text plus each right blank's content and choice, and collectUrls and parseImageUrls
 * pull img sources out of #{...}# tokens. Each distinct URL is then loaded through ImageLoader
 * after a one-second pause. stopLoading may be called from another thread; the flag is checked
 * only before each URL, so a URL whose pause has already begun is still loaded.
 */
package cn.cyvorio.reader.modules.playnative.d;

import android.graphics.Bitmap;

import cn.cyvorio.reader.base.model.question.BlankAnswer;
import cn.cyvorio.reader.base.model.question.Question;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoadTask extends Thread {

  private List<Question> questions;

  /**
   * This is volatile so that stopLoading, called from another thread, is seen by the loop. It
   * starts as true, so the loop runs until stopLoading is called.
   */
  private volatile boolean running = true;

  public void stopLoading() {
    running = false;
  }

  @Override
  public void run() {
    super.run();
    // Without questions the thread ends immediately.
    if (null != questions) {
      List<String> list = new ArrayList<>();
      for (int i = 0; i < questions.size(); i++) {
        Question question = questions.get(i);
        // Null strings are skipped here, and parseImageUrls relies on that because it matches
        // directly on its input.
        if (question.question != null) {
          list.add(question.question);
        }
        if (question.rightBlanks != null) {
          for (int k = 0; k < question.rightBlanks.size(); k++) {
            BlankAnswer item = question.rightBlanks.get(k);
            if (item.content != null) {
              list.add(item.content);
            }
            if (item.choice != null) {
              list.add(item.choice);
            }
          }
        }
      }
      Set<String> urls = collectUrls(list);
      Iterator<String> iterator = urls.iterator();
      while (iterator.hasNext() && running) {
        String url = iterator.next();
        try {
          // An interrupt is only logged, and loading continues with this URL.
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        Logger.d("QuestionImageTask", "start load image url: " + url);
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url);
        // The bitmap itself is dropped; only whether it loaded is logged.
        boolean success = bitmap != null;
        Logger.d("QuestionImageTask", "load url: " + url + ", isSuccess: " + success);
      }
    }
  }

  private Set<String> collectUrls(List<String> children) {
    if (null == children) {
      return null;
    }

    // A HashSet removes URLs repeated across questions, so the load order is unspecified.
    Set<String> urls = new HashSet<>();
    for (int i = 0; i < children.size(); i++) {
      String markup = children.get(i);
      urls.addAll(parseImageUrls(markup));
    }
    return urls;
  }

  private List<String> parseImageUrls(String markup) {
    // The non-greedy group stops at the first closing brace and hash, so
    // #{"type":"img","src":"a.png"}# yields "type":"img","src":"a.png", which is then wrapped back
    // in braces.
    Pattern pattern = Pattern.compile("#\\{(.*?)\\}#");
    String replace ;
    Matcher m = pattern.matcher(markup);
    List<String> urls = new ArrayList<>();
    while (m.find()) {
      replace = m.group(1);
      try {
        JSONObject obj = new JSONObject("{" + replace + "}");
        String type = obj.optString("type");
        // Tokens of other types and malformed tokens are skipped; an img token without src adds an
        // empty string, since optString defaults to that.
        if ("img".equals(type)) {
          String src = obj.optString("src");
          urls.add(src);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return urls;
  }

}
