package com.pelmeren.securemotesmartapp.wrappers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The Update reply of the server sync (job 44) reads into UpdateResponse with its listed updates. */
public class UpdateResponseTest {

	@Test
	public void updateReplyListsAvailableDeviceUpdates() throws Exception {
		String xml = "<Update CurrentTimeEpoch=\"1700000000\" OperableSRDevicesHash=\"ab12\">"
				+ "<AvailableSRDeviceUpdates><SRDeviceUpdate UpdateId=\"7\" SerialNumber=\"RAS-0001\"/>"
				+ "</AvailableSRDeviceUpdates></Update>";
		UpdateResponse update = new Persister().read(UpdateResponse.class, xml);
		assertEquals("ab12", update.getOperableSRDevicesHash());
		assertEquals(1, update.getAvailableSRDeviceUpdates().getSrDeviceUpdateList().size());
		assertEquals("RAS-0001", update.getAvailableSRDeviceUpdates().getSrDeviceUpdateList().get(0).getSerialNumber());
	}
}
