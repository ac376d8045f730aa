// Stand-in for the vendor's Common.UHFClient (used by the P6001/P6045/P6300 drivers): owns the UHF module's serial
// port on the reader device stand-in, sends command frames with UHF_CMD and feeds what the module sends to its own
// uhf.api receive side on recvtagsdata_thread. A driver stops the client by clearing recvtagsdata_thread; the next
// getInstance then opens the port again.
package Common;

import java.io.IOException;

import standin.reader.ReaderDevice;
import uhf.api.CommandType;
import uhf.api.UHF;

public class UHFClient {
    public static UHFClient instance;
    public static SerialUHF mUHF;

    public static UHFClient getInstance(String mode) {
        if (instance == null || mUHF.recvtagsdata_thread == null) {
            instance = new UHFClient();
            mUHF = new SerialUHF();
        }
        return instance;
    }

    public static class SerialUHF extends UHF {
        /** -1 when the port could not be opened. */
        public int com_fd = -1;
        public RecvTagsDataThread recvtagsdata_thread = new RecvTagsDataThread();
        private ReaderDevice.Port port;

        SerialUHF() {
            transfer_open(this);
            try {
                port = ReaderDevice.openPort();
                com_fd = port.fd;
            } catch (IOException e) {
                return;
            }
            recvtagsdata_thread.start();
        }

        /** Sends len chars of buf as bytes; unless noResponse, waits up to 1.5 s for CommandType.CommandOK. */
        public Boolean UHF_CMD(int fd, char[] buf, int len, Boolean noResponse) {
            if (port == null || fd != com_fd) {
                return false;
            }
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                bytes[i] = (byte) buf[i];
            }
            port.write(bytes, 0, len);
            for (int i = 0; !noResponse && !CommandType.CommandOK && i < 150; i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return noResponse || CommandType.CommandOK;
        }

        /** Reads the port until exit is set, then closes it. */
        public class RecvTagsDataThread extends Thread {
            public volatile boolean exit;

            RecvTagsDataThread() {
                setDaemon(true);
            }

            @Override
            public void run() {
                while (!exit) {
                    byte[] bytes = port.readAll();
                    if (bytes.length > 0) {
                        mReceiveThread.UHF_DataIn(bytes);
                    } else {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                port.close();
            }
        }
    }
}
