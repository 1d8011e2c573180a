/*
 * Mutable holder for battery readings: two parallel groups of five ints, one in c-prefixed fields
 * and one in p-prefixed fields, each group with its own boolean flag, plus a current and a
 * previous battery level. Accessors for both groups carry an Isc or Isp prefix even on int fields,
 * so getIscBatteryLife reads cBatteryLife and getIspBatteryLife reads pBatteryLife. No setter
 * checks a range or ties a flag to its group.
 */
package com.pelmeren.securemotesmartapp.model;

public class SRDeviceBatteryInfo {
    /**
     * Both flags start false and are independent of the int fields; setting cBatteryType, for
     * example, leaves iscBattery false until setIscBattery(true) is called.
     */
    private boolean iscBattery=false;
    private boolean ispBattery=false;
    private int cBatteryType;
    private int cBatteryLife;
    private int cTotalLife;
    private int cRemainingLife;
    private int cNumberOperation;
    private int pBatteryType;
    private int pBatteryLife;
    private int pTotalLife;
    private int pRemainingLife;
    private int pNumberOperation;
    /**
     * Current and previous levels are separate fields; nothing here copies one into the other, so
     * a caller that tracks a change must set both.
     */
    private int currentBatteryLevel;
    private int previousBatteryLevel;


    public boolean isIscBattery() {
        return iscBattery;
    }

    public void setIscBattery(boolean iscBattery) {
        this.iscBattery = iscBattery;
    }

    public boolean isIspBattery() {
        return ispBattery;
    }

    public void setIspBattery(boolean ispBattery) {
        this.ispBattery = ispBattery;
    }

    /**
     * Returns cBatteryType; the int fields default to 0, so a reading that was never set and a
     * stored 0 look the same.
     */
    public int getIscBatteryType() {
        return cBatteryType;
    }

    public void setIscBatteryType(int isBatteryType) {
        this.cBatteryType = isBatteryType;
    }

    public int getIscBatteryLife() {
        return cBatteryLife;
    }

    public void setIscBatteryLife(int isBatteryLife) {
        this.cBatteryLife = isBatteryLife;
    }

    public int getIscTotalLife() {
        return cTotalLife;
    }

    public void setIscTotalLife(int isTotalLife) {
        this.cTotalLife = isTotalLife;
    }

    public int getIscRemainingLife() {
        return cRemainingLife;
    }

    public void setIscRemainingLife(int isRemainingLife) {
        this.cRemainingLife = isRemainingLife;
    }

    public int getIscNumberOperation() {
        return cNumberOperation;
    }

    public void setIscNumberOperation(int isNumberOperation) {
        this.cNumberOperation = isNumberOperation;
    }

    public int getIspBatteryType() {
        return pBatteryType;
    }

    public void setIspBatteryType(int isBatteryType) {
        this.pBatteryType = isBatteryType;
    }

    public int getIspBatteryLife() {
        return pBatteryLife;
    }

    public void setIspBatteryLife(int isBatteryLife) {
        this.pBatteryLife = isBatteryLife;
    }

    public int getIspTotalLife() {
        return pTotalLife;
    }

    public void setIspTotalLife(int isTotalLife) {
        this.pTotalLife = isTotalLife;
    }

    public int getIspRemainingLife() {
        return pRemainingLife;
    }

    public void setIspRemainingLife(int isRemainingLife) {
        this.pRemainingLife = isRemainingLife;
    }

    public int getIspNumberOperation() {
        return pNumberOperation;
    }

    public void setIspNumberOperation(int isNumberOperation) {
        this.pNumberOperation = isNumberOperation;
    }

    public int getCurrentBatteryLevel() {
        return currentBatteryLevel;
    }

    public void setCurrentBatteryLevel(int currentBatteryLevel) {
        this.currentBatteryLevel = currentBatteryLevel;
    }

    public int getPreviousBatteryLevel() {
        return previousBatteryLevel;
    }

    public void setPreviousBatteryLevel(int previousBatteryLevel) {
        this.previousBatteryLevel = previousBatteryLevel;
    }
}
