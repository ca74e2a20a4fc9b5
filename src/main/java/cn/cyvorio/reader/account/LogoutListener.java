/*
 * Brackets logout: onStart comes before cookies are cleared, and onFinish after the stored user is
 * erased.
 */
package cn.cyvorio.reader.account;

public interface LogoutListener {

    void onStart();
    void onFinish();

}
