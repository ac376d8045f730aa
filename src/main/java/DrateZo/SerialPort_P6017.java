/*
 * Drives a UHF reader through the device module's serial API. Initializat_COMSR writes "1" to the
 * set_uhf node, waits 100 ms, powers the reader, opens /dev/ttyS2 at 115200 and starts a thread.
 * That thread forwards each non-empty receiveEx chunk to the client's receive parser.
 * SendToSerialPort sends, and unless no reply is expected, waits on the static
 * CommandType.CommandOK flag, which no code here sets. CloseSerialPort stops the thread, powers
 * off, closes the port and writes "0" to the same node.
 */
package DrateZo;

import com.example.z_android_sdk.UHFClient;
import com.rscja.deviceapi.RFIDWithUHF;

import java.io.File;
import java.io.FileWriter;

import uhf.api.CommandType;

public class SerialPort_P6017 {
    public Boolean IsFirst = true;
    private static String extvccPath = "/proc/gpiocontrol/extvcc";//UHF电源控制节点
    private static String setUhfPath = "/proc/gpiocontrol/set_uhf";//UHF串口控制节点
    /**
     * Static, so one value is shared by every instance; it sizes the buffer SendData passes to
     * sendAndReceive.
     */
    public static int testlen = 1024;//接收数据长度，默认先1024

    private com.rscja.deviceapi.Module mModule;
    public RFIDWithUHF mReader;
    RecvData_Thread recvdata_thread;


    public long MultiTagsCmdSendTime;//记录多标签inventory命令发送时间

    /**
     * Failures are swallowed and stop the sequence at that step. If no thread was created,
     * CloseSerialPort later fails on the null field and skips its remaining steps.
     */
    public void Initializat_COMSR() {
        try {
            power("1");//UHF电源打开
            Thread.sleep(100);
            mModule = com.rscja.deviceapi.Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail("/dev/ttyS2", 115200, 8, 1, 0); //打开串口

            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        } catch (Exception ex) {
        }
    }

    public void CloseSerialPort() {
        try {
            recvdata_thread.exit = true;
            recvdata_thread = null;

            RFIDWithUHF.getInstance().powerOff(); //关闭UHF电源
            mModule.closeSerail();
            power("0");//UHF电源关闭
        } catch (Exception ex) {
        }
    }

    /**
     * Worst case without a reply is 3 sends × 50 checks × 10 ms, about 1.5 s. The flag is not
     * cleared here, so a true left from an earlier command returns after the first check.
     */
    public Boolean SendToSerialPort(byte[] sendData, Boolean noResponse) {
        if (noResponse) {
            MultiTagsCmdSendTime = System.currentTimeMillis();//记录多标签inventory命令发送时间
            SendData(sendData);//发送数据
            if (IsFirst)
                IsFirst = false;
            return true;
        }

        for (int sum = 0; sum < 3; sum++) {
            SendData(sendData);//发送数据
            for (int i = 0; i < 50; i++)//等待应答
            {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (CommandType.CommandOK)
                    return true;
            }
        }
        return false;
    }

    public void SendData(byte[] sendData) {
        try {
            byte[] buffer = new byte[testlen];//注意长度
            mModule.sendAndReceive(sendData, buffer);

        } catch (Exception ex) {
        }
    }

    /**
     * No range check: a negative len makes SendData's allocation throw, which is swallowed, so
     * nothing is sent.
     */
    public void SetReceiveDataLen(int len) {
        testlen = len;
    }

    class RecvData_Thread extends Thread {
        public volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                try {
                    byte[] readBuffer = mModule.receiveEx();
                    int readlen = readBuffer.length;
                    if (readlen > 0) {
                        UHFClient.mUHF.mReceiveThread.UHF_DataIn(readBuffer);
                    } else {
                        Thread.sleep(5);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    public static void power(Integer status) {
        try {
            File dev_file = new File(extvccPath);
            FileWriter write_dev = new FileWriter(dev_file);
            if (status == 1) {
                write_dev.write("5v3a 1");
            } else if (status == 0) {
                write_dev.write("5v3a 0");
            }
            write_dev.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes status as given to the set_uhf node; the init and close calls pass strings, so they
     * reach this overload.
     */
    public static void power(String status) {
        try {
            File dev_file = new File(setUhfPath);
            FileWriter write_dev = new FileWriter(dev_file);
            write_dev.write(status);
            write_dev.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
