/*
 * Tests that `RestoreRACConfiguration.run()` rebuilds the agent settings file from system
 * properties. Each test first gets a temporary install folder holding `lib/config.jar`. It then
 * sets the OS, the install location (a registry key on win32, a properties file on linux) and the
 * access options, runs the restore, and reads `config/settings.properties` back from that folder.
 * The tests share JVM-wide system properties, which `tearDown` resets from a snapshot.
 */
package com.ibm.restore.rac.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestoreRACConfigurationTest {

  /**
   * Absolute path, so the linux test needs write access there; `tearDown` deletes the file after
   * every test.
   */
  private static final Path CDI_REF = Paths.get("/etc/IBM/IBMAGENT_70/.sdpinst/cdi_ref.properties");
  /**
   * Set as a system property because the `PlatformOperationsProvider` here answers `regRead` with
   * `System.getProperty` of the whole key.
   */
  private static final String REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Rational Agent Controller\\InstallHome";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * JUnit creates a fresh instance per test, so each test restores the properties as they stood
   * before its own `setUp`.
   */
  private final Properties saved = (Properties) System.getProperties().clone();
  private File install;
  private String java;

  @Before
  public void setUp() throws IOException {
    // The space in the name makes the install path contain a space.
    install = tmp.newFolder("rac home");
    Files.createDirectories(install.toPath().resolve("lib"));
    // Needs `target/config.jar` to be built already, or every test fails in `setUp`.
    Files.copy(Paths.get("target/config.jar"), install.toPath().resolve("lib/config.jar"));
    java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    // A value starting with "1" turns restoring on; see the last test.
    System.setProperty("RestoreRAC", "1");
    System.setProperty("RAC_JAVA_PATH", java);
    System.setProperty("RAC_ACCESS_ALL", "false");
    System.setProperty("RAC_ACCESS_LOCAL", "true");
    System.setProperty("RAC_ACCESS_CUSTOM", "false");
  }

  @After
  public void tearDown() throws IOException {
    Files.deleteIfExists(CDI_REF);
    System.setProperties(saved);
  }

  private Properties settings() throws IOException {
    Properties settings = new Properties();
    try (InputStream in = new FileInputStream(new File(install, "config/settings.properties"))) {
      settings.load(in);
    }
    return settings;
  }

  @Test
  public void linuxRestoresSettingsFromCdiRefLocation() throws IOException {
    Files.createDirectories(CDI_REF.getParent());
    Files.write(CDI_REF, ("rac_install_info.installLocation.location=" + install).getBytes());
    System.setProperty("osgi.os", "linux");
    // With `ALL` false, `LOCAL` true and `CUSTOM` true, the expected `ALLOW` is `CUSTOM`.
    System.setProperty("RAC_ACCESS_CUSTOM", "true");
    System.setProperty("RAC_SECURITY", "true");
    System.setProperty("RAC_VUSERS", "alice,bob");
    System.setProperty("RAC_VHOSTS", "host one");
    new RestoreRACConfiguration().run();
    Properties settings = settings();
    assertEquals(install.toString(), settings.getProperty("RASERVER_HOME"));
    assertEquals("CUSTOM", settings.getProperty("ALLOW"));
    assertEquals("alice,bob", settings.getProperty("USERS"));
    assertEquals("host one", settings.getProperty("HOSTS"));
    assertEquals("true", settings.getProperty("SECURITY"));
    assertEquals(java, settings.getProperty("JAVA_PATH"));
  }

  @Test
  public void windowsRestoresSettingsFromRegistryLocation() throws IOException {
    System.setProperty("osgi.os", "win32");
    System.setProperty(REG_KEY, install.toString());
    // With `ALL` cleared and `LOCAL` true, the expected `ALLOW` is `LOCAL`.
    System.clearProperty("RAC_ACCESS_ALL");
    new RestoreRACConfiguration().run();
    assertEquals("LOCAL", settings().getProperty("ALLOW"));
  }

  @Test
  public void failedSetConfigRunIsReported() {
    System.setProperty("osgi.os", "win32");
    System.setProperty(REG_KEY, install.toString());
    // Without the jar the launched `SetConfig` fails; `run()` must report this on stderr rather
    // than throw.
    new File(install, "lib/config.jar").delete();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream stderr = System.err;
    System.setErr(new PrintStream(err));
    try {
      new RestoreRACConfiguration().run();
    } finally {
      // Restored in `finally` so later output is not swallowed if `run()` throws.
      System.setErr(stderr);
    }
    assertTrue(err.toString().contains("SetConfig exited with"));
  }

  @Test
  public void restoresNothingUnlessFlagStartsWithOne() {
    System.setProperty("osgi.os", "win32");
    System.setProperty(REG_KEY, install.toString());
    // "true" does not start with "1", so no `config` directory may appear.
    System.setProperty("RestoreRAC", "true");
    new RestoreRACConfiguration().run();
    assertFalse(new File(install, "config").exists());
  }
}
