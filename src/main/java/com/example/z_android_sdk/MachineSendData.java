/*
 * Builds fixed-layout byte payloads for network, SIM and Wi-Fi settings. Each Set method converts
 * its text and numeric arguments with the helper converters, then concatenates the pieces in a
 * fixed order into one array. Ports become two big-endian bytes, dotted addresses one byte per
 * part, and text fields are zero-padded into fixed-size slots. No state is kept, so the methods
 * can be called in any order.
 */
package com.example.z_android_sdk;

public class MachineSendData {

    /**
     * Layout is MAC, five dotted addresses, port, repeat time, one data-time byte; a six-byte MAC
     * and four-part addresses give 6+4*5+2+2+1 = 31 bytes.
     */
    public byte[] SetCommunicationInfo(String MAC,String AgentIP, String SubNet, String GateWay, String DNS1, String DNS2,
                       int TCPPORT, int REPEATEVENTTIME, byte DATATIME) {
        // Dashes are removed before hex parsing, so "AA-BB-CC-DD-EE-FF" becomes six bytes.
        byte[] MacByte = StrToHexByte(MAC.replace("-", ""));
        byte[] AgentIPByte = StrarrayToBytearray(AgentIP.split("\\."));
        byte[] SubNetByte = StrarrayToBytearray(SubNet.split("\\."));
        byte[] GateWayByte = StrarrayToBytearray(GateWay.split("\\."));
        byte[] DNS1Byte = StrarrayToBytearray(DNS1.split("\\."));
        byte[] DNS2Byte = StrarrayToBytearray(DNS2.split("\\."));
        // High byte first; values above 65535 lose their upper bits, since only the low 16 are
        // kept.
        byte[] TCPPORTByte = new byte[]{(byte) (TCPPORT >> 8), (byte) (TCPPORT)};
        byte[] REPEATEVENTTIMEByte = new byte[]{(byte) (REPEATEVENTTIME >> 8), (byte) (REPEATEVENTTIME)};
        byte[] DATATIMEByte = new byte[]{DATATIME};
        byte[] result = new byte[MacByte.length + AgentIPByte.length + SubNetByte.length + GateWayByte.length + DNS1Byte.length + DNS2Byte.length + TCPPORTByte.length + REPEATEVENTTIMEByte.length + DATATIMEByte.length];
        System.arraycopy(MacByte, 0, result, 0, MacByte.length);
        System.arraycopy(AgentIPByte, 0, result, MacByte.length, AgentIPByte.length);
        System.arraycopy(SubNetByte, 0, result, MacByte.length + AgentIPByte.length, SubNetByte.length);
        System.arraycopy(GateWayByte, 0, result, MacByte.length + AgentIPByte.length + SubNetByte.length, GateWayByte.length);
        System.arraycopy(DNS1Byte, 0, result, MacByte.length + AgentIPByte.length + SubNetByte.length + GateWayByte.length, DNS1Byte.length);
        System.arraycopy(DNS2Byte, 0, result, MacByte.length + AgentIPByte.length + SubNetByte.length + GateWayByte.length + DNS1Byte.length, DNS2Byte.length);
        System.arraycopy(TCPPORTByte, 0, result, MacByte.length + AgentIPByte.length + SubNetByte.length + GateWayByte.length + DNS1Byte.length + DNS2Byte.length, TCPPORTByte.length);
        System.arraycopy(REPEATEVENTTIMEByte, 0, result, MacByte.length + AgentIPByte.length + SubNetByte.length + GateWayByte.length + DNS1Byte.length + DNS2Byte.length + TCPPORTByte.length, REPEATEVENTTIMEByte.length);
        System.arraycopy(DATATIMEByte, 0, result, MacByte.length + AgentIPByte.length + SubNetByte.length + GateWayByte.length + DNS1Byte.length + DNS2Byte.length + TCPPORTByte.length + REPEATEVENTTIMEByte.length, DATATIMEByte.length);
        return result;
    }

    /**
     * Layout is three 16-byte text slots (APN, PIN, SN), the agent address, port and six zero
     * bytes: 16*3+4+2+6 = 62 bytes with a four-part address.
     */
    public byte[] SetSIMConfig(String APN, String PinCode, String SN, String AgentIP, int TCPPORT) {
        byte[] APNDataByte = new byte[16];
        // Text longer than 16 encoded bytes makes arraycopy throw IndexOutOfBoundsException;
        // shorter text leaves trailing zeros.
        System.arraycopy(toBytes(convertStringToHex(APN)), 0, APNDataByte, 0, toBytes(convertStringToHex(APN)).length);
        byte[] PinCodeDataByte = new byte[16];
        System.arraycopy(toBytes(convertStringToHex(PinCode)), 0, PinCodeDataByte, 0, toBytes(convertStringToHex(PinCode)).length);
        byte[] SNDataByte = new byte[16];
        System.arraycopy(toBytes(convertStringToHex(SN)), 0, SNDataByte, 0, toBytes(convertStringToHex(SN)).length);
        byte[] AgentIPByte = StrarrayToBytearray(AgentIP.split("\\."));
        byte[] TCPPORTByte = new byte[]{(byte) (TCPPORT >> 8), (byte) (TCPPORT)};
        byte[] SpaceByte = new byte[6];
        byte[] result = new byte[APNDataByte.length + PinCodeDataByte.length
                + SNDataByte.length + AgentIPByte.length + TCPPORTByte.length + SpaceByte.length];
        System.arraycopy(APNDataByte, 0, result, 0, APNDataByte.length);
        System.arraycopy(PinCodeDataByte, 0, result, APNDataByte.length, PinCodeDataByte.length);
        System.arraycopy(SNDataByte, 0, result, APNDataByte.length + PinCodeDataByte.length, SNDataByte.length);
        System.arraycopy(AgentIPByte, 0, result, APNDataByte.length + PinCodeDataByte.length + SNDataByte.length, AgentIPByte.length);
        System.arraycopy(TCPPORTByte, 0, result, APNDataByte.length + PinCodeDataByte.length + SNDataByte.length + AgentIPByte.length, TCPPORTByte.length);
        System.arraycopy(SpaceByte, 0, result, APNDataByte.length + PinCodeDataByte.length + SNDataByte.length
                + AgentIPByte.length + TCPPORTByte.length, SpaceByte.length);
        return result;
    }

    /**
     * Layout is DNS1 as 16 bytes of text, SSID as 64 bytes of text, four dotted addresses, port,
     * security and command bytes, and two zero bytes: 16+64+16+2+2+2 = 102 bytes.
     */
    public byte[] SetWifiConfig(String DNS1, String SSID, String SubNet, String GateWay, String DNS2, String AgentIP,
                  int TCPPORT, byte SECURITY, byte CMD) {
        byte[] DNS1Byte = new byte[16];
        System.arraycopy(toBytes(convertStringToHex(DNS1)), 0, DNS1Byte, 0, toBytes(convertStringToHex(DNS1)).length);
        byte[] SSIDByte = new byte[64];
        System.arraycopy(toBytes(convertStringToHex(SSID)), 0, SSIDByte, 0, toBytes(convertStringToHex(SSID)).length);
        byte[] SubNetByte = StrarrayToBytearray(SubNet.split("\\."));
        byte[] GateWayByte = StrarrayToBytearray(GateWay.split("\\."));
        byte[] DNS2Byte = StrarrayToBytearray(DNS2.split("\\."));
        byte[] AgentIPByte = StrarrayToBytearray(AgentIP.split("\\."));
        byte[] TCPPORTByte = new byte[]{(byte) (TCPPORT >> 8), (byte) (TCPPORT)};
        byte[] SECURITYByte = new byte[]{SECURITY, CMD};
        byte[] Git = new byte[2];
        byte[] result = new byte[DNS1Byte.length + SSIDByte.length
                + SubNetByte.length + GateWayByte.length + DNS2Byte.length + AgentIPByte.length
                + TCPPORTByte.length + SECURITYByte.length + Git.length];
        // The literal offsets 16 and 64 stay valid only while DNS1Byte and SSIDByte keep those
        // sizes.
        System.arraycopy(DNS1Byte, 0, result, 0, 16);
        System.arraycopy(SSIDByte, 0, result, 16, 64);
        System.arraycopy(SubNetByte, 0, result, 16 + 64, SubNetByte.length);
        System.arraycopy(GateWayByte, 0, result, 16 + 64 + SubNetByte.length, GateWayByte.length);
        System.arraycopy(DNS2Byte, 0, result, 16 + 64 + SubNetByte.length + GateWayByte.length, DNS2Byte.length);
        System.arraycopy(AgentIPByte, 0, result, 16 + 64 + SubNetByte.length + GateWayByte.length + DNS2Byte.length, AgentIPByte.length);
        System.arraycopy(TCPPORTByte, 0, result, 16 + 64 + SubNetByte.length + GateWayByte.length + DNS2Byte.length + AgentIPByte.length, TCPPORTByte.length);
        System.arraycopy(SECURITYByte, 0, result, 16 + 64 + SubNetByte.length + GateWayByte.length + DNS2Byte.length + AgentIPByte.length + TCPPORTByte.length, SECURITYByte.length);
        System.arraycopy(Git, 0, result, 16 + 64 + SubNetByte.length + GateWayByte.length + DNS2Byte.length + AgentIPByte.length + TCPPORTByte.length + SECURITYByte.length, Git.length);
        return result;
    }

    public static byte[] toBytes(String input) {
        if (input == null || input.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[input.length() / 2];
        for (int i = 0; i < input.length() / 2; i++) {
            bytes[i] = (byte) (Integer.parseInt(
                    input.substring(i * 2, (i * 2) + 2), 16));
        }
        return bytes;
    }

    /**
     * Appends each character code in hex without padding: "AB" gives "4142". Codes from 0x10 to
     * 0xFF map to one byte each; a lower code yields a single digit and shifts the pairing in
     * toBytes.
     */
    public String convertStringToHex(String str) {
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            hex.append(Integer.toHexString(chars[i]));
        }
        return hex.toString();
    }

    public byte[] StrToHexByte(String hexString) {
        if (hexString != null) {
            // NUL characters are removed first; an odd-length string then gets a space, so its
            // last pair fails to parse.
            hexString = hexString.replace("\0", "");//清除空字元
            if (hexString.length() % 2 != 0) {
                hexString += " ";//空格
            }
            //切割資料每2碼切成1byte
            byte[] ByteData = new byte[hexString.length() / 2];
            try {
                for (int i = 0; i < ByteData.length; i++) {
                    String command = hexString.substring(i * 2, i * 2 + 2);
                    ByteData[i] = (byte) Integer.parseInt(command, 16);
                }
                return ByteData;
            } catch (Exception e) {
                return ByteData;
            }
        } else {
            return new byte[0];
        }
    }

    /**
     * Each part is parsed as decimal and cast, so "192" is stored as 0xC0; non-numeric parts throw
     * NumberFormatException.
     */
    public byte[] StrarrayToBytearray(String[] Str) {
        byte[] resultByte = new byte[Str.length];
        for(int i=0;i<Str.length;i++){
            resultByte[i]=(byte)Integer.parseInt(Str[i]);
        }
        return resultByte;
    }

}
