/*
 * Turns byte buffers from a UHF reader into hex strings and per-tag value arrays. The general
 * helpers convert between bytes and hex text and read big-endian 16-bit words. Each Get_* parser
 * takes a frame buffer and the offset of a record, reads a length byte or PC word to find where
 * the EPC ends, and decodes the fields that follow at fixed offsets. The parsers share a few
 * steps: the EPC byte count from the top five bits of a PC word, signed 16-bit words in tenths, an
 * I/Q signal-strength formula, and numbers shortened by cutting their decimal text; a buffer
 * shorter than the offsets used throws.
 */
package com.example.AnalysisTools;

import com.example.ScrambleTag.ScrambleTag;

import uhf.api.ActiveTag;
import uhf.api.ShareData;

public class Conversion {
    /**
     * Lower-case hex, two digits per byte: masking with 255 makes negative bytes positive, so
     * (byte)0xFF gives 255 and "ff", and one-digit values get a leading 0, so 0x0A gives "0a".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 255;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    // Upper-case hex, two digits per byte, no separators
    public static String byteArrayToHexString(byte[] src) {
        return bytesToHexString(src).toUpperCase();
    }

    // One char per byte, 0..255
    public static char[] bytetochar(byte[] src) {
        char[] chars = new char[src.length];
        for (int i = 0; i < src.length; i++) {
            chars[i] = (char) (src[i] & 255);
        }
        return chars;
    }

    /**
     * Reads two hex digits per byte from the start. A null or blank string gives an empty array,
     * an odd trailing digit is ignored, and non-hex text throws NumberFormatException. Example:
     * "0AFF" gives {0x0A, (byte)0xFF}, since parseInt yields 255 and the cast wraps it.
     */
    public static byte[] toBytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, (i * 2) + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    /**
     * Single-byte version of the same padding, in upper case: (byte)0x05 gives "05" and (byte)0xAB
     * gives "AB".
     */
    public static String bytes2HexString(byte b) {
        StringBuffer buf = new StringBuffer();
        int val = b & 255;
        String hex = Integer.toHexString(val);
        if (hex.length() != 1) {
            buf.append(hex);
        } else {
            buf.append(String.valueOf('0') + hex);
        }
        return buf.toString().toUpperCase();
    }

    /**
     * The record has a length byte at idx + 2 and that many bytes from idx + 3. They are returned
     * unchanged unless scrambled tags are on and GetScrambleTagEPC returns an EPC of a different
     * length.
     */
    public static byte[] Get_97_TagsData(byte[] buff, int idx) {
        int leng = buff[idx + 2] & 255;
        byte[] tempData = new byte[leng];
        System.arraycopy(buff, idx + 3, tempData, 0, tempData.length);
        if (ScrambleTag.IsScrambleTag) {
            byte[] bEPC = ScrambleTag.GetScrambleTagEPC(tempData);
            // The rebuilt record is leng - 4 bytes: the first two bytes, the new EPC, then three
            // bytes from offset 18. The copies fit only when the new EPC is leng - 9 bytes long;
            // otherwise arraycopy throws IndexOutOfBoundsException.
            if (tempData.length != bEPC.length) {
                byte[] b = new byte[leng - 4];
                System.arraycopy(tempData, 0, b, 0, 2);
                System.arraycopy(bEPC, 0, b, 2, bEPC.length);
                System.arraycopy(tempData, 18, b, bEPC.length + 2, 3);
                return b;
            }
            return tempData;
        }
        return tempData;
    }

    /**
     * Copies eLen - i bytes starting at i into an eLen-byte buffer. It takes a five-byte ID from
     * offsets 4 to 8 of that copy and reports the byte at offset 9 as a negative number, so 0x3C
     * gives "-60".
     */
    public static ActiveTag Get_F1_TagsData(byte[] data, int i, int eLen) {
        byte[] _tempData = new byte[eLen];
        System.arraycopy(data, i, _tempData, 0, eLen - i);
        ActiveTag mTmp = new ActiveTag();
        byte[] bid = new byte[5];
        System.arraycopy(_tempData, 4, bid, 0, 5);
        String ID = ShareData.CharToString(bid, 5).replace(" ", "");
        int Rssi = _tempData[9] & 255;
        mTmp.ID = ID;
        mTmp.bRssi = "-" + Rssi;
        return mTmp;
    }

    /**
     * Replaces the four signal bytes before the record's last byte with a two-byte value. GetRssi
     * turns them into text, the dot is removed and the first four characters are parsed, so
     * "-55.12" becomes -551, stored as 0xFD 0xD9. The result is len - 2 bytes: the first len - 5
     * bytes, those two bytes, then the last byte.
     */
    public static byte[] Get_17_TagsData(byte[] bTemp, int idx) {
        byte[] bData;
        int len = bTemp[idx + 2] & 255;
        byte[] strUID = new byte[len];
        System.arraycopy(bTemp, idx + 3, strUID, 0, strUID.length);
        String locRssi = GetRssi(strUID[strUID.length - 5], strUID[strUID.length - 4], strUID[strUID.length - 3], strUID[strUID.length - 2]);
        int nRssi = Integer.parseInt(locRssi.replace(".", "").substring(0, 4));
        byte[] bRssi = IntToRssi(nRssi);
        bData = new byte[len - 2];
        System.arraycopy(strUID, 0, bData, 0, bData.length - 3);
        System.arraycopy(bRssi, 0, bData, bData.length - 3, 2);
        bData[bData.length - 1] = strUID[len - 1];
        return bData;
    }

    /**
     * Fixed layout from idx: unsigned words at +5 and +7, a signed word in hundredths at +11, the
     * PC word at +13, the EPC from +15, and two more bytes right after the EPC.
     */
    public static String[] Get_LTU31_TagsData(byte[] strUID, int idx) {
        double Ntc2 = byteArrayToInt(new byte[]{strUID[idx + 5], strUID[idx + 6]});
        double Ntc1 = byteArrayToInt(new byte[]{strUID[idx + 7], strUID[idx + 8]});
        byte Temp = strUID[idx + 11];
        byte Temp2 = strUID[idx + 12];
        // Builds a signed 16-bit value: 0xFF 0x9C gives -100, so Rest is -1.0.
        double Rest = ((short) ((65280 & (Temp << 8)) | (Temp2 & 255))) / 100.0d;
        double TemVal = (11984.47d / (Ntc2 + 21.25d + (Ntc1 / 2752.0d) + (Rest - 101.0d))) - 301.57d;
        String temp1 = new StringBuilder(String.valueOf(TemVal)).toString();
        // Keeps the first five characters of the number's text, so 25.12345 gives "25.12"; shorter
        // text such as "25.0" throws StringIndexOutOfBoundsException.
        String temperature = "" + temp1.substring(0, 5);
        byte byLen = strUID[idx + 13];
        byte byLen2 = strUID[idx + 14];
        // EPC length in bytes from the upper 5 bits of the PC word
        int nLen = (((((byLen & 255) << 8) | (byLen2 & 255)) & 0xF800) >> 11) * 2;
        byte[] bEPC = new byte[nLen];
        System.arraycopy(strUID, idx + 15, bEPC, 0, bEPC.length);
        String id = ShareData.CharToString(bEPC, nLen).replace(" ", "");
        byte[] bCRC = new byte[2];
        System.arraycopy(strUID, idx + 15 + bEPC.length, bCRC, 0, bCRC.length);
        // Subtracting 1, casting to short, complementing and dividing by -10 reads the word as
        // signed 16-bit tenths: 0x00FA gives 25.0 and 0xFF9C gives -10.0.
        int rssiRaw = (((bCRC[0] & 255) << 8) | (bCRC[1] & 255)) - 1;
        return new String[]{"", "F8", id, "" + (~((short) rssiRaw) / (-10.0d)), temperature, "(T31)", ""};
    }

    public static String[] Get_LTU32_TagsData(byte[] strUID, int idx) {
        // Adds the unsigned word at +7 to the signed word at +11 and divides by 375.3. Example: a
        // = 10 gives 11109.6 / 34 - 290, about 36.75.
        double a = (byteArrayToInt(new byte[]{strUID[idx + 7], strUID[idx + 8]}) + ((short) ((65280 & (strUID[idx + 11] << 8)) | (strUID[idx + 12] & 255)))) / 375.3d;
        double b = 11109.6d / (a + 24.0d);
        double TemVal = b - 290.0d;
        // Values above 125 are stretched, so 130 becomes 137.5.
        TemVal = TemVal > 125.0d ? (TemVal * 1.25d) - 25.0d : TemVal;
        String temp1 = new StringBuilder(String.valueOf(TemVal)).toString();
        String temperature = "" + temp1.substring(0, 5);
        byte byLen = strUID[idx + 13];
        byte byLen2 = strUID[idx + 14];
        // EPC length in bytes from the upper 5 bits of the PC word
        int nLen = (((((byLen & 255) << 8) | (byLen2 & 255)) & 0xF800) >> 11) * 2;
        byte[] bEPC = new byte[nLen];
        System.arraycopy(strUID, idx + 15, bEPC, 0, bEPC.length);
        String id = ShareData.CharToString(bEPC, nLen).replace(" ", "");
        byte[] bCRC = new byte[2];
        System.arraycopy(strUID, idx + 15 + bEPC.length, bCRC, 0, bCRC.length);
        int rssiRaw = (((bCRC[0] & 255) << 8) | (bCRC[1] & 255)) - 1;
        return new String[]{"", "F8", id, "" + (~((short) rssiRaw) / (-10.0d)), temperature, "(T32)", ""};
    }

    /**
     * A chain of length-prefixed fields from index: the PC word at +4, that many EPC bytes, then a
     * length byte and data for each of two more fields, then a type byte that selects how the
     * following bytes are decoded. Any other type leaves that value empty.
     */
    public static String[] Get_79_TagsData(byte[] strUID, int index) {
        int dataLen = (byte) calculate_pc(strUID[index + 4], strUID[index + 5]);
        String DataOne = epc_format(strUID, index + 6, (byte) dataLen);
        // Length bytes are read as signed, so a byte of 0x80 or more gives a negative length, for
        // which epc_format returns an empty string.
        int dataLen0 = strUID[index + 6 + dataLen];
        String DataZero = epc_format(strUID, index + 7 + dataLen, (byte) dataLen0);
        int dataLen00 = strUID[index + 7 + dataLen + dataLen0];
        String DataZeroZero = epc_format(strUID, index + 8 + dataLen + dataLen0, (byte) dataLen00);
        int DataZeroZeroZero = strUID[index + 8 + dataLen + dataLen0 + dataLen00];
        String DataZeroZeroZeroType = "";
        // Type 2 reads the next two bytes as signed tenths, as the LTU parsers do; type 4 combines
        // four I/Q bytes as GetRssi does but cuts the result to five characters.
        if (DataZeroZeroZero == 2) {
            int D1 = (strUID[index + 9 + dataLen + dataLen0 + dataLen00] & 255) << 8;
            int D2 = ((strUID[index + 10 + dataLen + dataLen0 + dataLen00] & 255) | D1) - 1;
            double TemVal = ~((short) D2) / (-10.0d);
            DataZeroZeroZeroType = "" + TemVal;
        } else if (DataZeroZeroZero == 4) {
            byte[] DZZZT = {strUID[index + 9 + dataLen + dataLen0 + dataLen00], strUID[index + 10 + dataLen + dataLen0 + dataLen00], strUID[index + 11 + dataLen + dataLen0 + dataLen00], strUID[index + 12 + dataLen + dataLen0 + dataLen00]};
            double rssi_Q = ((Math.log10(DZZZT[0] & 255) * 20.0d) - (DZZZT[2] & 255)) - 63.0d;
            double rssi_I = ((Math.log10(DZZZT[1] & 255) * 20.0d) - (DZZZT[3] & 255)) - 63.0d;
            double v_Q = Math.pow(10.0d, rssi_Q / 20.0d);
            double v_I = Math.pow(10.0d, rssi_I / 20.0d);
            double TemVal2 = Math.sqrt((v_Q * v_Q) + (v_I * v_I));
            double PSOResult = Math.log10(TemVal2) * 20.0d;
            String rssi_ = new StringBuilder(String.valueOf(PSOResult)).toString();
            DataZeroZeroZeroType = "" + (rssi_.length() >= 5 ? rssi_.substring(0, 5) : rssi_);
        }
        return new String[]{"", "79", DataOne, DataZeroZeroZeroType, DataZero, DataZeroZero};
    }

    public static String[] Get_LTU27_TagsData(byte[] strUID, int index) {
        // The PC word is at +3 and the EPC starts at +5. Byte +2 is the record length, and dataLen
        // + dataLen0a6 works out to that length minus 11, so the later fields are found relative
        // to the end of the record.
        int dataLen = (byte) calculate_pc(strUID[index + 3], strUID[index + 4]);
        String Data1 = epc_format(strUID, index + 5, (byte) dataLen);
        int dataLen0 = (strUID[index + 2] - dataLen) - 5;
        int dataLen0a6 = (byte) (dataLen0 - 6);
        int DataZeroD5 = (((strUID[index + 5 + dataLen + dataLen0a6] & 255) << 8) | (strUID[index + 6 + dataLen + dataLen0a6] & 255)) - 1;
        double TemVal = ~((short) DataZeroD5);
        double Temp27 = TemVal / (-10.0d);
        String Temp272 = "" + Temp27;
        int Hum = BytesToInt(new byte[]{strUID[index + 8 + dataLen + dataLen0a6], strUID[index + 9 + dataLen + dataLen0a6]});
        String Hum33;
        // Humidity is decoded only when the top four bits of the word are all set. The low 11 bits
        // then scale signed Temp_1, which is divided by 1,000,000, and signed Temp_2 in
        // thousandths is subtracted before a cubic fit; otherwise a fixed placeholder string is
        // returned.
        if ((Hum & 61440) == 61440) {
            int Temp_1 = BytesToInt(new byte[]{strUID[index + 10 + dataLen + dataLen0a6], strUID[index + 11 + dataLen + dataLen0a6]});
            int Temp_2 = BytesToInt(new byte[]{strUID[index + 12 + dataLen + dataLen0a6], strUID[index + 13 + dataLen + dataLen0a6]});
            double Temp_12 = Temp_1;
            // For a negative word the signed value is rebuilt through text: 0xFFFE gives ~x &
            // 0xFFFF = 1, plus 1, so -2.
            double Hum33_2 = ((Temp_1 & 32768) != 0 ? Double.valueOf("-" + ((65535 & ((Temp_1 ^ (-1)) & 65535)) + 1)).doubleValue() : Temp_12) * (Hum & 2047);
            double Temp_22 = Temp_2;
            double Hum332 = (Hum33_2 / 1000000.0d) - (((Temp_2 & 32768) != 0 ? Double.valueOf("-" + ((65535 & ((Temp_2 ^ (-1)) & 65535)) + 1)).doubleValue() : Temp_22) / 1000.0d);
            double Hum333 = (Hum332 * Hum332 * Hum332 * (-0.0203d)) + (Hum332 * Hum332 * 0.555d) + (Hum332 * 7.4863d);
            // Cut to seven characters, then to two decimals only when more than three decimals
            // remain: "12.3456" becomes "12.34", while "12.345" stays as it is.
            Hum33 = "" + new StringBuilder(String.valueOf(Hum333 - 68.25d)).toString().substring(0, 7);
            int loc200 = Hum33.indexOf(".");
            if (Hum33.length() > loc200 + 4) {
                Hum33 = Hum33.substring(0, loc200 + 3);
            }
        } else {
            Hum33 = "\u65e0\u6548";
        }
        return new String[]{"", "F7", Data1, Temp272, Hum33, "(T27)", ""};
    }

    public static String[] Get_RFM_TagsData(byte[] strUID, int index) {
        // Fixed layout: a 12-byte EPC at +5, signed tenths at +17, a channel count at +20, five
        // unsigned words from +21 to +30, then a PC word at +31 and a second EPC from +33.
        String EPC = epc_format(strUID, index + 5, (byte) 12);
        int Temp27 = (strUID[index + 17] & 255) << 8;
        int DataZeroD5 = (Temp27 | (strUID[index + 18] & 255)) - 1;
        double TemVal = ~((short) DataZeroD5);
        double Temp27_0 = TemVal / (-10.0d);
        String Temp272 = "" + Temp27_0;
        String Number_of_channel = "" + (strUID[index + 20] & 255);
        int TempAvg = BytesToInt(new byte[]{strUID[index + 21], strUID[index + 22]});
        int TempMax = BytesToInt(new byte[]{strUID[index + 23], strUID[index + 24]});
        int TempMin = BytesToInt(new byte[]{strUID[index + 25], strUID[index + 26]});
        int mPC_2 = BytesToInt(new byte[]{strUID[index + 27], strUID[index + 28]});
        int Volt = BytesToInt(new byte[]{strUID[index + 29], strUID[index + 30]});
        int dataLen = (byte) calculate_pc(strUID[index + 31], strUID[index + 32]);
        String EPC1 = epc_format(strUID, index + 33, (byte) dataLen);
        String ids = "(RFM_" + Number_of_channel + ")";
        // Integer arithmetic up to the division, so the ratio is truncated, and equal Volt and
        // mPC_2 throw ArithmeticException. Example: Min 1000, Max 1200, Avg 1500, mPC_2 1000 and
        // Volt 2000 give -200 * 500 / 1000 = -100, then (-100 + 1200 - 800) / 10 = 30.0.
        double Temp273 = (((TempMin - TempMax) * (TempAvg - mPC_2) / (Volt - mPC_2)) + TempMax - 800.0d) / 10.0d;
        String Temp_str = new StringBuilder(String.valueOf(Temp273)).toString();
        int loc = Temp_str.indexOf(".");
        if (Temp_str.length() > loc + 4) {
            Temp_str = Temp_str.substring(0, loc + 3);
        }
        return new String[]{"", "F8", EPC1, Temp272, Temp_str, ids, EPC};
    }

    public static String[] Get_NMV2D_TagsData(byte[] strUID, int index) {
        // The unsigned word at +5 is adjusted by the byte at +8, which is added when the sign byte
        // at +7 is 0 and subtracted otherwise. A value of 500 maps to 24.9, and each 5.4817 above
        // that adds 1, so 555 gives about 34.93.
        int Humidity_Value = BytesToInt(new byte[]{strUID[index + 5], strUID[index + 6]});
        int Humidity_Decimal = strUID[index + 8] & 255;
        int Humidity_symbol = strUID[index + 7];
        if (Humidity_symbol == 0) {
            Humidity_Value += Humidity_Decimal;
        } else {
            Humidity_Value -= Humidity_Decimal;
        }
        double temp = (Humidity_Value - 500) / 5.4817d;
        String Temp = String.valueOf(temp + 24.9d);
        String Temperature = "" + new StringBuilder(Temp).toString();
        int loc2 = Temperature.indexOf(".");
        String Temperature2 = Temperature.length() > loc2 + 4 ? Temperature.substring(0, loc2 + 3) : Temperature;
        // The PC word at +9 gives the EPC length; the EPC starts at +11 and is followed by a
        // signed tenths word.
        int dataLen = (byte) calculate_pc(strUID[index + 9], strUID[index + 10]);
        String DataOne = epc_format(strUID, index + 11, (byte) dataLen);
        int DataZeroD5 = (((strUID[index + 11 + dataLen] & 255) << 8) | (strUID[index + 12 + dataLen] & 255)) - 1;
        String TempZeroZeroZeroType = "" + (~((short) DataZeroD5) / (-10.0d));
        String DataZeroZeroZeroType = "" + (strUID[index + 13 + dataLen] & 255);
        return new String[]{"", "F8", DataOne, TempZeroZeroZeroType, Temperature2, "(NMV2D)", ""};
    }

    private static String GetRssi(byte b1, byte b2, byte b3, byte b4) {
        double rssi_Q = (Math.log10(b1 & 255) * 20.0d) - (b3 & 255);
        double rssi_Q2 = rssi_Q - 63.0d;
        double rssi_I = (Math.log10(b2 & 255) * 20.0d) - (b4 & 255);
        double rssi_I2 = rssi_I - 63.0d;
        double v_Q = Math.pow(10.0d, rssi_Q2 / 20.0d);
        double v_I = Math.pow(10.0d, rssi_I2 / 20.0d);
        double Rssi = Math.sqrt((v_Q * v_Q) + (v_I * v_I));
        double rssi_ = Math.log10(Rssi) * 20.0d;
        String rssi = new StringBuilder(String.valueOf(rssi_)).toString();
        return rssi.length() >= 6 ? rssi.substring(0, 6) : rssi;
    }

    public static int byteArrayToInt(byte[] b) {
        // Big-endian unsigned 16-bit from the first two bytes: {0x01, 0x02} gives 258 and {0xFF,
        // 0xFF} gives 65535. BytesToInt returns the same result.
        return ((b[0] & 255) << 8) | (b[1] & 255);
    }

    public static String epc_format(byte[] Tmp_EPC, int Tmp, byte len) {
        // Upper-case hex joined by dashes, so 0x0A, 0xFF gives "0A-FF"; len is a signed byte, so
        // zero or a negative value gives an empty string.
        String epc = "";
        for (int i = 0; i < len; i++) {
            epc = epc + bytes2HexString(Tmp_EPC[Tmp + i]);
            if (i < len - 1) {
                epc = epc + "-";
            }
        }
        return epc;
    }

    public static int BytesToInt(byte[] b) {
        int r = (b[0] & 255) << 8;
        return r | (b[1] & 255);
    }

    public static byte[] IntToRssi(int mRssi) {
        // Keeps the low 16 bits in big-endian order: -551 (0xFFFFFDD9) gives 0xFD, 0xD9.
        byte[] b = {(byte) (mRssi >> 8), (byte) (mRssi & 255)};
        return b;
    }

    // EPC length in bytes from the upper 5 bits of the PC word
    public static int calculate_pc(byte pcHigh, byte pcLow) {
        // The sum fits in 16 bits, so shifting right by 11 leaves only the top five bits: 0x30,
        // 0x00 gives 6 words, or 12 bytes. The parsers cast the result to byte, which holds the
        // largest result, 62, exactly.
        int pc_length = ((((pcHigh & 255) << 8) + (pcLow & 255)) >> 11) * 2;
        return pc_length;
    }
}
