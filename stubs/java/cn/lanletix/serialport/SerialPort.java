// Stand-in for the vendor's cn.lanletix.serialport.SerialPort (P6050 drivers): serial device number, baud rate and
// flags open a port on the reader device stand-in; rfid_poweroff cuts the module off (closes the port).
package cn.lanletix.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.reader.ReaderDevice;

public class SerialPort {
    private final ReaderDevice.Port port;

    public SerialPort(int device, int baudRate, int flags) throws IOException {
        port = ReaderDevice.openPort();
    }

    public InputStream getInputStream() {
        return port.inputStream();
    }

    public OutputStream getOutputStream() {
        return port.outputStream();
    }

    /** The stand-in's module is powered while its port is open. */
    public void rfid_poweron() {
    }

    public void rfid_poweroff() {
        port.close();
    }
}
