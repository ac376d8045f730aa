package DrateZo;

/**
 * The P6010-G uses the P6050-G port (device 13 at 230400 baud). Unlike the P6050 drivers, closing the port leaves
 * the module powered: the Reader switches it off with OffPower after CloseSerialPort.
 */
public class SerialPort_P6010G extends SerialPort_P6050G {

    public void Initializat_COMSR(String mode) {
        Initializat_COMSR();
    }

    @Override
    public void CloseSerialPort() {
        RecvDataThread_Stop();
    }

    public void OffPower() {
        mSerialPort.rfid_poweroff();
    }
}
