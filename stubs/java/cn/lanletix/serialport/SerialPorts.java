// Stand-in for the vendor's cn.lanletix.serialport.SerialPorts (LanChang driver): a serial device file and baud
// rate open a port on the reader device stand-in.
package cn.lanletix.serialport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.reader.ReaderDevice;

public class SerialPorts {
    private final ReaderDevice.Port port;

    public SerialPorts(File device, int baudRate) throws IOException {
        port = ReaderDevice.openPort();
    }

    public InputStream getInputStream() {
        return port.inputStream();
    }

    public OutputStream getOutputStream() {
        return port.outputStream();
    }

    public void close() {
        port.close();
    }
}
