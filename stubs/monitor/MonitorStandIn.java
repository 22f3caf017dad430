/*
 * Stand-in of the monitor web service of a Hyper-V host, which commands its virtual machines and
 * can't be had here. It answers from the data file named at its start and from the calls made since.
 * Start: MonitorStandIn PROTOCOL PORT DATAFILE (http or https; https makes a self-signed key with keytool).
 */
package monitor;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.webservice.FlashServiceV2;
import com.ca.arcflash.webservice.WebServiceFactory;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.jws.WebService;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.ws.Endpoint;

@WebService(endpointInterface = "com.ca.arcflash.webservice.FlashServiceV2",
		targetNamespace = WebServiceFactory.NAMESPACE, serviceName = WebServiceFactory.SERVICE_NAME)
public class MonitorStandIn implements FlashServiceV2 {

	private static final char[] KEY_PASSWORD = "changeit".toCharArray();

	/** the data file's entries, changed by the calls */
	public final Properties data = new Properties();
	public HttpServer server;

	public static void main(String[] args) throws Exception {
		start(args[0], Integer.parseInt(args[1]), args[2]);
		System.out.println("monitor stand-in listening on " + args[0] + " port " + args[1]);
	}

	/** port 0 takes a free port: server.getAddress() tells which */
	public static MonitorStandIn start(String protocol, int port, String dataFile) throws Exception {
		MonitorStandIn monitor = new MonitorStandIn();
		try (InputStream in = new FileInputStream(dataFile)) {
			monitor.data.load(in);
		}
		InetSocketAddress address = new InetSocketAddress("localhost", port);
		if (protocol.equals("https")) {
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
			monitor.server = httpsServer;
		} else {
			monitor.server = HttpServer.create(address, 0);
		}
		Endpoint.create(monitor).publish(monitor.server.createContext(WebServiceFactory.SERVICE_PATH));
		monitor.server.start();
		return monitor;
	}

	private static SSLContext selfSignedContext() throws Exception {
		File keyFile = new File("target/monitor-standin.p12");
		if (!keyFile.exists()) {
			keyFile.getParentFile().mkdirs();
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "monitor",
					"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "3650", "-storetype", "PKCS12",
					"-keystore", keyFile.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile)) {
			keyStore.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEY_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	/** the entry vm.GUID.KEY; an unknown VM throws */
	private String vm(String vmGuid, String key) {
		String value = data.getProperty("vm." + vmGuid + "." + key);
		if (value == null) {
			throw new IllegalArgumentException("unknown VM " + vmGuid);
		}
		return value;
	}

	public void validateUser(String userName, String password, String domain) {
		if (!userName.equals(data.getProperty("user")) || !password.equals(data.getProperty("password"))
				|| !domain.equals(data.getProperty("domain"))) {
			throw new SecurityException("invalid user or password");
		}
	}

	public VirtualMachineInfo[] GetHyperVVmList() {
		List<VirtualMachineInfo> vms = new ArrayList<>();
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("vm.") && key.endsWith(".name")) {
				VirtualMachineInfo vm = new VirtualMachineInfo();
				vm.setVmGuid(key.substring(3, key.length() - 5));
				vm.setVmName(data.getProperty(key));
				vms.add(vm);
			}
		}
		return vms.toArray(new VirtualMachineInfo[0]);
	}

	public int GetHyperVVmState(String vmGuid) {
		return Integer.parseInt(vm(vmGuid, "state"));
	}

	public VMSnapshotsInfo[] GetHyperVVmSnapshots(String vmGuid) {
		vm(vmGuid, "name");
		List<VMSnapshotsInfo> snapshots = new ArrayList<>();
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("snapshot.") && key.endsWith(".vm") && data.getProperty(key).equals(vmGuid)) {
				String snapGuid = key.substring(9, key.length() - 3);
				VMSnapshotsInfo snapshot = new VMSnapshotsInfo();
				snapshot.setSnapshotGuid(snapGuid);
				snapshot.setSnapshotName(data.getProperty("snapshot." + snapGuid + ".name"));
				snapshots.add(snapshot);
			}
		}
		return snapshots.toArray(new VMSnapshotsInfo[0]);
	}

	public int PowerOnHyperVVM(String vmGuid) {
		vm(vmGuid, "state");
		data.setProperty("vm." + vmGuid + ".state", "2");
		return 0;
	}

	public int ShutdownHyperVVM(String vmGuid) {
		vm(vmGuid, "state");
		data.setProperty("vm." + vmGuid + ".state", "3");
		return 0;
	}

	public String TakeHyperVSnapshot(String vmGuid, String snapshotName, String snapshotNotes) {
		vm(vmGuid, "name");
		String snapGuid = UUID.randomUUID().toString().toUpperCase();
		data.setProperty("snapshot." + snapGuid + ".name", snapshotName);
		data.setProperty("snapshot." + snapGuid + ".notes", snapshotNotes);
		data.setProperty("snapshot." + snapGuid + ".vm", vmGuid);
		return snapGuid;
	}

	public boolean isHyperVRoleInstalled() {
		return Boolean.parseBoolean(data.getProperty("hyperVRoleInstalled"));
	}

	public int getHyperVVmAllSnapshotsCount(String vmGuid) {
		return GetHyperVVmSnapshots(vmGuid).length;
	}

	public int getHATransPort() {
		return Integer.parseInt(data.getProperty("haTransPort"));
	}

	public String getAdrconfigFromVMMonitee(String vmuuid, String vmname) {
		return vm(vmuuid, "adrconfigFromVMMonitee");
	}

	public String GetAdrInfoCFromVMMonitee(String vmuuid, String vmname) {
		return vm(vmuuid, "adrInfoCFromVMMonitee");
	}

	public String getAdrconfigFromMonitor(String vmuuid, String vmname) {
		return vm(vmuuid, "adrconfigFromMonitor");
	}

	public String GetIVMAdrconfigFromMonitor(String vmuuid, String vmname) {
		return vm(vmuuid, "ivmAdrconfigFromMonitor");
	}

	public String GetAdrInfoCFromMonitor(String vmuuid, String vmname) {
		return vm(vmuuid, "adrInfoCFromMonitor");
	}

	public int DeleteSnapshotAsync(String vmGuid, String snapGuid) {
		if (!vmGuid.equals(data.getProperty("snapshot." + snapGuid + ".vm"))) {
			throw new IllegalArgumentException("unknown snapshot " + snapGuid + " of VM " + vmGuid);
		}
		data.remove("snapshot." + snapGuid + ".name");
		data.remove("snapshot." + snapGuid + ".notes");
		data.remove("snapshot." + snapGuid + ".vm");
		return 0;
	}
}
