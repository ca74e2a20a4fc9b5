/*
 * User profile record with public fields, turned into table rows and back by UserTable. Its
 * toString leaves out studentId, integral and grade.
 */
package cn.cyvorio.reader.base.database.model;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

public class UserItem extends BaseItem implements Serializable {
    public String userId;
    public String studentId;
    public String loginName;
    public String userName;
    public String school;
    public String password;
    public String token;
    public String headPhoto;
    public String sex;
    public String birthday; // 生日
    public int integral;
    public int grade;// 年级

    public UserItem() {
    }

    @Override
    public String toString() {
        return "UserItem [userId=" + userId + ", loginName=" + loginName + ", userName=" + userName + ", school="
                + school + ", password=" + password + ", token=" + token + ", headPhoto=" + headPhoto + ", sex="
                + sex + ", birthday=" + birthday + "]";
    }

}
