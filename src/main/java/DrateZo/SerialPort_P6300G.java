/*
 * Switches a UHF module's serial link on or off by running root shell commands that write to files
 * under /sys or /proc, with the commands chosen by a static hardware version. After power is on,
 * it creates or recreates the UHF client. Initializat_COMSR stores the version, LoadSerialConfig
 * rewrites the command strings, and OpenSerialPort runs them, in that order, because
 * OpenSerialPort reads the strings as they stand. Close and reset first flag the client's
 * tag-receive thread to exit and drop it. Sending passes the data to the client's UHF_CMD.
 */
package DrateZo;

import Common.ShellUtils;
import Common.UHFClient;

import android.util.Log;

import com.example.AnalysisTools.Conversion;

// 串口配置
public class SerialPort_P6300G {
    /**
     * Passed to UHFClient.getInstance on every open and reset.
     */
    public static String DevMode = "P6300G";
    public Boolean ret;
    /**
     * Static, so all instances share one version. 442, 511, 51102 and 191031 each have a branch
     * below; any other value keeps the field defaults and runs only cmd_open or cmd_close.
     */
    public static int Hwversion = 442; // 硬件版本
    /**
     * The defaults match the 442 set. LoadSerialConfig overwrites only the fields its branch
     * names, so a field it skips keeps what an earlier load left.
     */
    private String cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
    private String cmd_open1 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
    private String cmd_open2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a"; //A低电平，B高电平
    private String cmd_open3 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
    private String cmd_open4 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
    private String cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
    private String cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
    private String cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
    private String cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
    private String cmd_close4 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";



    /**
     * 初始化串口
     */
    public void Initializat_COMSR(int hardver){// 硬件版本
        // The static version must be written before loading, because LoadSerialConfig and
        // OpenSerialPort both branch on it.
        Hwversion = hardver;
        LoadSerialConfig();
        OpenSerialPort();
    }

    //加载串口配置
    public void LoadSerialConfig() {// 加载串口配置
        if (Hwversion == 442) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
        }
        if (Hwversion == 511) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
            cmd_open1 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_open2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a"; //A低电平，B高电平
            cmd_open3 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_vbat_out_en";
            cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
        }
        if (Hwversion == 51102) {
            // Here gpio_112 moves into cmd_open, so 51102 opens gpio_112 first and then turns the
            // /proc switch on.
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_open1 = "echo on > /proc/uart3_3v3_en";
            cmd_close1 = "echo off > /proc/uart3_3v3_en";
        }
        // Uses the same lines as 511 but with dc_in_en as cmd_open; vbat_out_en still comes from
        // cmd_open4, which no branch changes.
        if (Hwversion == 191031) {
            cmd_open = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_open1 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_open2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a"; //A低电平，B高电平
            cmd_open3 = "echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";

            cmd_close = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en";
            cmd_close1 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_112";
            cmd_close2 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a";
            cmd_close3 = "echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_b";
        }
    }

    /**
     * 打开串口
     */
    public void OpenSerialPort(){
        Boolean ret = ShellUtils.checkRootPermission();
        // cmd_open runs first for every version. For 511 the full order is vbat_out_en=1,
        // gpio_112=1, uart_a=0, uart_b=1.
        ShellUtils.execCommand(cmd_open, ret);// 执行打开命令
        if (Hwversion == 511) { // 根据硬件版本选择命令 打开串口
            ShellUtils.execCommand(cmd_open1, ret);
            ShellUtils.execCommand(cmd_open2, ret);
            ShellUtils.execCommand(cmd_open3, ret);
        }
        if (Hwversion == 51102) { // 根据硬件版本选择命令 打开串口
            ShellUtils.execCommand(cmd_open1, ret);
        }
        if (Hwversion == 191031) { // 根据硬件版本选择命令 打开串口
            ShellUtils.execCommand(cmd_open4, ret);
            ShellUtils.execCommand(cmd_open1, ret);
            ShellUtils.execCommand(cmd_open2, ret);
            ShellUtils.execCommand(cmd_open3, ret);
        }

        // Runs once the lines are set, and without clearing UHFClient.instance first, unlike
        // ResetSerialAndPowerOn.
        UHFClient.getInstance(DevMode);// 创建UHF客户端
    }

    /**
     * 关闭串口
     */
    public void CloseSerialPort(){
        // 停止标签接收线程
        if (UHFClient.mUHF.recvtagsdata_thread != null) UHFClient.mUHF.recvtagsdata_thread.exit = true;
        // A thread already cleared (a second close) is skipped. The thread is asked to exit but is
        // not waited for.
        UHFClient.mUHF.recvtagsdata_thread = null;
        Boolean ret = ShellUtils.checkRootPermission();
        Log.e("TAG","ret=" + ret);
        // Mirrors the open branches, writing 0 to each line; for 191031, vbat_out_en goes off
        // right after dc_in_en.
        ShellUtils.execCommand(cmd_close, ret);
        if (Hwversion == 511) { // 根据硬件版本选择命令 关闭串口
            ShellUtils.execCommand(cmd_close1, ret);
            ShellUtils.execCommand(cmd_close2, ret);
            ShellUtils.execCommand(cmd_close3, ret);
        }
        if (Hwversion == 51102) { // 根据硬件版本选择命令 关闭串口
            ShellUtils.execCommand(cmd_close1, ret);
        }
        if (Hwversion == 191031) { // 根据硬件版本选择命令 关闭串口
            ShellUtils.execCommand(cmd_close4, ret);
            ShellUtils.execCommand(cmd_close1, ret);
            ShellUtils.execCommand(cmd_close2, ret);
            ShellUtils.execCommand(cmd_close3, ret);
        }
    }

    /**
     * 关闭串口然后重新开启串口
     */
    public void ResetSerialAndPowerOn(){
        // 停止标签接收线程
        if (UHFClient.mUHF.recvtagsdata_thread != null) UHFClient.mUHF.recvtagsdata_thread.exit = true;
        UHFClient.mUHF.recvtagsdata_thread = null;
        Boolean ret = ShellUtils.checkRootPermission();
        Log.e("TAG","ret=" + ret);
        // Only cmd_close is toggled; the other close lines are not written before every open line
        // is rewritten.
        ShellUtils.execCommand(cmd_close, ret);
        // Keeps the line off for 150 ms before reopening. If the sleep is interrupted, the trace
        // is printed and reopening still goes ahead.
        try {Thread.sleep(150);} catch (InterruptedException e) { e.printStackTrace(); }
        Boolean ret1 = ShellUtils.checkRootPermission();
        ShellUtils.execCommand(cmd_open, ret1);// 执行打开命令
        if (Hwversion == 511) { // 根据硬件版本选择命令 打开串口
            ShellUtils.execCommand(cmd_open1, ret1);
            ShellUtils.execCommand(cmd_open2, ret1);
            ShellUtils.execCommand(cmd_open3, ret1);
        }
        if (Hwversion == 51102) { // 根据硬件版本选择命令 打开串口
            ShellUtils.execCommand(cmd_open1, ret1);
        }
        if (Hwversion == 191031) { // 根据硬件版本选择命令 打开串口
            ShellUtils.execCommand(cmd_open4, ret1);
            ShellUtils.execCommand(cmd_open1, ret1);
            ShellUtils.execCommand(cmd_open2, ret1);
            ShellUtils.execCommand(cmd_open3, ret1);
        }
        // Clearing the static instance means the next getInstance call finds no earlier client
        // stored.
        UHFClient.instance = null;// 重置单例
        UHFClient.getInstance(DevMode);// 重新创建UHF客户端
    }

    /**
     * 发送数据到串口
     * @param data
     */
    public Boolean SendToSerialPort(byte[] data, Boolean noResponse){ // 发送数据到串口
        // len is the converted char count, so the whole buffer goes out in one UHF_CMD call, and
        // its result is returned unchanged.
        char[] toSend = Conversion.bytetochar(data);// byte[] 转 char[]
        int len = toSend.length;
        // 发送一条数据
        Boolean ret = UHFClient.mUHF.UHF_CMD(UHFClient.mUHF.com_fd, toSend, len, noResponse);
        return ret;
    }

}
