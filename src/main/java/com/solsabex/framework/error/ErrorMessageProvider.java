/*
 * Single hook the app implements; ErrorManager passes code and server text to it unchanged.
 */
package com.solsabex.framework.error;

/**
 * 按错误码给出提示文字，由应用实现并设置给 ErrorManager。
 */
public interface ErrorMessageProvider {

    String getErrorMessage(String errorno, String msg);
}
