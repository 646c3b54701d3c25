// Stand-in for the installer host's platform operations provider. This machine has no Windows
// registry, so a key's value is the system property named by the whole key (null when unset).
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

public class PlatformOperationsProvider implements IPlatformOperationsProvider {

  public static IPlatformOperationsProvider getProvider() {
    return new PlatformOperationsProvider();
  }

  public String regRead(String key) {
    return System.getProperty(key);
  }
}
