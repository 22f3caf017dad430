/*
 * Declares the SOAP operations of the monitor service under WebServiceFactory.NAMESPACE.
 * WebServiceFactory builds a client port of this interface from the WSDL the server publishes, and
 * a server endpoint implements it through endpointInterface. Lists come back as arrays of
 * VirtualMachineInfo or VMSnapshotsInfo beans. validateUser returns nothing, so a rejected user
 * has to come back as a SOAP fault.
 */
package com.ca.arcflash.webservice;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VirtualMachineInfo;

import javax.jws.WebService;

/**
 * the monitor web service of a Hyper-V host
 */
@WebService(targetNamespace = WebServiceFactory.NAMESPACE)
public interface FlashServiceV2 {

	void validateUser(String userName, String password, String domain);

	VirtualMachineInfo[] GetHyperVVmList();

	int GetHyperVVmState(String vmGuid);

	VMSnapshotsInfo[] GetHyperVVmSnapshots(String vmGuid);

	int PowerOnHyperVVM(String vmGuid);

	int ShutdownHyperVVM(String vmGuid);

	String TakeHyperVSnapshot(String vmGuid, String snapshotName, String snapshotNotes);

	boolean isHyperVRoleInstalled();

	int getHyperVVmAllSnapshotsCount(String vmGuid);

	int getHATransPort();

	String getAdrconfigFromVMMonitee(String vmuuid, String vmname);

	String GetAdrInfoCFromVMMonitee(String vmuuid, String vmname);

	String getAdrconfigFromMonitor(String vmuuid, String vmname);

	String GetIVMAdrconfigFromMonitor(String vmuuid, String vmname);

	String GetAdrInfoCFromMonitor(String vmuuid, String vmname);

	int DeleteSnapshotAsync(String vmGuid, String snapGuid);
}
