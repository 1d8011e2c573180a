/*
 * Runs the blob emulator as a child process: start takes a free port from a socket opened on port
 * 0, launches the emulator, and polls the port every 100 ms for up to 30 seconds. Unlike Azure's
 * service, it listens on plain HTTP on the loopback address. put creates each container at most
 * once per host, as tracked in containers, and then uploads through the app's storage SDK.
 */
package hosts;

import com.microsoft.azure.storage.CloudStorageAccount;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Azure blob storage that holds the firmware lists and files (VersionCheckService): Azurite, the
 * storage emulator from the npm registry (stubs/hosts/azurite/package.json; `npm ci --prefix stubs/hosts/azurite`),
 * run as a process on 127.0.0.1 with a free port and a temporary folder. The setting hickory.azure.connection points
 * the app at it, with the emulator's published development account. Containers are created readable by anyone, as
 * the app reads the JSON lists and downloads the files with plain HTTP GETs of the blob URIs.
 */
public final class AzuriteHost {

	private static final String ACCOUNT = "devstoreaccount1";
	private static final String KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";

	private final Process process;
	private final File folder;
	private final String endpoint;
	private final CloudStorageAccount account;
	private final Set<String> containers = new HashSet<>();

	private AzuriteHost(Process process, File folder, String endpoint, String connection) throws Exception {
		this.process = process;
		this.folder = folder;
		this.endpoint = endpoint;
		this.account = CloudStorageAccount.parse(connection);
	}

	/** Starts Azurite and points the app's setting at it. */
	public static AzuriteHost start() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File folder = Files.createTempDirectory("azurite").toFile();
		String command = System.getProperty("hickory.azurite", "stubs/hosts/azurite/node_modules/.bin/azurite-blob");
		Process process = new ProcessBuilder(command, "--blobHost", "127.0.0.1", "--blobPort", String.valueOf(port),
				"--location", folder.getPath(), "--silent", "--skipApiVersionCheck", "--loose", "--disableTelemetry")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 500);
				break;
			} catch (IOException notYet) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					process.destroy();
					throw new IllegalStateException("Azurite did not start: " + command);
				}
				Thread.sleep(100);
			}
		}
		String endpoint = "http://127.0.0.1:" + port + "/" + ACCOUNT;
		String connection = "DefaultEndpointsProtocol=http;AccountName=" + ACCOUNT + ";AccountKey=" + KEY
				+ ";BlobEndpoint=" + endpoint + ";";
		System.setProperty("hickory.azure.connection", connection);
		AzuriteHost host = new AzuriteHost(process, folder, endpoint, connection);
		Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
		return host;
	}

	/** Stores a blob, creating its container readable by anyone. */
	public void put(String container, String blobName, byte[] content) throws Exception {
		if (containers.add(container)) {
			createOpenContainer(container);
		}
		account.createCloudBlobClient().getContainerReference(container).getBlockBlobReference(blobName)
				.uploadFromByteArray(content, 0, content.length);
	}

	/**
	 * Created with a request of its own: the SDK of the app signs an empty body's length as "0", as its old API version
	 * did, which Azurite does not accept; requests with a body (the uploads above) pass.
	 */
	private void createOpenContainer(String container) throws Exception {
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		String signed = "PUT\n\n\n\n\n\n\n\n\n\n\n\nx-ms-blob-public-access:container\nx-ms-date:" + date
				+ "\nx-ms-version:2021-08-06\n/" + ACCOUNT + "/" + ACCOUNT + "/" + container + "\nrestype:container";
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Base64.getDecoder().decode(KEY), "HmacSHA256"));
		HttpURLConnection put = (HttpURLConnection) new URL(endpoint + "/" + container + "?restype=container").openConnection();
		put.setRequestMethod("PUT");
		put.setRequestProperty("x-ms-blob-public-access", "container");
		put.setRequestProperty("x-ms-date", date);
		put.setRequestProperty("x-ms-version", "2021-08-06");
		put.setRequestProperty("Authorization", "SharedKey " + ACCOUNT + ":"
				+ Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))));
		if (put.getResponseCode() != 201) {
			throw new IllegalStateException("container " + container + ": " + put.getResponseCode());
		}
	}

	/**
	 * A firmware release for the devices of one container (Utils.getDeviceContainer): version/version_DEVICE.json
	 * sends devices whose version is below belowVersion (digits only, "10200") to firmwareContainer, whose
	 * version.json lists the given name/value pairs in order ("app_version", "01.02.00", "app_file", "app.zip" ...).
	 */
	public void release(String device, String belowVersion, String firmwareContainer, String... versionJson)
			throws Exception {
		put("version", "version_" + device + ".json", json(belowVersion, firmwareContainer));
		put(firmwareContainer, "version.json", json(versionJson));
	}

	private static byte[] json(String... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
		}
		return out.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	public void stop() {
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		deleteAll(folder);
	}

	private static void deleteAll(File f) {
		File[] inner = f.listFiles();
		if (inner != null) {
			for (File i : inner) {
				deleteAll(i);
			}
		}
		f.delete();
	}
}
