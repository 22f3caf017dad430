/*
 * Holds the FlashServiceV2 port that WebServiceFactory creates and returns it unchanged.
 */
package com.ca.arcflash.webservice;

public class WebServiceClientProxy {

	private final FlashServiceV2 serviceV2;

	public WebServiceClientProxy(FlashServiceV2 serviceV2) {
		this.serviceV2 = serviceV2;
	}

	public FlashServiceV2 getServiceV2() {
		return serviceV2;
	}
}
