package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an operation status request.
 */
@Root(strict = false)
public class OperationStatus {

    /**
     * Read from the OperationStatusParams element held by Request. InstructionId is required, so
     * that element without it fails the read.
     */
    @Attribute(name = "InstructionId")
    private String  instructionId;

    /**
     * To get instruction id of the operation.
     * @return Returns instruction id of the operation.
     */
    public String getInstructionId() {
        return instructionId;
    }

    /**
     * To set instruction id of the operation.
     * @param instructionId is instruction id of the operation.
     */
    public void setInstructionId(String instructionId) {
        this.instructionId = instructionId;
    }
}
