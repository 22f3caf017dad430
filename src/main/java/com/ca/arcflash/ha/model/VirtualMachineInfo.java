/*
 * Holds one virtual machine's GUID and name as bean properties, as the monitor service lists them.
 */
package com.ca.arcflash.ha.model;

public class VirtualMachineInfo {

	private String vmGuid;
	private String vmName;

	public String getVmGuid() {
		return vmGuid;
	}

	public void setVmGuid(String vmGuid) {
		this.vmGuid = vmGuid;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
}
