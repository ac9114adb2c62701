/*
 * Wraps a single FixedOperatingInfo in a field whose name matches the class, with a plain getter
 * and setter.
 */
package com.obrerel.model;

public class OperationPositionInfo {

    private FixedOperatingInfo operationPositionInfo;


    public FixedOperatingInfo getOperationPositionInfo() {
        return operationPositionInfo;
    }

    public void setOperationPositionInfo(FixedOperatingInfo operationPositionInfo) {
        this.operationPositionInfo = operationPositionInfo;
    }
}
