/*
 * Connects a V2PClient to the monitor named on the command line and, when SetMonitor returns 0,
 * prints each listed VM's GUID, name and state.
 */
import com.ca.arcflash.client.v2p.V2PClient;
import com.ca.arcflash.ha.model.VirtualMachineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * connects to a monitor and lists its VMs
 * args: protocol server port user password
 */
public class V2PClientExample {

	public static void main(String[] args) {
		V2PClient client = new V2PClient(args[3], args[4], "target");
		// SetMonitor takes server, protocol and port, so args[1] is passed ahead of args[0].
		int result = client.SetMonitor(args[1], args[0], Integer.parseInt(args[2]));
		System.out.println("SetMonitor: " + result);
		if (result == 0) {
			List<VirtualMachineInfo> vmList = new ArrayList<VirtualMachineInfo>();
			client.GetHyperVVmList(vmList);
			for (VirtualMachineInfo vm : vmList) {
				System.out.println(vm.getVmGuid() + " " + vm.getVmName() + " state " + client.GetHyperVVmState(vm.getVmGuid()));
			}
		}
	}
}
