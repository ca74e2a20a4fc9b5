/*
 * Holds two strings whose getters never return null or empty text. Each getter replaces a null or
 * empty field with "" in place on first read.
 */
package com.solsabex.framework.pair;

import android.text.TextUtils;

public class StringPair {
    private String first;
    private String second;

    public StringPair(){

    }

    public StringPair(String first, String second){
        this.first = first;
        this.second = second;

    }

    public String getFirst() {
        if(TextUtils.isEmpty(first)){
            first = "";
        }
        return first;
    }

    public String getSecond() {
        if(TextUtils.isEmpty(second)){
            second = "";
        }
        return second;
    }


}
