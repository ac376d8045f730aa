/*
 * Runs the UHF module over a SerialPort opened with (13, 230400, 0), with static streams and a
 * polling thread. That thread forwards each read, copied to its exact length, to the client's
 * receive parser. The thread field is guarded, so start and stop calls do nothing when it is
 * already in that state. SendToSerialPort writes straight to the output stream and, when a reply
 * is expected, resends up to three times while polling the static CommandType.CommandOK flag.
 */
package DrateZo;

import Common.ShellUtils;

import cn.lanletix.serialport.SerialPort;

import com.example.z_android_sdk.UHFClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import uhf.api.CommandType;

public class SerialPort_P6050G {
    public static FileInputStream mInputStream;
    public static FileOutputStream mOutputStream;
    public static byte[] UHFOutByteBuff = new byte[256];//此值要大于uhf模块指令数据长度
    public static byte[] UHFInByteBuff = new byte[512000];

    public SerialPort mSerialPort;
    RecvData_Thread recvdata_thread;

    public void Initializat_COMSR() {
        ShellUtils.checkRootPermission();
        try {
            mSerialPort = new SerialPort(13, 230400, 0);
            mOutputStream = (FileOutputStream) mSerialPort.getOutputStream();
            mInputStream = (FileInputStream) mSerialPort.getInputStream();
            mSerialPort.rfid_poweron();
            // Reached only after power-on succeeds; any earlier exception leaves no receive
            // thread.
            RecvDataThread_Start();
        } catch (Exception ex) {
            return;
        }
    }

    public void RecvDataThread_Start() {
        if (recvdata_thread == null) {
            recvdata_thread = new RecvData_Thread();
            recvdata_thread.start();
        }
    }

    /**
     * Clears the field at once without waiting, so a start right after can run a new thread
     * alongside the one still finishing its loop.
     */
    public void RecvDataThread_Stop() {
        if (recvdata_thread != null) {
            recvdata_thread.exit = true;
            recvdata_thread = null;
        }
    }

    class RecvData_Thread extends Thread {
        /**
         * Volatile so the loop sees a stop set from another thread.
         */
        public volatile boolean exit = false;

        @Override
        public void run() {
            while (!exit) {
                try {
                    if (mInputStream.available() > 0) {
                        Thread.sleep(5);//等待接收完毕
                        int recvlen = mInputStream.read(UHFInByteBuff);
                        byte[] recvdata = new byte[recvlen];
                        System.arraycopy(UHFInByteBuff, 0, recvdata, 0, recvlen);
                        UHFClient.mUHF.mReceiveThread.UHF_DataIn(recvdata);
                    } else {
                        Thread.sleep(10);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * A write error returns false at once. Without a reply the worst case is 3 × 50 × 10 ms, about
     * 1.5 s, and a true flag left from an earlier command returns after the first check.
     */
    public Boolean SendToSerialPort(byte[] sendData, Boolean noResponse) {
        try {
            if (noResponse) {
                mOutputStream.write(sendData);
                mOutputStream.flush();
                return true;
            }

            for (int sum = 0; sum < 3; sum++) {
                mOutputStream.write(sendData);
                mOutputStream.flush();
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
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Requires a successful open; a null mSerialPort throws here, uncaught.
     */
    public void CloseSerialPort() {
        RecvDataThread_Stop();
        mSerialPort.rfid_poweroff();
    }

}
