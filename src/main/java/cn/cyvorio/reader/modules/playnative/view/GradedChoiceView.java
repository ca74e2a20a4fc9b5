/*
 * Renders one ReadingQuestion as a choice card: bindData fills an optional description and the
 * title, builds one item per option (text options as full-width rows, image options two per row)
 * and starts the question audio. Each item is styled as right or wrong at bind time by comparing
 * its option id with rightAnswer, and it carries its option index as its tag. In editable mode a
 * click selects the item, stores the option id in answer and reports the result through
 * PlayListener; in read-only mode the right option is pre-selected instead. setEditable must be
 * called before bindData, because click listeners and disabled states are decided while the items
 * are built.
 */
package cn.cyvorio.reader.modules.playnative.view;

import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.question.ReadingQuestion;
import cn.cyvorio.reader.modules.playnative.c.AnswerView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.util.BaseHelper;

/**
 * 描述：分级阅读的选择题
 */
public class GradedChoiceView extends FrameLayout implements View.OnClickListener, AnswerView<ReadingQuestion> {

    /**
     * Told the result each time the user picks a different option; tapping the already selected
     * item does not call it again.
     */
    public interface PlayListener{
        public void onAnswerRight();
        public void onAnswerWrong();
    }

    private PlayListener playListener;
    private BaseSceneFragment fragment;
    private ExpandTextView descView;
    private TextView contentView;
    private GridLayout choiceGrid;
    private ViewStub descStub;

    public ReadingQuestion question;
    /**
     * Id of the most recently chosen option; null until the first click, and setAnswer never
     * writes it.
     */
    public String answer;
    private boolean editable = true;

    /**
     * Currently selected item view; its tag, the option index, is compared against a new tap to
     * detect a repeat.
     */
    private View selectedView;

    private int screenWidth, itemWidth, itemSpacing, contentWidth;

    /**
     * Widths are fixed once from the screen width, and two image items plus two spacings fill
     * contentWidth exactly: at 720 px and density 2, itemWidth is (720 - 150) / 2 = 285, the
     * spacing is 25 and contentWidth is 620 = 285 + 25 + 25 + 285.
     */
    public GradedChoiceView(BaseSceneFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        screenWidth = BaseHelper.getScreenWidth(fragment.getActivity());
        itemWidth = (screenWidth - BaseHelper.dpToPxByAppContext(75f)) / 2;
        itemSpacing = BaseHelper.dpToPxByAppContext(12.5f);
        contentWidth = screenWidth - BaseHelper.dpToPxByAppContext(50f);
    }

    protected void initViews() {
        View.inflate(this.getContext(), R.layout.layout_graded_question_choice, this);
        descStub = (ViewStub) findViewById(R.id.question_desc_stub);
        contentView = (TextView) this.findViewById(R.id.question_content);
        choiceGrid = (GridLayout) this.findViewById(R.id.choice_content);
    }

    public CYSinglePageView.PageBuilder getBuilder() {
        return null;
    }

    @Override
    public View bindData(ReadingQuestion readingQuestion) {
        this.question = readingQuestion;
        // Child views are looked up only here, so contentView, choiceGrid and descStub exist only
        // once bindData has run.
        initViews();
        // questionText must be non-null because it is trimmed; a blank description leaves the stub
        // uninflated, and once inflated the stub's view is reused.
        if (!TextUtils.isEmpty(question.questionText.trim())) {
            if(descView == null){
                descView = (ExpandTextView) descStub.inflate();
            }
            descView.setText(question.questionText);
        }
        if(contentView!=null) {
            contentView.setText(question.title);
        }
        // Audio starts only when the question has options; a null option list skips both the audio
        // and the grid.
        if (question.options != null) {
            fragment.getUIFragmentHelper().playAudio(question.audioUrl);
            if(choiceGrid!=null) {
                FrameLayout layout = null;
                View iv_selected = null;
                ImageView read_res_img;
                for (int i = 0; i < question.options.size(); i++) {
                    // Type 1 builds the text item layout in its own row; options whose type is
                    // neither 1 nor 2 add nothing.
                    if (question.options.get(i).type == 1) {
                        layout = (FrameLayout) View.inflate(this.getContext(), R.layout.graded_choice_item_text, null);
                        if (layout != null) {
                            read_res_img = (ImageView) layout.findViewById(R.id.read_result_img);
                            if(editable) {
                                layout.setOnClickListener(this);
                            }
                            // Right/wrong background and icon are set before any click, so
                            // whichever item later becomes selected already carries the styling
                            // for its own correctness.
                            if (TextUtils.equals(question.rightAnswer, question.options.get(i).id)) {
                                layout.setBackgroundResource(R.drawable.bg_graded_choice_item_text_right);
                                read_res_img.setBackgroundResource(R.drawable.icon_choice_text_right);
                            }else{
                                layout.setBackgroundResource(R.drawable.bg_graded_choice_item_text_wrong);
                                read_res_img.setBackgroundResource(R.drawable.icon_choice_text_wrong);
                            }
                            // onClick reads this index back to look up the option id.
                            layout.setTag(i);
                            ((TextView) layout.findViewById(R.id.choice_detail_text)).setText(question.options.get(i).content);
                            // In read-only mode the right option gets a different result icon and
                            // is marked selected, so the correct answer is shown without any tap.
                            if (!editable) {
                                if (TextUtils.equals(question.rightAnswer, question.options.get(i).id)) {
                                    layout.setBackgroundResource(R.drawable.bg_graded_choice_item_text_right);
                                    read_res_img.setBackgroundResource(R.drawable.graded_choice_text_right);
                                    setItemSelected(layout,true);
                                } else{
                                    layout.setBackgroundResource(R.drawable.bg_graded_choice_item_text_wrong);
                                }
                            }
                            // LayoutParams takes the row spec first, so spec(i, 1) puts option i
                            // in row i and spec(0, 4) spans columns 0 to 3; every row after the
                            // first gets a 10 dp top margin.
                            GridLayout.Spec columnSpec = GridLayout.spec(i, 1);
                            GridLayout.Spec rowSpec = GridLayout.spec(0,4);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams(columnSpec, rowSpec);
                            params.width = contentWidth;
                            params.setMargins(0, i == 0 ? 0 : BaseHelper.dpToPxByAppContext(10f), 0, 0);
                            choiceGrid.addView(layout, params);
                        }
                    }
                    // Type 2 builds the image item layout; these items are placed two per row.
                    if (question.options.get(i).type == 2) {
                        layout = (FrameLayout) View.inflate(this.getContext(), R.layout.graded_choice_item_img, null);
                        if (layout != null) {
                            iv_selected = layout.findViewById(R.id.v_choice_forground);
                            read_res_img = (ImageView) layout.findViewById(R.id.read_result_img);
                            if(editable) {
                                layout.setOnClickListener(this);
                            }
                            if (TextUtils.equals(question.rightAnswer, question.options.get(i).id)) {
                                read_res_img.setBackgroundResource(R.drawable.icon_choice_img_right);
                                iv_selected.setBackgroundResource(R.drawable.bg_choice_item_img_right);
                            }else{
                                read_res_img.setBackgroundResource(R.drawable.icon_choice_img_wrong);
                                iv_selected.setBackgroundResource(R.drawable.bg_choice_item_img_wrong);
                            }
                            layout.setTag(i);
                            ImageView imageView = (ImageView) layout.findViewById(R.id.choice_detail_img);
                            // The option content is the image location handed to the loader.
                            ImageLoader.getInstance().display(question.options.get(i).content, imageView, 0);

                            if (!editable) {
                                if (TextUtils.equals(question.rightAnswer, question.options.get(i).id)) {
                                    read_res_img.setBackgroundResource(R.drawable.graded_choice_img_right);
                                    iv_selected.setBackgroundResource(R.drawable.bg_choice_item_img_right);
                                    setItemSelected(layout,true);
                                } else{
                                    iv_selected.setBackgroundResource(R.drawable.bg_choice_item_img_wrong);
                                }
                            }

                            // The first spec passed to LayoutParams is the row, so colIndex is the
                            // row and startRow the first column: even i takes columns 0–1, odd i
                            // columns 2–3. For example, i = 3 goes to row 1, columns 2–3.
                            int colIndex = i / 2;
                            boolean isLeft = i % 2 == 0;
                            int startRow = isLeft ? 0 : 2;

                            // a lone last item gets a spacer in front so it is centred
                            if(i == question.options.size()-1 && isLeft){
                                GridLayout.Spec columnSpec = GridLayout.spec(colIndex, 1);
                                GridLayout.Spec rowSpec = GridLayout.spec(0,1);
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams(columnSpec, rowSpec);
                                // This equals contentWidth / 2 - itemWidth / 2, because
                                // screenWidth / 2 - 25 dp is half of contentWidth; with the
                                // numbers above it is 360 - 50 - 142 = 168 px, and the lone item
                                // then takes columns 1 and 2.
                                params.width = screenWidth/2 - BaseHelper.dpToPxByAppContext(25f) - itemWidth/2;
                                choiceGrid.addView(new Space(getContext()), params);
                                startRow = 1;
                            }

                            GridLayout.Spec columnSpec = GridLayout.spec(colIndex,1);
                            GridLayout.Spec rowSpec = GridLayout.spec(startRow, 2);
                            GridLayout.LayoutParams params = new GridLayout.LayoutParams(columnSpec, rowSpec);
                            params.setGravity(Gravity.FILL);
                            params.width = itemWidth;
                            // Rows after the first get 25 dp above them; the left item has the
                            // spacing on its right and the right item on its left, giving two
                            // spacings between a pair.
                            int topMargin = colIndex == 0 ? 0 : BaseHelper.dpToPxByAppContext(25f);

                            if(isLeft) {
                                params.setMargins(0, topMargin, itemSpacing, 0);
                            }else{
                                params.setMargins(itemSpacing, topMargin, 0, 0);
                            }

                            choiceGrid.addView(layout, params);
                        }

                        // Only image items are disabled here; in read-only mode text items simply
                        // have no click listener.
                        if(!editable && layout!=null){
                            layout.setEnabled(false);
                        }
                    }
                }
            }
        }
        return this;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isCorrect() {
        // Before any click answer is null, so this is false unless rightAnswer is null too.
        return TextUtils.equals(answer, question.rightAnswer);
    }


    @Override
    public String getAnswer() {
        return answer;

    }

    public void setAnswer(String s) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {

    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onClick(View v) {
        if(editable) {
            // Tags are the Integer option indices set in bindData.
            int position = (int) v.getTag();
            // A tap on the already selected item is ignored; otherwise the previous item, if any,
            // is deselected first, so at most one item is selected at a time.
            if (selectedView == null || Integer.parseInt(selectedView.getTag().toString()) != position) {
                setItemSelected(selectedView, false);
                selectedView = v;
                setItemSelected(selectedView, true);
                // answer must be stored before isCorrect, which reads it.
                answer = question.options.get(position).id;
                if(isCorrect()) {
                    if(playListener !=null) {
                        playListener.onAnswerRight();
                    }
                }else{
                    if(playListener !=null) {
                        playListener.onAnswerWrong();
                    }
                }
            }
        }
    }

    public void setItemSelected(View v, boolean isSelected) {
        // Null and non-FrameLayout views are ignored, which lets onClick pass a null selectedView
        // on the first tap.
        if(v != null && v instanceof FrameLayout) {
            v.setSelected(isSelected);
        }
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }
}
