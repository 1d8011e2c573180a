/*
 * One keypad code entry: serial number, code type, code values and alias as strings, plus a list
 * index starting at 0 and a header flag starting false. The flag lets a list mix header rows with
 * code rows.
 */
package com.pelmeren.securemotesmartapp.model;

public class KeypadCodeModel {

    /**
     * These strings are package-private and start as null, so classes in this package can reach
     * them without the accessors.
     */
    String SerialNumber, CodeType, CodeValues,Alias;
    private boolean isHeader=false;
    private int index=0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getCodeType() {
        return CodeType;
    }

    public void setCodeType(String codeType) {
        CodeType = codeType;
    }

    public String getCodeValues() {
        return CodeValues;
    }

    public void setCodeValues(String codeValues) {
        CodeValues = codeValues;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
