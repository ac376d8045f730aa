package DrateZo;

/**
 * The P6010-H uses the P6050 port (device 13 at 115200 baud). Closing the port leaves the module powered: the Reader
 * switches it off with OffPower after CloseSerialPort.
 */
public class SerialPort_P6010H extends SerialPort_P6050 {

    public void Initializat_COMSR(String mode) {
        Initializat_COMSR();
    }

    @Override
    public void CloseSerialPort() {
        // Like the P6050 close, this throws NullPointerException when the port never opened.
        recvdata_thread.exit = true;
        recvdata_thread = null;
    }

    public void OffPower() {
        mSerialPort.rfid_poweroff();
    }
}
