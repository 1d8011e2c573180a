/*
 * Callback that receives the linked Nest device status after each update.
 */
package com.pelmeren.securemotesmartapp.common;

import com.pelmeren.securemotesmartapp.model.NestUpdateRecordModel;

public interface NestInterface {

    void nestUpdateInfo(NestUpdateRecordModel model);

}
