// Stand-in for the vendor's Common.ShellUtils: root shell commands that switch the UHF module's power and UART
// lines. The stand-in's module needs no switching, so nothing is run.
package Common;

public class ShellUtils {
    public static boolean checkRootPermission() {
        return true;
    }

    public static int execCommand(String command, boolean isRoot) {
        return 0;
    }
}
