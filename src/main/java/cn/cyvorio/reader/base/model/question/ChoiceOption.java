/*
 * Holder for one answer option, filled by Question.parseOptions; packageId and isRight are set
 * only when the option carries packageId.
 */
package cn.cyvorio.reader.base.model.question;

import java.io.Serializable;

public class ChoiceOption implements Serializable{
    public String code;//"答案编号",
    public String item;//"答案",
    public String packageId;
    public String isRight;
    public int type;
}
