/*
 * Flattens one sequence step and its joined lookups into a single object. It holds the ids of the
 * step, its operation and its characteristic, the operation name and kind, the value to send and
 * the value expected back, the service and characteristic UUIDs, and the characteristic's name,
 * return type and length. Every field is filled by a setter, and none is derived from another.
 * expectedValue, operationRefId and charRefId can be set but not read back through this class.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * One step of a BLE operation, from OperationSequence joined with its characteristic, service and
 * operation type: what to do (Operation) on which characteristic, with which value.
 */
public class OperationModel {
    private int id;
    private int operationRefId;
    private int charRefId;
    private String operationName;
    /**
     * Separate from operationName; the class never relates the two, so a caller must set both.
     */
    private String operation;
    private String value;
    private String expectedValue;
    /**
     * Travels with charUUID, because under BLE a characteristic is found within its service, so
     * one object carries both lookups.
     */
    private String serviceUUID;
    private String charUUID;
    private String charName;
    /**
     * A string name rather than an enum, so any comparison is by text and must match exactly.
     */
    private String charReturnType;
    /**
     * An int that is 0 when never set, so a caller that sizes a buffer from it must allow for 0.
     */
    private int charLength;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOperationRefId(int operationRefId) {
        this.operationRefId = operationRefId;
    }

    public void setCharRefId(int charRefId) {
        this.charRefId = charRefId;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExpectedValue(String expectedValue) {
        this.expectedValue = expectedValue;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public String getCharUUID() {
        return charUUID;
    }

    public void setCharUUID(String charUUID) {
        this.charUUID = charUUID;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getCharReturnType() {
        return charReturnType;
    }

    public void setCharReturnType(String charReturnType) {
        this.charReturnType = charReturnType;
    }

    public int getCharLength() {
        return charLength;
    }

    public void setCharLength(int charLength) {
        this.charLength = charLength;
    }
}
