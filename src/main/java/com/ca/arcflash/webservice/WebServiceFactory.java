package com.ca.arcflash.webservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class WebServiceFactory {

	public static final String NAMESPACE = "http://webservice.arcflash.ca.com/";
	public static final String SERVICE_NAME = "FlashServiceV2Service";
	public static final String SERVICE_PATH = "/FlashServiceV2";

	/**
	 * make a port of the monitor web service from the WSDL that it serves
	 * @param	protocol	the protocol: http or https
	 * @param	serverName	the host server name or ip
	 * @param	port		the server port
	 */
	public static WebServiceClientProxy getFlashServiceV2(String protocol, String serverName, int port) throws MalformedURLException {
		URL wsdl = new URL(protocol + "://" + serverName + ":" + port + SERVICE_PATH + "?wsdl");
		Service service = Service.create(wsdl, new QName(NAMESPACE, SERVICE_NAME));
		return new WebServiceClientProxy(service.getPort(FlashServiceV2.class));
	}
}
