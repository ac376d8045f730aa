/*
 * Drives a UHF reader through the device module's serial API. Each of the four open methods powers
 * the reader, opens a port and starts a new receive thread; they differ only in port and speed.
 * The thread forwards non-empty receiveEx chunks to the client's receive parser. Each open
 * overwrites the thread field, so CloseSerialPort can stop only the most recent thread. Sends
 * either go out once or are repeated up to three times while polling the static
 * CommandType.CommandOK flag.
 */
package DrateZo;

import com.example.z_android_sdk.UHFClient;
import com.rscja.deviceapi.Module;
import com.rscja.deviceapi.RFIDWithUHF;

import uhf.api.CommandType;

public class SerialPort_P6070 {
    public Boolean IsFirst = true;
    /**
     * Static and shared by every instance; it sizes the buffer SendData passes to sendAndReceive.
     */
    public static int testlen = 1024;//接收数据长度，默认先1024

    private Module mModule;
    public RFIDWithUHF mReader;
    RecvData_Thread recvdata_thread;


    public long MultiTagsCmdSendTime;//记录多标签inventory命令发送时间

    /**
     * The port path is used as given. If opening fails, the exception is swallowed after powerOn,
     * leaving the reader powered with no receive thread.
     */
    public void Initializat_COMSR(String port) {
        try {
            mModule = Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail(port, 115200, 8, 1, 0); //打开串口

            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        } catch (Exception ex) {
        }
    }
    public void Initializat_COMSR() {
        try {
            mModule = Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail("/dev/ttyMT3", 115200, 8, 1, 0); //打开串口

            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        } catch (Exception ex) {
        }
    }

    public void Initializat_COMSR_V3() {
        try {
            mModule = Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail("/dev/ttyMT1", 115200, 8, 1, 0); //打开串口

            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Same port as the no-argument open, at 230400 instead of 115200.
     */
    public void Initializat_COMSR_G() {
        try {
            mModule = Module.getInstance();
            RFIDWithUHF.getInstance().powerOn();
            mModule.openSerail("/dev/ttyMT3", 230400, 8, 1, 0); //打开串口

            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        } catch (Exception ex) {
        }
    }

    /**
     * With no thread created, the null field throws inside this catch and the power-off and port
     * close are skipped.
     */
    public void CloseSerialPort() {
        try {
            recvdata_thread.exit = true;
            recvdata_thread = null;

            RFIDWithUHF.getInstance().powerOff(); //关闭UHF电源
            mModule.closeSerail();
        } catch (Exception ex) {
        }
    }

    /**
     * Worst case without a reply is 3 × 50 × 10 ms, about 1.5 s. A true flag left from an earlier
     * command returns after the first check.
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
     * Unchecked: a negative len makes the next SendData allocation throw, which is swallowed, so
     * nothing is sent.
     */
    public void SetReceiveDataLen(int len) {
        testlen = len;
    }

    class RecvData_Thread extends Thread {
        public boolean exit = false;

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
}
