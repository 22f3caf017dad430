package com.ca.arcflash.client.v2p;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.model.VirtualMachineInfo;
import com.ca.arcflash.webservice.EasyX509TrustManager;
import com.ca.arcflash.webservice.WebServiceClientProxy;
import com.ca.arcflash.webservice.WebServiceFactory;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class V2PClient {
    
	public final static int INVALID_CREDENTIA = -1;
	public final static int INVALID_PARAMETER = -3;
	public final static int EXCEPTION_PARAMETER = -2;
	
	private String userName = "";
	private String password = "";
	
	private Timer timer;
	private static final int REFRESH_INTERVAL = 1000 * 20; 
	private WebServiceClientProxy client;
	private final Logger logger = Logger.getLogger(V2PClient.class);
	private String logPath = System.getProperty("user.dir");
	
	static {
		try{
			prepareTrustAllSSLEnv();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	static public void prepareTrustAllSSLEnv()throws NoSuchAlgorithmException, KeyManagementException,
		KeyStoreException {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier(){

			// asked only when the certificate does not name the host
			public boolean verify(String hostname, SSLSession session) {
				return false;
			}
		});
		
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(new X509KeyManager[0], new TrustManager[] {new EasyX509TrustManager(null)}, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
	}
	
	/**
	 * create the client and set up its log file
	 * 
	 * @param   userName the host login user name
	 * @param    password   the host login password
	 * @param strLogPath the log output path
	 */

	public V2PClient(String userName, String password, String strLogPath)
	{
		this.userName = userName;
		this.password = password;
		
		if ( strLogPath == null || strLogPath.isEmpty() )
		{
			logPath += "\\V2PClient.log";
		}
		else 
		{
			if ( strLogPath.charAt( strLogPath.length() - 1 ) == '\\' )
			{
				logPath = strLogPath + "V2PClient.log";
			}else
			{
				logPath = strLogPath + "\\V2PClient.log";
			}
			
		}
		
		String pattern = "%d{ISO8601} [%p] %C{1}.%M - %m%n";
		PatternLayout layout = new PatternLayout(pattern);
		FileAppender appender = null;
		try {
			appender = new FileAppender(layout, logPath, true);
		} catch(Exception ex ) {
			ex.printStackTrace();
		}
		
		logger.addAppender(appender);
		logger.setLevel(Level.INFO);
	}
	
	private String GetDomainName(String strUserInput )
	{
		String strDomain = "";
		
		if ( strUserInput == null || strUserInput.isEmpty())
			return strDomain;
		
		int pos = strUserInput.indexOf("\\");
		if ( pos != -1 ) 
			strDomain = strUserInput.substring(0,pos);
		
		return strDomain;
	}
	
	private String GetUserName(String strUserInput )
	{
		String strUser = "";
		
		if ( strUserInput == null || strUserInput.isEmpty())
			return strUser;
		
		int pos = strUserInput.indexOf("\\");
		if ( pos == -1 ) 
		{
			strUser = strUserInput;
		}else
		{
			strUser = strUserInput.substring(pos+1);
		}
		
		return strUser;
	}
	
	private int StartRefreshMonitorWebservice()
	{
		if ( client == null )
		{
			logger.warn("the client is null");
			return V2PClient.INVALID_PARAMETER;
		}
		
		if ( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		
		TimerTask task = new TimerTask()
		{
			public void run() 
			{
				try 
				{
				    client.getServiceV2().validateUser(GetUserName(userName), password,GetDomainName(userName));
				} catch(Exception ex)
				{
					logger.error("Failed to refresh the monitor webservice");
					logger.error(ex);
					timer.cancel();
					timer = null;
				}
			}
		};
		
		timer = new Timer(true);
		timer.schedule(task,V2PClient.REFRESH_INTERVAL,V2PClient.REFRESH_INTERVAL);
		return 0;
	}
	
    /**
     * connect to the monitor and validate the user
     * @param   serverName  the host server name or ip
     * @param	protocol	the protocol: http or https
     * @param	port		the server port
     * @return 		    	0 if Ok
     */
	public int SetMonitor(String serverName, String protocol ,int port)
	{
		logger.info("Connect to server:" + serverName + " protocol:" + protocol + " port:" + port);
		
		try 
		{
		     client = WebServiceFactory.getFlashServiceV2(protocol, serverName, port);
		     
		     if ( client == null )
			 {
			     logger.warn("The client is null");
			 	 return V2PClient.INVALID_PARAMETER;
			  } 
		     
		} catch(Exception ex) 
		{
		     logger.error(ex.getMessage(), ex);
			 return V2PClient.EXCEPTION_PARAMETER;
		}
		
		try
		{
			client.getServiceV2().validateUser(GetUserName(userName), password,GetDomainName(userName));
			StartRefreshMonitorWebservice();
			return 0;
		} catch ( Exception ex )
		{
			 logger.error(ex.getMessage(), ex);
			 return V2PClient.INVALID_CREDENTIA;
		}
	}
	
	/**
     * get the hyperV VM list
     * @param	vmList: the vm list which  get
     * @return 		    	0 if Ok
     */
	public int GetHyperVVmList(List<VirtualMachineInfo> vmList)
	{
		if ( client == null )
		 {
		     logger.warn("the client is null");
		 	 return V2PClient.INVALID_PARAMETER;
		  } 
		
		try 
		{
			VirtualMachineInfo[] vmArray = client.getServiceV2().GetHyperVVmList();
			for (VirtualMachineInfo virtualMachineInfo : vmArray) {
				vmList.add(virtualMachineInfo);
			}
			
			return 0;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
	 /**
     * get the vm state
     * @param	      vmGuid: the vm guid
     * @return 		    	the vm state
     */
	public int GetHyperVVmState(String vmGuid)
	{
		if ( client == null )
		{
		    logger.warn("the client is null");
		 	return V2PClient.INVALID_PARAMETER;
		}
		
		try 
		{
			return client.getServiceV2().GetHyperVVmState(vmGuid);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
	/**
     * get the VM snapshot List
     * @param	      vmGuid: the vm guid
     * @param	      snapshotList: the vm snapshot list
     * @return 		    	0 if Ok
     */
	public int GetHyperVVmSnapshots(String vmGuid , List<VMSnapshotsInfo> snapshotList)
	{
		if ( client == null )
		{
		    logger.warn("the client is null");
		 	return V2PClient.INVALID_PARAMETER;
		}
		
		try 
		{
			VMSnapshotsInfo[]  vmSnapshotArray = client.getServiceV2().GetHyperVVmSnapshots(vmGuid);
			for (VMSnapshotsInfo vmSnapshotsInfo : vmSnapshotArray) {
				snapshotList.add(vmSnapshotsInfo);
			}
			
			return 0;
			
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
	 /**
     * power on vm
     * @param	      vmGuid: the vm guid
     * @return 		    	0 if Ok
     */
	public int PowerOnHyperVVM(String vmGuid)
	{
		if ( client == null )
		{
		    logger.warn("the client is null");
		 	return V2PClient.INVALID_PARAMETER;
		}
		
		try 
		{
			return client.getServiceV2().PowerOnHyperVVM(vmGuid);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
	 /**
     * shutdown vm
     * @param	      vmGuid: the vm guid
     * @return 		    	0 if Ok
     */
	public int ShutdownVM(String vmGuid)
	{
		if ( client == null )
		{
		    logger.warn("the client is null");
		 	return V2PClient.INVALID_PARAMETER;
		}
		
		try 
		{
			return client.getServiceV2().ShutdownHyperVVM(vmGuid);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
	/**
     * take vm snapshot
     * @param	      vmGuid: the vm guid
     * @return        snapshotGUID:the snapshot GUID
     */
    public String TakeHyperVVmSnapshot(String vmGuid, String snapshotName, String snapshotNotes)
    {
    	if ( client == null )
		{
		    logger.warn("the client is null");
		 	return "";
		}
		
		try 
		{
			return client.getServiceV2().TakeHyperVSnapshot(vmGuid,snapshotName,snapshotNotes);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return "";
		}
    }
        
    /**
     * determine whether HyperV role had been installed
     * @return 		    	true if installed
     */
	public boolean IsHyperVRoleInstalled()
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return false;
		}
		
		try 
		{
			return client.getServiceV2().isHyperVRoleInstalled();
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return false;
		}
	}
	
	/**
     * get the count of all snapshots of the vm
     * @param	      vmGuid: the vm guid
     * @return 		    	virtual machine all snapshots count
     */
	public int GetHyperVVmAllSnapshotsCount(String vmGuid)
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return V2PClient.INVALID_PARAMETER;
		}
		
		try 
		{
			return client.getServiceV2().getHyperVVmAllSnapshotsCount(vmGuid);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
	/**
     * get the monitor ha trans port
     * @return 		    	the ha trans port
     */
	public int GetMonitorHATransPort()
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return V2PClient.INVALID_PARAMETER;
		}
		
		try 
		{
			return client.getServiceV2().getHATransPort();
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
	/**
     * get the adrconfig of the vm from the monitee
     * @param	      vmuuid    the vm uuid
     * @param		  vmname    the vm name
     * @return 		    	the adrconfig, or "" on failure
     */
	public String GetAdrconfigFromVMMonitee( String vmuuid , String  vmname)
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return "";
		}
		
		try 
		{
			return client.getServiceV2().getAdrconfigFromVMMonitee(vmuuid,vmname);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return "";
		}
	}
	
	/**
     * get the adrinfoc of the vm from the monitee
     * @param	      vmuuid    the vm uuid
     * @param		  vmname    the vm name
     * @return 		    	the adrinfoc, or "" on failure
     */
	public String GetAdrInfoCFromVMMonitee( String  vmuuid , String vmname)
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return "";
		}
		
		try 
		{
			return client.getServiceV2().GetAdrInfoCFromVMMonitee(vmuuid,vmname);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return "";
		}
	}
	
	/**
     * get the adrconfig of the vm from the monitor
     * @param	      vmuuid    the vm uuid
     * @param		  vmname    the vm name
     * @return 		    	the adrconfig, or "" on failure
     */
	public String GetAdrconfigFromMonitor( String  vmuuid , String  vmname)
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return "";
		}
		
		try 
		{
			return client.getServiceV2().getAdrconfigFromMonitor(vmuuid,vmname);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return "";
		}
	}
	
	/**
     * get the IVM adrconfig of the vm from the monitor
     * @param	      vmuuid    the vm uuid
     * @param		  vmname    the vm name
     * @return 		    	the adrconfig, or "" on failure
     */
	public String GetIVMAdrconfigFromMonitor( String  vmuuid , String  vmname)
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return "";
		}
		
		try 
		{
			return client.getServiceV2().GetIVMAdrconfigFromMonitor(vmuuid,vmname);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return "";
		}
	}
	
	/**
     * get the adrinfoc of the vm from the monitor
     * @param	      vmuuid    the vm uuid
     * @param		  vmname    the vm name
     * @return 		    	the adrinfoc, or "" on failure
     */
	public String GetAdrInfoCFromMonitor( String  vmuuid , String vmname)
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return "";
		}
		
		try 
		{
			return client.getServiceV2().GetAdrInfoCFromMonitor(vmuuid,vmname);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return "";
		}
	}
	
	/**
    * delete the snapshot 
    * @param	           strVMGuid: vmguid
    * @param	           strSnapGuid: snapshot guid
    * @return              errorcode
    */
	public int DeleteSnapshotAsync(String strVMGuid, String strSnapGuid)
	{
		if ( client == null )
		{
		    logger.warn("The client is null");
		 	return V2PClient.INVALID_PARAMETER;
		}
		
		try 
		{
			return client.getServiceV2().DeleteSnapshotAsync(strVMGuid,strSnapGuid);
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return V2PClient.EXCEPTION_PARAMETER;
		}
	}
	
}
