/*
 * Holds one snapshot's GUID and name as bean properties, the form in which the monitor service
 * returns a VM's snapshots.
 */
package com.ca.arcflash.ha.model;

public class VMSnapshotsInfo {

	private String snapshotGuid;
	private String snapshotName;

	public String getSnapshotGuid() {
		return snapshotGuid;
	}

	public void setSnapshotGuid(String snapshotGuid) {
		this.snapshotGuid = snapshotGuid;
	}

	public String getSnapshotName() {
		return snapshotName;
	}

	public void setSnapshotName(String snapshotName) {
		this.snapshotName = snapshotName;
	}
}
