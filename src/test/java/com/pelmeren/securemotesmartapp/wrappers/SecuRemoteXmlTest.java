/*
 * Checks with Simple XML's Persister, set up with the same XML declaration as the app's converter,
 * that the request wrappers serialize to what WebServiceRequest builds by hand, and that sample
 * answers read into the response wrappers. The first test fills a wrapper envelope and a
 * WebServiceModel with the same values and compares the two outputs after reducing each to a
 * canonical string. The other two tests read literal XML and check the fields that come out.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import static org.junit.Assert.assertEquals;

import com.pelmeren.securemotesmartapp.model.WebServiceModel;
import com.pelmeren.securemotesmartapp.webservice.WebServiceRequest;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The envelope that the screens build and Retrofit's converter writes is the XML that the web service
 * reads (as webservice/WebServiceRequest writes it by hand), and its answers read back into the wrappers.
 */
public class SecuRemoteXmlTest {

	/** The converter of SecuRemoteSmartApp.setRestAdapter. */
	private final Persister persister = new Persister(new Format("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"));

	@Test
	public void administratorLookupIsWrittenAsTheServiceReadsIt() throws Exception {
		// As ValidateAdminDetails and CreateAccountScreen build it.
		SecuRemoteRequest envelope = new SecuRemoteRequest();
		// The wrapper gets the device id with its dashes taken out, while the model gets the
		// dashed form, so the assertion below expects WebServiceRequest to write the id undashed.
		envelope.setProtocolVer("1.1");
		UserDevice userDevice = new UserDevice();
		userDevice.setId("0b6f3c1e5d2a4c8e9f10123456789abc");
		userDevice.setAppPlatform("Android");
		userDevice.setAppVersion("01.01.40");
		envelope.setUserDevice(userDevice);
		Request request = new Request();
		request.setId("r-1");
		request.setType("AdministratorLookup");
		AdministratorLookup lookup = new AdministratorLookup();
		// The & in the address tests escaping on both sides: a raw & would make the parser in
		// canonical throw, and the parsed values are compared unescaped.
		lookup.setEmailAddress("ann&bob@example.test");
		lookup.setPassword("U2VjcmV0MTIz");
		request.setAdministratorLookup(lookup);
		Requests requests = new Requests();
		requests.setRequest(request);
		envelope.setRequests(requests);
		StringWriter written = new StringWriter();
		persister.write(envelope, written);

		WebServiceModel model = new WebServiceModel();
		model.setWebRequestType(25);
		model.setRequestType("AdministratorLookup");
		model.setRequestUUID("r-1");
		model.setUserDeviceID("0b6f3c1e-5d2a-4c8e-9f10-123456789abc");
		model.setAppVersion("01.01.40");
		model.setEmailAddress("ann&bob@example.test");
		model.setEmailPassword("U2VjcmV0MTIz");
		String byHand = new WebServiceRequest().getWebServiceXmlRequest(model);

		// Because canonical parses both documents, the differing XML declarations, attribute order
		// and whitespace between elements do not count; text inside elements is dropped too, so
		// element bodies are not compared.
		assertEquals(canonical(byHand), canonical(written.toString()));
	}

	@Test
	public void refusalReadsIntoResult() throws Exception {
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SecuRemote ProtocolVer=\"1.1\"><Responses>"
				+ "<Response RequestId=\"r-1\" Type=\"AdministratorLookup\"><Result Success=\"False\" "
				+ "Error=\"AdministratorNotFound\" ErrorMessage=\"No administrator was found.\"/></Response>"
				+ "</Responses></SecuRemote>";
		// Success is read as a string, so the check compares the text "False" and not a boolean.
		Response response = persister.read(SecuRemoteResponse.class, answer).getResponses().getResponse();
		assertEquals("False", response.getResult().getSuccess());
		assertEquals("AdministratorNotFound", response.getResult().getError());
		assertEquals("No administrator was found.", response.getResult().getErrorMessage());
	}

	@Test
	public void updateReplyListsAvailableDeviceUpdates() throws Exception {
		String xml = "<Update CurrentTimeEpoch=\"1700000000\" OperableSRDevicesHash=\"ab12\">"
				+ "<AvailableSRDeviceUpdates><SRDeviceUpdate UpdateId=\"7\" SerialNumber=\"RAS-0001\"/>"
				+ "</AvailableSRDeviceUpdates></Update>";
		// An Update element parses on its own as the root, without the SecuRemote envelope around
		// it.
		UpdateResponse update = persister.read(UpdateResponse.class, xml);
		assertEquals("ab12", update.getOperableSRDevicesHash());
		assertEquals(1, update.getAvailableSRDeviceUpdates().getSrDeviceUpdateList().size());
		assertEquals("RAS-0001", update.getAvailableSRDeviceUpdates().getSrDeviceUpdateList().get(0).getSerialNumber());
	}

	/** Elements with their attributes in name order, nested; whitespace between elements left out. */
	private static String canonical(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return canonical(root);
	}

	private static String canonical(Element element) {
		// TreeMap keeps attributes in name order and prints them as {name=value, ...}; for <R
		// b="2" a="1"><C/>x</R> the result is R{a=1, b=2}(C{}()), with the text x left out.
		TreeMap<String, String> attributes = new TreeMap<>();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		StringBuilder out = new StringBuilder(element.getTagName()).append(attributes).append('(');
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				out.append(canonical((Element) child));
			}
		}
		return out.append(')').toString();
	}
}
