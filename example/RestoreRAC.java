// Does the installer's part: creates the custom action and runs it with the system properties given.
public class RestoreRAC {
  public static void main(String[] args) {
    new com.ibm.restore.rac.configuration.RestoreRACConfiguration().run();
  }
}
