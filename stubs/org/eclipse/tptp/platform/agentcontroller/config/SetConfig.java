// Stand-in for the Agent Controller's configuration tool, which ships only with its install.
// It stores each NAME=VALUE argument in RASERVER_HOME/config/settings.properties; -s (silent)
// is taken, and it prints nothing.
package org.eclipse.tptp.platform.agentcontroller.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class SetConfig {

  public static void main(String[] args) throws IOException {
    Properties settings = new Properties();
    for (String arg : args) {
      int eq = arg.indexOf('=');
      if (eq > 0) {
        settings.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
      }
    }
    File config = new File(settings.getProperty("RASERVER_HOME"), "config");
    config.mkdirs();
    try (OutputStream out = new FileOutputStream(new File(config, "settings.properties"))) {
      settings.store(out, null);
    }
  }
}
