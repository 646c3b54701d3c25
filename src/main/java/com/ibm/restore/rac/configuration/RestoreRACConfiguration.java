/*
 * Restores an agent controller's configuration when the RestoreRAC system property starts with
 * "1". run finds the install directory from the Windows registry on win32 or a properties file on
 * linux, reads RAC_* system properties, and runs the SetConfig class in a child Java process.
 * Results go into static fields shared by every instance, so each run overwrites the last.
 * Exceptions stay inside run: most print a stack trace, while I/O errors on the linux file are
 * silently ignored.
 */
package com.ibm.restore.rac.configuration;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

public class RestoreRACConfiguration {

  private static final String CDI_REF_PATH = "/etc/IBM/IBMAGENT_70/.sdpinst/cdi_ref.properties";
  private static final String RAC_INSTALL_PATH_KEY = "rac_install_info.installLocation.location";

static String JAVA_PATH;
static String SECURITY; 
static String SECURITY_DISABLE; 
static String ACCESS_ALL; 
static String ACCESS_LOCAL; 
static String ACCESS_CUSTOM; 
static String USERS; 
static String HOSTS; 
static String WAS_HOME_V5; 
static String WAS_HOME_V51; 
static String WAS5; 
static String WAS6; 
/**
 * Stays at its last value unless one of the three access flags is "true", so a second run can
 * inherit a choice from the first.
 */
static String ALLOW = "ALL";
/**
 * Remains null unless a lookup returns a non-empty value.
 */
String MyRACLocation = null;

public void run() {

    // Make sure we only run when told
    try {
    	String RestoreRACFlag = System.getProperty("RestoreRAC");
		boolean RestoreRAC = false;	
		// Any value beginning with "1", such as "1" or "10", enables the restore.
		if (RestoreRACFlag != null) RestoreRAC = RestoreRACFlag.startsWith("1");    

		if (!RestoreRAC || RestoreRACFlag == null ) {          	
		   return; 
		} else {
      
			IPlatformOperationsProvider provider = null;
    	
   		// If on Windows, query the registry to determine the install location
   		if ("win32".equals(Platform.getOS())) {
     		try {
         	  provider = PlatformOperationsProvider.getProvider();
         	  String RACkey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Rational Agent Controller\\InstallHome";
         			  // An empty or null registry value leaves the location unchanged.
         			  String RAClocation = provider.regRead(RACkey);
         			  if (RAClocation != null && RAClocation.length() > 0) {
         		  MyRACLocation = RAClocation;
         			  }
     		} catch (CoreException e) {
     		e.printStackTrace();
     		}
   		}
   		if ("linux".equals(Platform.getOS())) {
   			Properties cdi_prop = new Properties();
         	// Try-with-resources closes the stream; if the file is missing, the location stays as
         	// it was.
         	try (FileInputStream fin = new FileInputStream(CDI_REF_PATH)) {
	           cdi_prop.load(fin);
	           String RACPath = cdi_prop.getProperty(RAC_INSTALL_PATH_KEY);
	           if (RACPath != null && RACPath.length() > 0) {
	        	   MyRACLocation = RACPath;
	           }
	  	   } catch (FileNotFoundException ex) {
	   	   } catch (IOException io_ex ) {
		   }
   		}

   		// Get the current settings
   		JAVA_PATH = System.getProperty("RAC_JAVA_PATH");
   		// An unset property is null, and string concatenation in the command turns it into the
   		// text "null".
   		SECURITY = System.getProperty("RAC_SECURITY"); 
   		SECURITY_DISABLE = System.getProperty("RAC_SECURITY_DISABLE"); 
   		ACCESS_ALL = System.getProperty("RAC_ACCESS_ALL"); 
   		ACCESS_CUSTOM = System.getProperty("RAC_ACCESS_CUSTOM"); 
   		ACCESS_LOCAL = System.getProperty("RAC_ACCESS_LOCAL"); 
   		USERS = System.getProperty("RAC_VUSERS"); 
   		HOSTS = System.getProperty("RAC_VHOSTS"); 
   		WAS_HOME_V5 = System.getProperty("RAC_VWAS_HOME_V50"); 
   		WAS_HOME_V51 = System.getProperty("RAC_VWAS_HOME_V51");     	
   		WAS5 = System.getProperty("RAC_VWAS5"); 
   		WAS6 = System.getProperty("RAC_VWAS6"); 
   		      	
        // Determine the allowable users       	
        boolean myAccessAll = "true".equalsIgnoreCase(ACCESS_ALL);
    	
        if (myAccessAll)
    	      ALLOW = "ALL";
       	   	    	
        boolean myAccessLocal = "true".equalsIgnoreCase(ACCESS_LOCAL);

       	
       	if (myAccessLocal)
    	   	ALLOW = "LOCAL";
        	    	
        boolean myAccessCustom = "true".equalsIgnoreCase(ACCESS_CUSTOM);
    	    	
        // Later tests win: with both LOCAL and CUSTOM set to "true", ALLOW ends as "CUSTOM".
        if (myAccessCustom)
    	  	ALLOW = "CUSTOM";

		// Form a java command to set configuration settings.  
		String sp = System.getProperty("file.separator");

		// One element per argument, so a path or value containing spaces stays whole.
		String[] SetConfigCmd = {JAVA_PATH, "-classpath", MyRACLocation + sp + "lib" + sp + "config.jar", "org.eclipse.tptp.platform.agentcontroller.config.SetConfig", "-s", "RASERVER_HOME=" + MyRACLocation, "JAVA_PATH=" + JAVA_PATH, "ALLOW=" + ALLOW, "SECURITY=" + SECURITY, "WAS_HOME_V51=" + WAS_HOME_V51, "WAS_HOME_V5=" + WAS_HOME_V5, "HOSTS=" + HOSTS, "USERS=" + USERS};
        Runtime rt = Runtime.getRuntime();
        // The array form passes each argument to the program directly, with no shell splitting.
        Process myProc = rt.exec(SetConfigCmd);
        // waitFor blocks until the child exits, and a nonzero code becomes an exception handled
        // below.
        if (myProc.waitFor() != 0) throw new IOException("SetConfig exited with " + myProc.exitValue());
        
      } 

    } catch (Exception e) {
  		// Catches all exceptions, so callers never see a failure.
  		e.printStackTrace();
    }

}

}
