package DrateZo;

/**
 * The P6001 talks to its module the way the P6045 does (RFIDWithUHF for power, Common.UHFClient for I/O), and the
 * Reader treats the two alike (SendDataToDev sends nothing to either).
 */
public class SerialPort_P6001 extends SerialPort_P6045 {
}
