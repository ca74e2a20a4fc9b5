/*
 * Renders a fill-in-the-blank question whose blank is filled by picking from a list of choices.
 * bindData builds the question text through the page builder with a custom element factory, and it
 * inflates one row per choice into the second child of choiceContainer. Clicking a row runs
 * selectChoice, which writes the choice label into a blank, stores the choice value in answer and
 * re-highlights the rows. getAnswer wraps answer in a one-element JSON array and setAnswer reads
 * that format back, so both must agree on the "choice" key. isCorrect compares answer with the
 * first expected blank.
 */
package cn.cyvorio.reader.modules.playnative.c;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Cell;
import com.solsabex.coretext.render.FloatBlock;
import com.solsabex.coretext.utils.DensityConstants;
import com.cyvorio.base.coretext.FillInBlank;
import com.cyvorio.base.coretext.QuestionTextView;
import cn.cyvorio.reader.modules.playnative.view.PlayNativeTextFactory;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillBlankView extends RelativeLayout implements AnswerView<FillBlankView.BlankData> {

  /**
   * Set by bindData; isCorrect reads its blanks, so bindData must run before it.
   */
  private BlankData currentItem = null;
  /**
   * Created in bindData; selectChoice writes blank text through it by tab id.
   */
  private CYSinglePageView.PageBuilder builder;
  private IndexChangeListener indexListener;
  private PlayNativeTextFactory.EditMode paraContext;
  protected QuestionTextView questionContent;
  private LinearLayout choiceContainer;
  /**
   * Raw choice value of the last picked row, not the JSON form; empty means unanswered.
   */
  private String answer;

  public FillBlankView(Context context, PlayNativeTextFactory.EditMode paraContext) {
    super(context);
    this.paraContext = paraContext;
    initViews();
  }

  private void initViews() {
    inflate(getContext(), R.layout.layout_question_choice_1, this);
    questionContent = findViewById(R.id.question_content);
    choiceContainer = findViewById(R.id.choice_content);
  }

  public CYSinglePageView.PageBuilder getBuilder() {
    return builder;
  }

  @Override
  public void reset() {

  }

  @Override
  public View bindData(BlankData blankData) {
    // Reports position 0,0 with next enabled as soon as new data is bound, before any choice is
    // made.
    if (null != indexListener)
      indexListener.onIndexChanged(0,0,true);
    currentItem = blankData;
    if (null != questionContent) {
      builder = questionContent.getPageBuilder(blankData.text);
      builder.setElementFactory(new PlayNativeTextFactory() {
        @Override
        protected <T extends Block> T createBlock(PageStyle pageStyle, String type, String rawContent) {
          T item;
          // Blank elements become FillInBlank blocks with an adjusted x, para_begin elements go to
          // createItem with the edit mode given to the constructor, and other types fall back to
          // the default factory.
          if ("blank".equals(type)) {
            item = (T) new FillInBlank(pageStyle, rawContent) {


              @Override
              public void setX(int x) {
                // 独占一行的空在起始位置时居中显示
                if (getAlignStyle() == FloatBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                  // With a text width of 300 and a blank width of 100, x becomes (300 - 100) / 2 =
                  // 100.
                  x = (getTextEnv().getWidth() - getWidth()) / 2;
                }

                super.setX(x);
              }
            };
          } else if ("para_begin".equals(type)) {
            item = (T) createItem(paraContext, pageStyle, rawContent);
          } else {
            item = super.createBlock(pageStyle, type, rawContent);
          }
          return item;
        }
      }).setMaxHeight(16843097 - DensityConstants.ONE_DP * 40).setEditable(true).onBuild();
    }
    // 选项列表放在choiceContainer的第二个子View中，与setAnswer读取的位置一致
    LinearLayout rows = (LinearLayout) choiceContainer.getChildAt(1);
    // Cleared first so rebinding does not append rows after the previous item's choices.
    rows.removeAllViews();
    // A null choices list yields no rows.
    for (int i = 0; blankData.choices != null && i < blankData.choices.size(); i++) {
      final BlankItem item = blankData.choices.get(i);
      View row = inflate(getContext(), R.layout.layout_question_choice_item, null);
      // The tag holds the choice value that setAnswer matches later; the label is what is
      // displayed and what goes into the blank.
      row.findViewById(R.id.question_choice_item).setTag(item.choice);
      row.<TextView>findViewById(R.id.choice).setText(item.label);
      row.findViewById(R.id.question_choice_item).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          selectChoice(item);
        }
      });
      rows.addView(row);
    }
    return this;
  }

  /**
   * 选中一个选项：填入获得焦点的空（没有焦点时填第一个空），记为答案并更新选项的选中状态
   */
  private void selectChoice(BlankItem item) {
    answer = item.choice;
    List<Cell> cells = questionContent.getEditableList();
    // Defaults to the first editable cell; the loop replaces it with a focused cell, and the last
    // one wins if several report focus.
    Cell target = cells != null && !cells.isEmpty() ? cells.get(0) : null;
    for (int i = 0; cells != null && i < cells.size(); i++) {
      if (cells.get(i).hasFocus()) {
        target = cells.get(i);
      }
    }
    // With no editable cells, only the stored answer and the row highlighting change.
    if (target != null) {
      builder.setElementText(target.getTabId(), item.label);
      questionContent.invalidate();
    }
    LinearLayout rows = (LinearLayout) choiceContainer.getChildAt(1);
    // Every row is reset to unselected dark gray first, because setAnswer only marks the match and
    // never clears the others.
    for (int i = 0; i < rows.getChildCount(); i++) {
      View choiceItem = rows.getChildAt(i).findViewById(R.id.question_choice_item);
      choiceItem.setSelected(false);
      choiceItem.<TextView>findViewById(R.id.choice).setTextColor(Color.DKGRAY);
    }
    // Round-trips through the JSON form so that the same matching code runs here and when a saved
    // answer is restored.
    setAnswer(getAnswer());
    if (null != indexListener)
      indexListener.onIndexChanged(0, 0, true);
  }

  @Override
  public boolean isEmpty() {
    // Only answer is checked; a choice picked from the list sets it.
    return TextUtils.isEmpty(answer);
  }

  @Override
  public boolean isCorrect() {
    List<BlankItem> blanks = currentItem.blanks;
    // Only the first expected blank is compared against the stored choice value; with no blanks
    // the answer counts as wrong.
    if (null != blanks && !blanks.isEmpty()) {
      return blanks.get(0).choice.equals(answer);
    }
    return false;
  }

  @Override
  public String getAnswer() {
    // Unanswered yields an empty string rather than an empty JSON array.
    if (TextUtils.isEmpty(answer)) {
      return "";
    }
    JSONArray array;
    String str = "";
    try {
      array = new JSONArray();
      JSONObject jsonObject = new JSONObject();
      // The blank id is always "1"; for the answer "B" the result is
      // [{"blank_id":"1","choice":"B"}].
      jsonObject.put("blank_id", "1");
      jsonObject.put("choice", answer);
      array.put(jsonObject);
      str = array.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return str;
  }

  public void setAnswer(String answer) {
    // Empty input leaves all rows as they are.
    if (TextUtils.isEmpty(answer)) {
      return;
    }
    String choice = "";
    try {
      JSONArray array = new JSONArray(answer);
      // If the array holds several objects, the last choice wins; a parse failure is logged and
      // leaves choice as the empty string.
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = (JSONObject) array.opt(i);
        choice = object.getString("choice");
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    LinearLayout linearLayout = (LinearLayout) choiceContainer.getChildAt(1);
    int count = linearLayout.getChildCount();
    for (int i = 0; i < count; i++) {
      View view = linearLayout.getChildAt(i);
      LinearLayout choiceItem = view.findViewById(R.id.question_choice_item);
      String tag = (String) choiceItem.getTag();
      // TextUtils.equals also handles a null tag without throwing.
      if (TextUtils.equals(choice, tag)) {
        choiceItem.<TextView>findViewById(R.id.choice).setTextColor(Color.WHITE);
        choiceItem.setSelected(true);
      }

    }
  }

  @Override
  public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
    this.indexListener = indexChangeListener;
  }

  @Override
  public void setNextClickListener(NextClickListener nextClickListener) {

  }

  /**
   * Input for bindData: text is the question markup, blanks holds the expected answers and choices
   * holds the rows to show.
   */
  public static class BlankData {
    public String text;
    public List<BlankItem> blanks;
    public List<BlankItem> choices;
  }

  public static class BlankItem implements Serializable {
    public int blankId;
    public String choice;
    public String label;

    @Override
    public boolean equals(Object obj) {
      // Distinct objects are equal only when they share the same positive blankId and the same
      // non-null label; the choice value is ignored.
      if (this != obj) {
        return blankId > 0 && blankId == ((BlankItem) obj).blankId
            && label != null && label.equals(((BlankItem) obj).label);
      }
      return true;
    }
  }
}
