/*
 * Builds the renderable blocks for a page. Each named data element becomes a block. An "audio"
 * element becomes an audio block that uses one of two icon sets, chosen by the "style" field of
 * its JSON data. A "para_begin" element becomes a compact-styled text block. Any other name is
 * passed to the base factory. createItem picks one of two other text block classes from an
 * EditMode value. Each of the three text block classes takes the style from its superclass in
 * getStyle, then overwrites alignment, text size, colour and padding by matching the style's name.
 */
package cn.cyvorio.reader.modules.playnative.view;

import android.graphics.Bitmap;

import com.solsabex.coretext.PageStyle;
import com.solsabex.coretext.render.Align;
import com.solsabex.coretext.render.Block;
import com.solsabex.coretext.render.Style;
import com.solsabex.coretext.utils.DensityConstants;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.BlockFactory;
import com.cyvorio.base.coretext.StyledTextBlock;
import com.cyvorio.base.service.audio.AudioPlayListener;

import org.json.JSONObject;

/**
 * Only the createBlock hook of BlockFactory is overridden here, so every name other than "audio"
 * and "para_begin" keeps the base factory's behaviour.
 */
public class PlayNativeTextFactory extends BlockFactory {

    /**
     * The result is cast unchecked to the caller's T. The runtime class (AudioPlayItem,
     * CompactStyleItem or whatever super returns) must fit the type the caller assigns it to, or a
     * ClassCastException is raised at the call site rather than here.
     */
    @Override
    protected <T extends Block> T createBlock(PageStyle pageStyle, String name, String data) {
        Block block;
        if ("audio".equals(name)) {
            // The item is declared outside the try so that the catch block can still see it if an
            // exception happens after the item is built.
            AudioPlayItem item = null;
            try {
                JSONObject object = new JSONObject(data);
                // optString returns a non-null default when the key is missing, so calling equals
                // on it cannot throw. Data without a "style" key takes the else branch. For
                // example, {"style":"math_reading"} selects the second icon set, while {} or any
                // other style value falls through to the default set.
                if (object.optString("style").equals("math_reading")) {
                    // Passing false selects the second icon set in the constructor. The same block
                    // is then set up with the two-argument init, unlike the one-argument init used
                    // on the fallback path.
                    item = new AudioPlayItem(pageStyle, data, false);
                    block = item;
                    item.init(data, false);
                    // The listener callback has an empty body, so play-state changes on this kind
                    // of block cause no extra work in this factory.
                    item.setListener(new AudioPlayListener() {
                        @Override
                        public void onPlayStateChanged() {

                        }
                    });
                }else {
                    // A null block tells the check below to build the default audio item.
                    block = null;
                }
            } catch (Exception e) {
                // If new JSONObject(data) throws (for example, data is not JSON), item is still
                // null, so the block stays null and the fallback below builds a default item. If
                // the exception comes later, from the constructor, init or setListener, item may
                // already be non-null, and that item is kept as the result.
                block = item;
            }
            // This is reached for any non-"math_reading" style, for unparseable data, and for an
            // exception thrown before the item is assigned. Each of these cases produces an item
            // with the default icon set and the one-argument init.
            if (block == null) {
                item = new AudioPlayItem(pageStyle, data, true);
                item.init(data);
                block = item;
            }
        } else if ("para_begin".equals(name)) {
            // "para_begin" elements always get compact styling, whatever EditMode any caller of
            // createItem uses.
            block = new CompactStyleItem(pageStyle, data);
        } else {
            // The base factory gets the same pageStyle, name and data unchanged.
            block = super.createBlock(pageStyle, name, data);
        }
        return (T) block;
    }

    /**
     * Maps an editing mode to a text block whose getStyle applies that mode's visual rules. The
     * null check must come before the switch, because switching on a null enum throws a
     * NullPointerException. The default case also returns a DefaultStyleItem, so any enum value
     * without its own case gets default styling.
     */
    public StyledTextBlock createItem(EditMode mode, PageStyle pageStyle, String content) {
        StyledTextBlock item;
        if (mode == null) {
            item = new DefaultStyleItem(pageStyle, content);
            return item;
        }
        switch (mode) {
            case EDIT_DEFAULT:
                item = new DefaultStyleItem(pageStyle, content);
                break;
            case EDIT_LIVING:
                item = new LivingStyleItem(pageStyle, content);
                break;
            default:
                item = new DefaultStyleItem(pageStyle, content);
                break;
        }
        return item;
    }

    /**
     * An audio block whose start, playing and download icons are fixed when it is constructed.
     * AudioBlock reads them back only through the three overridden getters at the end of the
     * class. It is an inner class, so every instance keeps a reference to the enclosing factory.
     */
    private class AudioPlayItem extends AudioBlock {

        /**
         * Frames returned by getDownloadBitmaps. Both icon sets fill this array with three
         * bitmaps.
         */
        private Bitmap[] mDownloadBitmaps;

        /**
         * Single bitmap returned by getStartPlayBitmap. In both sets it is loaded from the same
         * drawable URI as the last playing frame.
         */
        private Bitmap mStartBitmap;

        /**
         * Frames returned by getPlayingBitmaps. The default set has four entries and the second
         * set has three, so code that uses this array must not assume a fixed length.
         */
        private Bitmap[] mPlayingBitmaps;

        public AudioPlayItem(PageStyle style, String data, boolean isDefauleStyle) {
            super(style, data);
            if(isDefauleStyle) {
                // Default icon set, used when isDefauleStyle is true (the fallback path in
                // createBlock).
                mStartBitmap = ImageLoader.getInstance().loadBitmap("drawable://2131165399");
                mPlayingBitmaps = new Bitmap[]{
                        ImageLoader.getInstance().loadBitmap("drawable://2131165396"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165397"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165398"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165399")
                };
                mDownloadBitmaps = new Bitmap[]{
                        ImageLoader.getInstance().loadBitmap("drawable://2131165387"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165388"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165389")
                };
            }else{
                // Second icon set, used only for the "math_reading" style.
                mStartBitmap = ImageLoader.getInstance().loadBitmap("drawable://2131165395");
                mPlayingBitmaps = new Bitmap[]{
                        ImageLoader.getInstance().loadBitmap("drawable://2131165393"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165394"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165395")
                };
                mDownloadBitmaps = new Bitmap[]{
                        ImageLoader.getInstance().loadBitmap("drawable://2131165390"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165391"),
                        ImageLoader.getInstance().loadBitmap("drawable://2131165392")
                };
            }
        }

        /**
         * Returns the bitmap chosen in the constructor. The value never changes after
         * construction.
         */
        @Override
        protected Bitmap getStartPlayBitmap() {
            return mStartBitmap;
        }

        /**
         * Returns this instance's array reference. Its length depends on which icon set the
         * constructor chose.
         */
        @Override
        protected Bitmap[] getPlayingBitmaps() {
            return mPlayingBitmaps;
        }

        /**
         * Returns this instance's array of three download frames.
         */
        @Override
        protected Bitmap[] getDownloadBitmaps() {
            return mDownloadBitmaps;
        }
    }

    /**
     * @Description (紧凑模式)
     */
    public class CompactStyleItem extends StyledTextBlock {

        /**
         * Passes pageStyle and the raw data to StyledTextBlock unchanged. All compact-specific
         * behaviour lives in getStyle.
         */
        public CompactStyleItem(PageStyle pageStyle, String data) {
            super(pageStyle, data);
        }

        /**
         * Takes the style object from the superclass and changes it in place before returning it.
         * Each branch sets only constants, so calling getStyle again gives the same values. A
         * style name that matches no branch, including a null name (because the literal is the
         * receiver of equals), leaves the base style untouched. Sizes and paddings are dp counts
         * multiplied by ONE_DP. For example, if ONE_DP is 2, the 17 dp guide text becomes 34 and
         * the 12 dp padding becomes 24.
         */
        @Override
        public Style getStyle() {
            Style style = super.getStyle();
            String styleName = style.getName();
            if ("chinese_guide".equals(styleName)) {//语文前遵引导语样式
                // Colours are ARGB ints with a 0xff alpha byte, so text drawn in them is fully
                // opaque.
                style.setAlignment(Align.LEFT);
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(12 * DensityConstants.ONE_DP);
            } else if ("chinese_text".equals(styleName)) {//语文前遵文本样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(16 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("chinese_picture".equals(styleName)) {//语文前遵图片样式
                // Picture and audio branches set only alignment and padding. Their text size and
                // colour stay as the base style supplies them.
                style.setAlignment(Align.LEFT);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("chinese_audio".equals(styleName)) {//语文前遵音频样式
                style.setAlignment(Align.LEFT);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("chinese_tiptext".equals(styleName)) {//语文前遵提示样式
                // In compact mode every style is left-aligned, including tiptext, which is centred
                // in the other two modes.
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(12 * DensityConstants.ONE_DP);

            } else if ("english_guide".equals(styleName)) {//英语前遵引导语样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(12 * DensityConstants.ONE_DP);
            } else if ("english_text".equals(styleName)) {//英语前遵文本样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(16 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("english_picture".equals(styleName)) {//英语前遵图片样式
                style.setAlignment(Align.LEFT);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("english_audio".equals(styleName)) {//英语前遵音频样式
                style.setAlignment(Align.LEFT);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("english_tiptext".equals(styleName)) {//英语前遵提示样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(12 * DensityConstants.ONE_DP);
            } else if ("english_blank".equals(styleName)) {//英语前遵填充短文样式
                // Compact mode keeps 15 dp of padding on the English exercise styles (blank,
                // spell, sentence, read, recite), while the living and default modes set it to 0.
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("english_spell".equals(styleName)) {//英语前遵拼写样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("english_sentence".equals(styleName)) {//英语前遵造句样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("english_read".equals(styleName)) {//英语前遵朗读样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("english_recite".equals(styleName)) {//英语前遵背诵样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
            } else if ("math_guide".equals(styleName)) {//数学前遵引导语样式
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(12 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_text".equals(styleName)) {//数学前遵文本样式
                style.setTextSize(16 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(15 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_picture".equals(styleName)) {//数学前遵图片样式
                // Math pictures get 16 dp of padding here, one more than the 15 dp used for
                // Chinese and English pictures in this mode.
                style.setPadding(16 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_audio".equals(styleName)) {//数学前遵音频样式
                style.setPadding(15 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_tiptext".equals(styleName)) {//数学前遵提示样式
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(12 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_shushi_hengshi".equals(styleName)) {//数学前遵竖式横式样式
                // The vertical/horizontal arithmetic style uses 19 dp text and 18 dp padding, both
                // larger than math_text in this mode.
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(18 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_fill_image".equals(styleName)) {//图片
            }
            // The returned object is the one obtained from super.getStyle(), so the changes above
            // are visible to anyone else holding a reference to it.
            return style;
        }
    }

    /**
     * @Description (生活模式)
     */
    public class LivingStyleItem extends StyledTextBlock {

        /**
         * Same constructor contract as CompactStyleItem. Only getStyle differs.
         */
        public LivingStyleItem(PageStyle pageStyle, String data) {
            super(pageStyle, data);
        }

        /**
         * Follows the same in-place, name-matched update as the compact version, but with larger
         * paddings and with 0xff8c98d6 as the main text colour instead of 0xff333333. Guide styles
         * keep the 0xffadadad colour and 17 dp size in every mode.
         */
        @Override
        public Style getStyle() {
            Style style = super.getStyle();
            String styleName = style.getName();
            if ("chinese_guide".equals(styleName)) {//语文生活模式引导语样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(20 * DensityConstants.ONE_DP);
            } else if ("chinese_text".equals(styleName)) {//语文生活模式文本样式
                // The chinese_text branch sets no alignment, so it keeps whatever alignment the
                // base style has. The English and math text branches force LEFT.
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("chinese_picture".equals(styleName)) {//语文生活模式图片样式
                style.setAlignment(Align.LEFT);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("chinese_audio".equals(styleName)) {//语文生活模式音频样式
                style.setAlignment(Align.LEFT);
                // Audio styles get 34 dp of padding in this mode, the largest value used for any
                // style.
                style.setPadding(34 * DensityConstants.ONE_DP);
            } else if ("chinese_tiptext".equals(styleName)) {//语文生活模式提示样式
                // Tiptext styles are centred in living mode, for Chinese, English and math alike.
                style.setAlignment(Align.CENTER);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(20 * DensityConstants.ONE_DP);

            } else if ("english_guide".equals(styleName)) {//英语生活模式引导语样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(20 * DensityConstants.ONE_DP);
            } else if ("english_text".equals(styleName)) {//英语生活模式文本样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("english_picture".equals(styleName)) {//英语生活模式图片样式
                style.setAlignment(Align.LEFT);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("english_audio".equals(styleName)) {//英语生活模式音频样式
                style.setAlignment(Align.LEFT);
                style.setPadding(34 * DensityConstants.ONE_DP);
            } else if ("english_tiptext".equals(styleName)) {//英语生活模式提示样式
                style.setAlignment(Align.CENTER);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(20 * DensityConstants.ONE_DP);
            } else if ("english_blank".equals(styleName)) {//英语生活模式填充短文样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                // setPadding(0) removes the padding entirely for the English exercise styles, so
                // no ONE_DP scaling is involved.
                style.setPadding(0);
            } else if ("english_spell".equals(styleName)) {//英语生活模式拼写样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(0);
            } else if ("english_sentence".equals(styleName)) {//英语生活模式造句样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(0);
            } else if ("english_read".equals(styleName)) {//英语生活模式朗读样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(0);
            } else if ("english_recite".equals(styleName)) {//英语生活模式背诵样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(0);
            } else if ("math_guide".equals(styleName)) {//数学生活模式引导语样式
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(20 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_text".equals(styleName)) {//数学生活模式文本样式
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(18 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_picture".equals(styleName)) {//数学生活模式图片样式
                style.setPadding(18 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_audio".equals(styleName)) {//数学生活模式音频样式
                style.setPadding(34 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_tiptext".equals(styleName)) {//数学生活模式提示样式
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff8c98d6);
                style.setPadding(20 * DensityConstants.ONE_DP);
                style.setAlignment(Align.CENTER);
            } else if ("math_shushi_hengshi".equals(styleName)) {//数学生活模式竖式横式样式
                style.setTextSize(19 * DensityConstants.ONE_DP);
                // math_shushi_hengshi keeps the darker 0xff333333 colour here rather than this
                // mode's 0xff8c98d6, and it is centred.
                style.setTextColor(0xff333333);
                style.setPadding(18 * DensityConstants.ONE_DP);
                style.setAlignment(Align.CENTER);
            } else if ("math_fill_image".equals(styleName)) {//图片
            }
            return style;
        }
    }



    /**
     * @Description (默认模式)
     */
    public class DefaultStyleItem extends StyledTextBlock {

        /**
         * Default-mode block. createItem returns it for null, EDIT_DEFAULT and any other mode
         * value.
         */
        public DefaultStyleItem(PageStyle pageStyle, String data) {
            super(pageStyle, data);
        }

        /**
         * Applies the same sizes, paddings and alignments as LivingStyleItem for every name. The
         * only difference is the text colour: it uses 0xff333333 wherever living mode uses
         * 0xff8c98d6. To keep the two modes in step, change the matching branches in both classes.
         */
        @Override
        public Style getStyle() {
            Style style = super.getStyle();
            String styleName = style.getName();
            if ("chinese_guide".equals(styleName)) {//语文默认模式引导语样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(20 * DensityConstants.ONE_DP);
            } else if ("chinese_text".equals(styleName)) {//语文默认模式文本样式
                // As in living mode, chinese_text changes no alignment, unlike english_text and
                // math_text.
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("chinese_picture".equals(styleName)) {//语文默认模式图片样式
                style.setAlignment(Align.LEFT);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("chinese_audio".equals(styleName)) {//语文默认模式音频样式
                style.setAlignment(Align.LEFT);
                style.setPadding(34 * DensityConstants.ONE_DP);
            } else if ("chinese_tiptext".equals(styleName)) {//语文默认模式提示样式
                // Tiptext is centred and gets 20 dp of size and padding.
                style.setAlignment(Align.CENTER);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(20 * DensityConstants.ONE_DP);

            } else if ("english_guide".equals(styleName)) {//英语默认模式引导语样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(20 * DensityConstants.ONE_DP);
            } else if ("english_text".equals(styleName)) {//英语默认模式文本样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("english_picture".equals(styleName)) {//英语默认模式图片样式
                style.setAlignment(Align.LEFT);
                style.setPadding(18 * DensityConstants.ONE_DP);
            } else if ("english_audio".equals(styleName)) {//英语默认模式音频样式
                style.setAlignment(Align.LEFT);
                style.setPadding(34 * DensityConstants.ONE_DP);
            } else if ("english_tiptext".equals(styleName)) {//英语默认模式提示样式
                style.setAlignment(Align.CENTER);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(20 * DensityConstants.ONE_DP);
            } else if ("english_blank".equals(styleName)) {//英语默认模式填充短文样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                // The English exercise styles drop their padding to 0, the same as in living mode.
                style.setPadding(0);
            } else if ("english_spell".equals(styleName)) {//英语默认模式拼写样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(0);
            } else if ("english_sentence".equals(styleName)) {//英语默认模式造句样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(0);
            } else if ("english_read".equals(styleName)) {//英语默认模式朗读样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(0);
            } else if ("english_recite".equals(styleName)) {//英语默认模式背诵样式
                style.setAlignment(Align.LEFT);
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(0);
            } else if ("math_guide".equals(styleName)) {//数学默认模式引导语样式
                style.setTextSize(17 * DensityConstants.ONE_DP);
                style.setTextColor(0xffadadad);
                style.setPadding(20 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_text".equals(styleName)) {//数学默认模式文本样式
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(18 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_picture".equals(styleName)) {//数学默认模式图片样式
                style.setPadding(18 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_audio".equals(styleName)) {//数学默认模式音频样式
                style.setPadding(34 * DensityConstants.ONE_DP);
                style.setAlignment(Align.LEFT);
            } else if ("math_tiptext".equals(styleName)) {//数学默认模式提示样式
                style.setTextSize(20 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(20 * DensityConstants.ONE_DP);
                style.setAlignment(Align.CENTER);
            } else if ("math_shushi_hengshi".equals(styleName)) {//数学默认模式竖式横式样式
                style.setTextSize(19 * DensityConstants.ONE_DP);
                style.setTextColor(0xff333333);
                style.setPadding(18 * DensityConstants.ONE_DP);
                // The arithmetic style is centred here, as in living mode, but left-aligned in
                // compact mode.
                style.setAlignment(Align.CENTER);
            } else if ("math_fill_image".equals(styleName)) {//图片
            }
            // Returns the same object obtained from super.getStyle() after the in-place changes.
            return style;
        }
    }

    /**
     * Input to createItem. Each value selects one StyledTextBlock subclass, and a null mode is
     * treated like EDIT_DEFAULT.
     */
    public enum EditMode {
        /**
         * Maps to DefaultStyleItem.
         */
        EDIT_DEFAULT,//默认模式
        /**
         * Maps to LivingStyleItem.
         */
        EDIT_LIVING,//生活模式
    }
}
