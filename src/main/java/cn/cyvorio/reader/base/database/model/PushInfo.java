/*
 * Serializable holder for a push message, with public mutable fields; toString prints every field
 * except extraInfo.
 */
package cn.cyvorio.reader.base.database.model;

import java.io.Serializable;

public class PushInfo implements Serializable {
    public int msgType; 
    public String title;
    public String sectionId;
    public String content;// 消息内容
    public String homeWorkId;
    public String extraInfo;

    public String classId;// 班级ID

    @Override
    public String toString() {
        return "PushInfo [msgType" + msgType + ", title=" + title + ",sectionId" + sectionId
                + ", content=" + content + ", homeWorkId=" + homeWorkId + ", classID=" + classId + "]";
    }

}
