/*
 * Displays a reading article from ArticleData: a label picked by labelType, a header that shows
 * either the article's position and description or, in revise mode, its title and the number of
 * questions to correct, a bordered background image and the paginated body text. As an AnswerView
 * it holds no answer, so it always reports correct and non-empty, with an empty answer string.
 */
package cn.cyvorio.reader.modules.playnative.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.modules.playnative.c.AnswerView;
import cn.cyvorio.reader.widgets.BorderedImageTarget;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.coretext.QuestionTextView;

/**
 * 描述：阅读文章展示
 */
public class ReadingArticleView extends RelativeLayout implements AnswerView<ReadingArticleView.ArticleData> {

    private QuestionTextView contentView;
    private ImageView bgImage;
    private ImageView labelImage;
    private TextView numberView;
    private TextView descView;
    private IndexChangeListener indexChangeListener;

    private ArticleData article;

    /**
     * Must be set before bindData, which reads it to choose the header texts.
     */
    private boolean revise = false; //是否订正
    /**
     * Only stored and returned; nothing else in this class reads it.
     */
    private boolean initialized;

    public boolean isInitialized(){
        return initialized;
    }

    public void setIsInit(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Views are inflated here, so bindData can be called straight after construction.
     */
    public ReadingArticleView(Context context) {
        super(context);
        initViews(context);
    }

    public CYSinglePageView.PageBuilder getBuilder() {
        return null;
    }

    public void setIsRevise(boolean isRevise) {
        revise = isRevise;
    }

    /**
     * index is zero-based; reviseCount is shown only in revise mode, and desc only outside it.
     */
    public static class ArticleData{

        public int index;
        public int reviseCount;
        public String title;
        public String desc;
        public String imageUrl;
        public String content;
        public int labelType;

    }

    @Override
    public View bindData(ArticleData articleData) {
        article = articleData;
        // The listener receives (-1, 0, true) on each bind, so it has to be set before bindData to
        // hear it.
        if(indexChangeListener!=null){
            indexChangeListener.onIndexChanged(-1,0,true);
        }
        setLabelImage(article.labelType,labelImage);
        if(revise) {
            // For example, reviseCount 3 shows "需要订正3题", and the title is shown inside 《 》.
            descView.setText("需要订正" + article.reviseCount + "题");
            numberView.setText("《" + article.title + " 》");
        }else{
            descView.setText(article.desc);
            // index is shown one-based: index 0 displays "第 1 篇".
            numberView.setText("第 " + (article.index+1) + " 篇");
        }
        // The image goes through BorderedImageTarget with a fixed colour and the two dp sizes
        // given here, not straight into bgImage.
        ImageLoader.getInstance().display(article.imageUrl,
                new BorderedImageTarget(bgImage, DisplayUtils.dpToPxByAppContext(6f),
                        Color.parseColor("#a4bbd1"), DisplayUtils.dpToPxByAppContext(0.5f)),0);
        // The body is built into pages from the raw content string on each bind.
        contentView.getPageBuilder(article.content).onBuild();
        return this;
    }

    public void setAnswer(String s) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_reading_browse_article,this);
        contentView = (QuestionTextView) findViewById(R.id.article_content);
        bgImage = (ImageView) findViewById(R.id.img_bg);
        labelImage = (ImageView) findViewById(R.id.img_label);
        numberView = (TextView) findViewById(R.id.article_number);
        descView = (TextView) findViewById(R.id.article_desc);
    }

    /**
     * Types 1 to 3 map to label drawables; any other value leaves whatever image the view already
     * shows.
     */
    private void setLabelImage(int labelType, ImageView view){
        if(view!=null){
            switch (labelType){
                case 1:
                    view.setImageResource(R.drawable.label_reading_article_sync);
                    break;
                case 2:
                    view.setImageResource(R.drawable.label_reading_article_outside_class);
                    break;
                case 3:
                    view.setImageResource(R.drawable.label_reading_article_carful_selected);
                    break;
                default:
                    break;
            }
        }
    }
}
