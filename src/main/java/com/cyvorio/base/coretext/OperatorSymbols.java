/*
 * Maps operator text in a vertical-arithmetic layout to one of four operator kinds, each carrying
 * the symbol used for display.
 */
package com.cyvorio.base.coretext;

/**
 * 竖式中的运算符
 */
public class OperatorSymbols {

    public enum OperatorType {
        Plus("+"), Minus("-"), Multiplication("×"), Division("÷");

        private String mSymbol;

        OperatorType(String symbol) {
            mSymbol = symbol;
        }

        public String getSymbol() {
            return mSymbol;
        }
    }

    /**
     * "+"、"-"、"×"（或 "x"、"*"）、"÷"（或 "/"），其余为加号
     */
    public static OperatorType parse(String symbol) {
        // Any other input, including null and the empty string, falls through to Plus; e.g. "*"
        // gives Multiplication and "=" gives Plus.
        if ("-".equals(symbol)) {
            return OperatorType.Minus;
        } else if ("×".equals(symbol) || "x".equals(symbol) || "*".equals(symbol)) {
            return OperatorType.Multiplication;
        } else if ("÷".equals(symbol) || "/".equals(symbol)) {
            return OperatorType.Division;
        }
        return OperatorType.Plus;
    }
}
