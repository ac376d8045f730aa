/*
 * Hands serial work to the Common.UHFClient singleton and runs the reader's init and free on
 * background threads. Opening checks root, gets the reader, starts a thread running init() and
 * then builds the client for the given mode. Closing signals the client's recvtagsdata_thread to
 * exit and frees the reader on another thread. Nothing waits for init or free to finish, so the
 * client is built while init may still be running.
 */
package DrateZo;

import Common.ShellUtils;
import Common.UHFClient;

import com.rscja.deviceapi.RFIDWithUHF;

import com.example.AnalysisTools.Conversion;

public class SerialPort_P6045 {
    public RFIDWithUHF mReader;
    private LoadThread Loadthread;
    private SerialPort_P6045.CloseThread Closethread;

    public static String DevMode = "";

    public void Initializat_COMSR(String mode) {
        DevMode = mode;
        ShellUtils.checkRootPermission();
        try {
            mReader = RFIDWithUHF.getInstance();
        } catch (Exception ex) {
            return;
        }

        LoadThread_start();
        UHFClient.getInstance(mode);
    }

    public void CloseSerialPort() {
        try {
            UHFClient.mUHF.recvtagsdata_thread.exit = true;
            UHFClient.mUHF.recvtagsdata_thread = null;
            CloseThread_start();
        } catch (Exception ex) {
        }
    }

    public Boolean SendToSerialPort(byte[] sendData, Boolean noResponse) {
        // The converted char array's own length is passed as the count, with the client's stored
        // com_fd as the port handle.
        char[] sendbuff = Conversion.bytetochar(sendData);
        return UHFClient.mUHF.UHF_CMD(UHFClient.mUHF.com_fd, sendbuff, sendbuff.length, noResponse);
    }

    private void LoadThread_start() {
        // Init runs once per open: a close clears this field, and an open clears the close thread,
        // so the next close frees the reader again.
        this.Closethread = null;
        if (this.Loadthread == null) {
            this.Loadthread = new SerialPort_P6045.LoadThread();
            this.Loadthread.start();
        }

    }

    private void CloseThread_start() {
        this.Loadthread = null;
        if (this.Closethread == null) {
            this.Closethread = new SerialPort_P6045.CloseThread();
            this.Closethread.start();
        }

    }

    private class LoadThread extends Thread {
        private LoadThread() {
        }

        public void run() {
            SerialPort_P6045.this.mReader.init();
        }
    }

    private class CloseThread extends Thread {
        private CloseThread() {
        }

        public void run() {
            SerialPort_P6045.this.mReader.free();
        }
    }

}
