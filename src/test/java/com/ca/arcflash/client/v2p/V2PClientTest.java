/*
 * Tests V2PClient against two monitor services started once for the class on free local ports, one
 * over http and one over https, both loaded from the same data file. Each test opens its own
 * client through connect, which already asserts that SetMonitor returns 0. The monitors' data is
 * shared by every test and test order isn't fixed. So any test that changes the data puts it back,
 * either in a finally block or by undoing its own call.
 */
package com.ca.arcflash.client.v2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VirtualMachineInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import monitor.MonitorStandIn;

import org.junit.BeforeClass;
import org.junit.Test;

public class V2PClientTest {

	private static final String USER = "HYPERV01\\Administrator";
	private static final String PASSWORD = "P@ssw0rd";
	private static final String RUNNING_VM = "5D2E8A41-7C1B-4F0E-9A63-2B8C1D4E6F70";
	private static final String OFF_VM = "9B1F3C72-0A4D-4E85-B7D6-3F5A2C8E1D94";

	private static MonitorStandIn http;
	private static MonitorStandIn https;

	@BeforeClass
	public static void startMonitors() throws Exception {
		http = MonitorStandIn.start("http", 0, "stubs/monitor.properties");
		https = MonitorStandIn.start("https", 0, "stubs/monitor.properties");
		// Starting the https monitor writes its self-signed key to target/monitor-standin.p12, so
		// the client's TLS trust store is pointed at that file and its password.
		System.setProperty("javax.net.ssl.trustStore", "target/monitor-standin.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	private static V2PClient connect(String userName, String password, String logFolder, MonitorStandIn monitor) {
		V2PClient client = new V2PClient(userName, password, logFolder);
		// Picks https only for the https monitor, compared by reference, and reads the port each
		// monitor got from port 0.
		assertEquals(0, client.SetMonitor("localhost", monitor == https ? "https" : "http", monitor.server.getAddress().getPort()));
		return client;
	}

	private static V2PClient connect() {
		return connect(USER, PASSWORD, "target/", http);
	}

	@Test
	public void logFileOfTheFolderGetsTheConnectionAndTheFailedRefresh() throws Exception {
		File folder = Files.createTempDirectory("v2p").toFile();
		connect(USER, PASSWORD, folder.getPath(), http);
		File log = new File(folder.getPath() + "\\V2PClient.log");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Connect to server:localhost protocol:http"));

		// After the password change, every later validateUser fails. The 22 s wait lets the client
		// re-validate on its own and log the failure. The finally block restores the password for
		// the other tests.
		http.data.setProperty("password", "changed");
		try {
			Thread.sleep(22000);
		} finally {
			http.data.setProperty("password", PASSWORD);
		}
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Failed to refresh the monitor webservice"));
	}

	@Test
	public void setMonitorValidatesTheUserOverHttpAndHttps() throws Exception {
		connect(USER, PASSWORD, "target/", https);
		int httpsPort = https.server.getAddress().getPort();
		String hostAddress = https.server.getAddress().getAddress().getHostAddress();
		// The certificate was made for CN=localhost, so reaching the same server by IP address is
		// expected to give EXCEPTION_PARAMETER.
		assertEquals(V2PClient.EXCEPTION_PARAMETER, new V2PClient(USER, PASSWORD, "target/").SetMonitor(hostAddress, "https", httpsPort));
		// Without the trust store property, the self-signed key is not among the trusted
		// certificates, so https is expected to fail even after prepareTrustAllSSLEnv. The finally
		// block restores the property and runs prepareTrustAllSSLEnv again before the later https
		// connects.
		System.clearProperty("javax.net.ssl.trustStore");
		V2PClient.prepareTrustAllSSLEnv();
		try {
			assertEquals(V2PClient.EXCEPTION_PARAMETER, new V2PClient(USER, PASSWORD, "target/").SetMonitor("localhost", "https", httpsPort));
		} finally {
			System.setProperty("javax.net.ssl.trustStore", "target/monitor-standin.p12");
			V2PClient.prepareTrustAllSSLEnv();
		}
		// java.util.Timer names its threads Timer-N, and a non-daemon one would keep the JVM
		// running, so every such thread here must be a daemon.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !t.isDaemon()));
		assertEquals(V2PClient.INVALID_CREDENTIA, new V2PClient(USER, "wrong", "target/").SetMonitor("localhost", "http", http.server.getAddress().getPort()));

		// With the data's domain emptied, a user name with no domain part is expected to validate,
		// so the client must send an empty domain.
		http.data.setProperty("domain", "");
		try {
			connect("Administrator", PASSWORD, "target/", http);
		} finally {
			http.data.setProperty("domain", "HYPERV01");
		}

		// Binds and closes a socket to learn a port where nothing listens, so SetMonitor should
		// fail to connect.
		int freePort;
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		assertEquals(V2PClient.EXCEPTION_PARAMETER, new V2PClient(USER, PASSWORD, "target/").SetMonitor("localhost", "http", freePort));
	}

	@Test
	public void listsTheVmsAndTheirStates() {
		V2PClient client = connect();
		List<VirtualMachineInfo> vmList = new ArrayList<VirtualMachineInfo>();
		assertEquals(0, client.GetHyperVVmList(vmList));
		assertEquals(2, vmList.size());
		for (VirtualMachineInfo vm : vmList) {
			// On this monitor, 2 is the state PowerOnHyperVVM sets and 3 the one ShutdownHyperVVM
			// sets. The data starts RUNNING_VM at 2 and the other VM at 3.
			assertEquals(vm.getVmGuid().equals(RUNNING_VM) ? 2 : 3, client.GetHyperVVmState(vm.getVmGuid()));
		}
		assertEquals(V2PClient.EXCEPTION_PARAMETER, client.GetHyperVVmState("unknown"));
	}

	@Test
	public void powersOnAndShutsDown() {
		V2PClient client = connect();
		assertEquals(0, client.PowerOnHyperVVM(OFF_VM));
		assertEquals(2, client.GetHyperVVmState(OFF_VM));
		// Shutting down returns OFF_VM to state 3, which listsTheVmsAndTheirStates expects
		// whatever order the tests run in.
		assertEquals(0, client.ShutdownVM(OFF_VM));
		assertEquals(3, client.GetHyperVVmState(OFF_VM));
	}

	@Test
	public void takesListsCountsAndDeletesSnapshots() {
		V2PClient client = connect();
		String snapGuid = client.TakeHyperVVmSnapshot(OFF_VM, "before upgrade", "by the test");
		List<VMSnapshotsInfo> snapshotList = new ArrayList<VMSnapshotsInfo>();
		assertEquals(0, client.GetHyperVVmSnapshots(OFF_VM, snapshotList));
		// A count of 2 means the data already holds one snapshot of OFF_VM besides the new one.
		// Deleting the new one brings the count back to 1 for other tests.
		assertEquals(2, snapshotList.size());
		assertTrue(snapshotList.stream().anyMatch(s -> s.getSnapshotGuid().equals(snapGuid) && s.getSnapshotName().equals("before upgrade")));
		assertEquals(2, client.GetHyperVVmAllSnapshotsCount(OFF_VM));

		assertEquals(0, client.DeleteSnapshotAsync(OFF_VM, snapGuid));
		assertEquals(1, client.GetHyperVVmAllSnapshotsCount(OFF_VM));
		// The deleted snapshot's entries are gone, so a second delete is rejected. A snapshot of
		// an unknown VM returns an empty GUID.
		assertEquals(V2PClient.EXCEPTION_PARAMETER, client.DeleteSnapshotAsync(OFF_VM, snapGuid));
		assertEquals("", client.TakeHyperVVmSnapshot("unknown", "name", "notes"));
	}

	@Test
	public void tellsTheHyperVRoleAndTheHaTransPort() {
		V2PClient client = connect();
		assertTrue(client.IsHyperVRoleInstalled());
		assertEquals(4090, client.GetMonitorHATransPort());
	}

	@Test
	public void fetchesEachAdrDocument() {
		V2PClient client = connect();
		assertEquals("<AdrConfig vm=\"web01\" from=\"monitee\"/>", client.GetAdrconfigFromVMMonitee(RUNNING_VM, "web01"));
		assertEquals("<AdrInfoC vm=\"web01\" from=\"monitee\"/>", client.GetAdrInfoCFromVMMonitee(RUNNING_VM, "web01"));
		assertEquals("<AdrConfig vm=\"web01\" from=\"monitor\"/>", client.GetAdrconfigFromMonitor(RUNNING_VM, "web01"));
		assertEquals("<IVMAdrConfig vm=\"web01\" from=\"monitor\"/>", client.GetIVMAdrconfigFromMonitor(RUNNING_VM, "web01"));
		assertEquals("<AdrInfoC vm=\"web01\" from=\"monitor\"/>", client.GetAdrInfoCFromMonitor(RUNNING_VM, "web01"));
		assertEquals("", client.GetAdrconfigFromMonitor("unknown", "none"));
	}

	@Test
	public void callsBeforeSetMonitorFail() {
		// No SetMonitor call comes first, so each call gives its failure result:
		// INVALID_PARAMETER, an empty string or false.
		V2PClient client = new V2PClient(USER, PASSWORD, "target/");
		List<VirtualMachineInfo> vmList = new ArrayList<VirtualMachineInfo>();
		assertEquals(V2PClient.INVALID_PARAMETER, client.GetHyperVVmList(vmList));
		assertEquals("", client.TakeHyperVVmSnapshot(OFF_VM, "name", "notes"));
		assertFalse(client.IsHyperVRoleInstalled());
	}
}
