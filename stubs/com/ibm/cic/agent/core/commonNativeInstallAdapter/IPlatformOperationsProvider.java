// Stand-in for the installer host's platform operations API, which no registry serves.
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import org.eclipse.core.runtime.CoreException;

public interface IPlatformOperationsProvider {

  /** Reads the registry value at the given key, or null when it is absent. */
  String regRead(String key) throws CoreException;
}
