/*
 * Owns one serial device and passes each chunk of bytes it receives to the UHF client's receive
 * thread. Initializat_COMSR opens the port named by the static SerialName and BaudRate, then
 * starts a background reader on the shared input stream. SendData and SendToSerialPort write to
 * the shared output stream, and CloseSerialPort stops the reader and releases both streams and the
 * port. OpenSerialPort must run before the send and close methods, which use the streams it sets.
 */
package cn.lanletix.serialport;

import com.example.z_android_sdk.UHFClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uhf.api.CommandType;

public class SerialPort_LanChang {
    /**
     * Static, so a change applies to the next Initializat_COMSR call on any instance.
     */
    public static int BaudRate = 115200;
    public static String SerialName = "/dev/ttyS3";
    private InputStream inputStream;
    private SerialPorts mSerialPort;
    private OutputStream outputStream;
    RecvData_Thread recvdata_thread;

    public void Initializat_COMSR() {
        try {
            OpenSerialPort(SerialName, BaudRate);
            // The reader starts only after OpenSerialPort returns; if opening failed, its first
            // read hits a null stream, the exception is caught and the loop ends.
            this.recvdata_thread = new RecvData_Thread();
            this.recvdata_thread.start();
        } catch (Exception e) {
        }
    }

    class RecvData_Thread extends Thread {
        public boolean exit = false;

        RecvData_Thread() {
        }

        @Override
        public void run() {
            // Polls rather than blocks: it reads at most what available() reports, capped at 1024,
            // so a read of zero bytes leads to a 10 ms sleep; the copy trims the buffer to the
            // bytes actually read before passing them on.
            while (!this.exit) {
                try {
                    byte[] buffer = new byte[1024];
                    int bytesAvailables = SerialPort_LanChang.this.inputStream.available();
                    int size = SerialPort_LanChang.this.inputStream.read(buffer, 0, Math.min(bytesAvailables, buffer.length));
                    if (size > 0) {
                        byte[] databytes = new byte[size];
                        System.arraycopy(buffer, 0, databytes, 0, size);
                        try {
                            UHFClient.mUHF.mReceiveThread.UHF_DataIn(databytes);
                        } catch (Exception e) {
                        }
                    } else {
                        Thread.sleep(10L);
                    }
                } catch (Exception e2) {
                    break; // no port, or it failed: nothing more can be read
                }
            }
        }
    }

    public void OpenSerialPort(String serialName, int baudRate) {
        try {
            this.mSerialPort = new SerialPorts(new File(serialName), baudRate);
            this.inputStream = this.mSerialPort.getInputStream();
            this.outputStream = this.mSerialPort.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void CloseSerialPort() {
        try {
            // The reader leaves its loop at its next check of exit, or when a read on the closed
            // stream throws.
            this.recvdata_thread.exit = true;
            this.recvdata_thread = null;
            this.inputStream.close();
            this.outputStream.close();
            this.mSerialPort.close();
            this.mSerialPort = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void SendData(byte[] data) {
        try {
            this.outputStream.write(data, 0, data.length);
            this.outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Boolean SendToSerialPort(byte[] sendData, Boolean noResponse) {
        if (noResponse.booleanValue()) {
            SendData(sendData);
            return true;
        }
        // Up to three sends, each followed by 30 checks of the static CommandType.CommandOK flag
        // 20 ms apart (about 0.6 s), so it returns false after about 1.8 s at worst.
        for (int k = 0; k < 3; k++) {
            SendData(sendData);
            for (int i = 0; i < 30; i++) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (CommandType.CommandOK) {
                    return true;
                }
            }
        }
        return false;
    }
}
