package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Xml mapper for an operation.
 */
@Root(strict = false)
public class Operation {

    /**
     * InstructionId is required, so a response without it fails to deserialize. Other attributes
     * are ignored through strict=false.
     */
    @Attribute(name = "InstructionId")
    private String instructionId;

    /**
     * To get instruction id.
     * @return Returns instruction id.
     */
    public String getInstructionId() {
        return instructionId;
    }

    /**
     * To set instruction id.
     * @param instructionId is instruction id.
     */
    public void setInstructionId(String instructionId) {
        this.instructionId = instructionId;
    }
}
