/*
 * Powers UHF hardware by running shell echo commands against sysfs and proc nodes chosen by a
 * static hardware version, then leaves serial I/O to the Common.UHFClient singleton.
 * Initializat_COMSR records the version, rewrites the command strings in LoadSerialConfig and then
 * runs them in OpenSerialPort. Open or close without loading the config first use whatever strings
 * are already set. CloseSerialPort signals the client's receive thread to exit and runs the close
 * commands. ResetSerialAndPowerOn cycles the main power node and rebuilds the client. Sends
 * convert bytes to chars and go through UHF_CMD.
 */
package DrateZo;

import Common.ShellUtils;
import Common.UHFClient;

import android.util.Log;

import com.example.AnalysisTools.Conversion;

public class SerialPort_P6300 {
    /**
     * Defaults match version 442. cmd_open4 and cmd_close4 are never reassigned, so version
     * 191031, which runs them, always uses the vbat_out_en node.
     */
    private String cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
    private String cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
    private String cmd_open1 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
    private String cmd_open2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
    private String cmd_open3 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
    private String cmd_open4 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";

    private String cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
    private String cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
    private String cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
    private String cmd_close4 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";

    public Boolean ret;
    public static String DevMode = "P6300";
    /**
     * Static, while the command strings belong to each instance, so another instance's init can
     * change which branches this one runs.
     */
    public static int Hwversion = 442;

    public void SetDevMode(String mode)
    {
        DevMode = mode;
    }

    public void Initializat_COMSR(int hwversion) {
        Hwversion = hwversion;
        LoadSerialConfig();
        OpenSerialPort();
    }

    /**
     * Any version outside 442, 511, 51102 and 191031 leaves every command string as it was, either
     * the defaults or what an earlier call set.
     */
    public void LoadSerialConfig() {

        if (Hwversion == 442) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
        }

        if (Hwversion == 511) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
            cmd_open1 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_open2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_open3 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";

            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
            cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
        }
        // Power switches through gpio_112, and the secondary pair writes on or off to
        // /proc/uart3_3v3_en.
        if (Hwversion == 51102) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";

            cmd_open1 = "echo on > /proc/uart3_3v3_en";
            cmd_close1 = "echo off > /proc/uart3_3v3_en";
        }

        if (Hwversion == 191031) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_open1 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_open2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_open3 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
            cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
        }

    }

    /**
     * Command order by version, traced: 442 writes only dc_in_en 1; 511 writes vbat_out_en 1,
     * gpio_112 1, uart_a 0, uart_b 1. 51102 writes gpio_112 1 then uart3_3v3_en on; 191031 writes
     * dc_in_en 1, vbat_out_en 1, gpio_112 1, uart_a 0, uart_b 1. The root check result is passed
     * to every command call.
     */
    public void OpenSerialPort() {
        Boolean ret = ShellUtils.checkRootPermission();
        ShellUtils.execCommand(cmd_open, ret);
        if (Hwversion == 511) {
            ShellUtils.execCommand(cmd_open1, ret);
            ShellUtils.execCommand(cmd_open2, ret);
            ShellUtils.execCommand(cmd_open3, ret);
        }
        if (Hwversion == 51102)
            ShellUtils.execCommand(cmd_open1, ret);

        if (Hwversion == 191031) {
            ShellUtils.execCommand(cmd_open4, ret);
            ShellUtils.execCommand(cmd_open1, ret);
            ShellUtils.execCommand(cmd_open2, ret);
            ShellUtils.execCommand(cmd_open3, ret);
        }

        // The client is built only after all power commands have been issued.
        UHFClient.getInstance(DevMode);
    }

    public void CloseSerialPort() {
        // A client receive thread already cleared (a second close) is skipped; a null mUHF throws
        // NullPointerException, which is not caught here.
        if (UHFClient.mUHF.recvtagsdata_thread != null) UHFClient.mUHF.recvtagsdata_thread.exit = true;
        UHFClient.mUHF.recvtagsdata_thread = null;
        Boolean ret = ShellUtils.checkRootPermission();
        Log.e("TAG", "ret=" + ret);
        ShellUtils.execCommand(cmd_close, ret);
        if (Hwversion == 511) {
            ShellUtils.execCommand(cmd_close1, ret);
            ShellUtils.execCommand(cmd_close2, ret);
            ShellUtils.execCommand(cmd_close3, ret);
        }
        if (Hwversion == 51102)
            ShellUtils.execCommand(cmd_close1, ret);
        if (Hwversion == 191031) {
            ShellUtils.execCommand(cmd_close4, ret);
            ShellUtils.execCommand(cmd_close1, ret);
            ShellUtils.execCommand(cmd_close2, ret);
            ShellUtils.execCommand(cmd_close3, ret);
        }
    }

    /**
     * Only cmd_close runs before the 150 ms pause. For 511, vbat_out_en goes off and back on,
     * while gpio_112 and the uart nodes are only rewritten by the open sequence. As in
     * CloseSerialPort, a null mUHF throws here, uncaught.
     */
    public void ResetSerialAndPowerOn() {
        if (UHFClient.mUHF.recvtagsdata_thread != null) UHFClient.mUHF.recvtagsdata_thread.exit = true;
        UHFClient.mUHF.recvtagsdata_thread = null;
        Boolean ret = ShellUtils.checkRootPermission();
        Log.e("TAG", "ret=" + ret);
        ShellUtils.execCommand(cmd_close, ret);
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ret = ShellUtils.checkRootPermission();
        ShellUtils.execCommand(cmd_open, ret);
        if (Hwversion == 511) {
            ShellUtils.execCommand(cmd_open1, ret);
            ShellUtils.execCommand(cmd_open2, ret);
            ShellUtils.execCommand(cmd_open3, ret);
        }
        if (Hwversion == 51102)
            ShellUtils.execCommand(cmd_open1, ret);
        if (Hwversion == 191031) {
            ShellUtils.execCommand(cmd_open4, ret);
            ShellUtils.execCommand(cmd_open1, ret);
            ShellUtils.execCommand(cmd_open2, ret);
            ShellUtils.execCommand(cmd_open3, ret);
        }

        // The stored client reference is cleared first, so getInstance runs with that field empty,
        // using the current DevMode.
        UHFClient.instance = null;
        UHFClient.getInstance(DevMode);
    }

    /**
     * The converted char array's own length is passed as the count, with the client's stored
     * com_fd as the port handle.
     */
    public Boolean SendToSerialPort(byte[] sendData, Boolean noResponse) {
        char[] sendbuff = Conversion.bytetochar(sendData);
        return UHFClient.mUHF.UHF_CMD(UHFClient.mUHF.com_fd, sendbuff, sendbuff.length, noResponse);
    }

}
