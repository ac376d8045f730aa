/*
 * Talks to the UHF module through a SerialPort opened with (13, 115200, 0), keeping its streams in
 * static fields and switching RFID power on. A polling thread reads whatever bytes are available
 * into a large static buffer and passes an exact-length copy to the client's receive parser.
 * SendToSerialPort writes and flushes, then, when a reply is expected, polls the static
 * CommandType.CommandOK flag.
 */
package DrateZo;

import Common.ShellUtils;

import cn.lanletix.serialport.SerialPort;

import com.example.z_android_sdk.UHFClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import uhf.api.CommandType;

public class SerialPort_P6050 {
    public static FileInputStream mInputStream;
    public static FileOutputStream mOutputStream;
    public static byte[] UHFOutByteBuff = new byte[256];//此值要大于uhf模块指令数据长度
    public String RecvStr = "";
    /**
     * One read takes at most 512000 bytes; anything beyond that waits for the next loop pass.
     */
    public static byte[] UHFInByteBuff = new byte[512000];

    public SerialPort mSerialPort;
    RecvCmdRespondData_Thread recvdata_thread;

    public void Initializat_COMSR() {
        ShellUtils.checkRootPermission();
        try {
            mSerialPort = new SerialPort(13, 115200, 0);
            mOutputStream = (FileOutputStream) mSerialPort.getOutputStream();
            mInputStream = (FileInputStream) mSerialPort.getInputStream();
            mSerialPort.rfid_poweron();
        } catch (Exception ex) {
            return;
        }

        recvdata_thread = new RecvCmdRespondData_Thread();
        recvdata_thread.start();
    }

    class RecvCmdRespondData_Thread extends Thread {
        int com_fd;
        public boolean exit = false;
        String RecvStr = "";

        public RecvCmdRespondData_Thread() {
        }

        @Override
        public void run() {
            while (!exit) {
                try {
                    if (mInputStream.available() > 0) {
                        // The 5 ms pause lets more of a reply arrive first; bytes split across
                        // reads still reach UHF_DataIn as separate chunks.
                        Thread.sleep(5);//等待接收完毕
                        int recvlen = mInputStream.read(UHFInByteBuff);
                        byte[] recvdata = new byte[recvlen];
                        System.arraycopy(UHFInByteBuff, 0, recvdata, 0, recvlen);

                        UHFClient.mUHF.mReceiveThread.UHF_DataIn(recvdata);
                    } else {
                        Thread.sleep(20);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Makes a single send (sum < 1) with up to 30 checks 125 ms apart, about 3.75 s without a
     * reply. A true flag left from an earlier command returns after the first check.
     */
    public Boolean SendToSerialPort(byte[] sendData, Boolean noResponse) {
        if (noResponse) {
            SendData(sendData);//发送数据
            return true;
        }

        for (int sum = 0; sum < 1; sum++) {
            SendData(sendData);//发送数据
            for (int i = 0; i < 30; i++)//等待应答
            {
                try {
                    Thread.sleep(125);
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
            mOutputStream.write(sendData);
            mOutputStream.flush();

        } catch (Exception ex) {
        }
    }

    /**
     * Must follow a successful Initializat_COMSR: otherwise the null thread field throws here,
     * uncaught.
     */
    public void CloseSerialPort() {
        recvdata_thread.exit = true;
        recvdata_thread = null;
        mSerialPort.rfid_poweroff();
    }

}
