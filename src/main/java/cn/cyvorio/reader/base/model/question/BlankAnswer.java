/*
 * Answer for one blank of a fill-in question, filled by Question.parseBlankAnswers.
 */
package cn.cyvorio.reader.base.model.question;

import java.io.Serializable;

public class BlankAnswer implements Serializable {
    public int blankId;
    public String choice;
    public String combine;
    public String content;//该空答案


    /**
     * Two answers match only when blankId is positive and equal and content is non-null and equal;
     * choice and combine are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            BlankAnswer other = (BlankAnswer) o;
            return this.blankId > 0 && this.blankId == other.blankId && this
                    .content != null && this.content.equals(other.content);
        }
    }
}
