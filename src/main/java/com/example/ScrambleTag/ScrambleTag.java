/*
 * Passes tag bytes to native methods and caches each successful string result in a shared static
 * table, so later lookups in either direction can skip the native calls. The table stores hex
 * text: column 0 holds a native result and column 1 the hex of the input bytes that produced it.
 * Helpers convert between bytes, hex text and comma-separated binary text. A separate group
 * derives eight bytes from four random ones. CheckFnData and DetectionMethod coordinate through
 * the volatile flags: one thread sets IsStop and the other polls it.
 */
package com.example.ScrambleTag;

import java.util.Locale;

public class ScrambleTag{
    /**
     * Rows 0 to WriteTagIndex-1 are filled, each as {native result hex, source input hex};
     * capacity is fixed at 99999 rows.
     */
    public static String[][] TagList =new String[99999][2];
    /**
     * Count of filled TagList rows, which is also the next row to write.
     */
    public static int WriteTagIndex=0;
    /**
     * Must be assigned before CheckFnData runs and be at least as long as the array it checks.
     */
    public static byte[] FnData;
    public static volatile Boolean IsScrambleTag= false, IsStop= false;
    /*篩選加扰算法IC DLL ID*/
    public native static String WriteDataAlgorithm(byte[] TagEPC);
    /*由篩選加扰算法IC DLL ID取得CRC16||PC||EPC*/
    public native static String GetK5K6Data(byte[] AlgorithmID);
    /*由篩選加扰算法IC DLL ID與CRC16||PC||EPC取得Fn||加扰盲码*/
    public native static String GetScrambleTag(byte[] TagEPC,byte[] ScramID);


    /**
     * Reverse lookup: the hex of RanData is matched against column 0 and the paired column 1 hex
     * is returned as bytes; with no match the same array comes back.
     */
    public static byte[] FilterDataAlgorithm(byte[] RanData) {
        byte[] result;
        String strResult = GetFilterType(RanData);
        // GetFilterType returns the "-1" literal on a miss; string literals are interned, so this
        // reference comparison matches it, while a hit index built with i+"" never does.
        if(strResult!="-1") {
            result = toBytes(TagList[Integer.parseInt(strResult)][1]);
        }else{//沒找到，不處理
            result = RanData;
        }
        return result;
    }

    public static byte[] WriteDataAlgorithm_Method(byte[] TagData) {
        String strResult = WriteDataAlgorithm(TagData);
        return toBytes(strResult);
    }

    /**
     * On success the pair (result, hex of RanData) is cached and the result bytes returned; a
     * "Fail" result returns RanData itself and caches nothing.
     */
    public static byte[] GetScrambleTag_Method(byte[] ScramData, byte[] RanData) {
        byte[] BytesResult;
        String strResult = GetScrambleTag(ScramData,RanData);
        if(!strResult.equals("Fail")){
            AddScrambleTagList(strResult,byteArrayToHexString(RanData));
            BytesResult = toBytes(strResult);
        }else{
            BytesResult = RanData;
        }
        return BytesResult;
    }

    /**
     * Duplicates are judged by column 0 alone, so a repeat result with different source data keeps
     * the first pair; the scan is linear in WriteTagIndex.
     */
    public static void AddScrambleTagList(String CRC16PCEPC, String K5K6Data){
        Boolean IsExist=false;
        //Check Repetition
        for(int i=0;i<WriteTagIndex;i++) {
            if (TagList[i][0].equals(CRC16PCEPC)) {
                IsExist = true;
                break;
            }
        }
        if (!IsExist) {
            TagList[WriteTagIndex][0] = CRC16PCEPC;
            TagList[WriteTagIndex][1] = K5K6Data;
            WriteTagIndex++;
        }
    }

    public static byte[] GetK5K6(byte[] RanData) {
        String strResult = GetK5K6Data(RanData);
        return toBytes(strResult);
    }


    /**
     * Returns the matching row index as decimal text, or "-1" when no column 0 entry equals the
     * upper-case hex of ScramTag.
     */
    public static String GetFilterType(byte[] ScramTag){
        String strScranTag =byteArrayToHexString(ScramTag);

        for(int i=0;i<WriteTagIndex;i++) {
            if (TagList[i][0].equals(strScranTag)) {
                return i+"";
            }
        }
        return "-1";
    }


    //    init key value
    public static byte[] GetDnData(){
        // Each byte lies in 1..254, so 0x00 and 0xFF never occur; values 128..254 become negative
        // Java bytes with the same bits.
        byte[] D = new byte[4];
        int[] DList = new int[4];
        for(int i=0;i<DList.length;i++) {
            DList[i] = GetRandNum(1, 254);
            D[i] = (byte) DList[i];
        }
        return D;
    }

    //    取得隨機值
    public static int GetRandNum(int Min,int Max)
    {
        // Math.random is in [0,1), so truncation yields Min..Max inclusive; for (1,254) that is 1
        // + floor(r*254), at most 254.
        int RandNum= (int) (Min + Math.random() * (Max - Min + 1));
        return  RandNum;
    }

    /**
     * Reads exactly the first four bytes of DnData, which must hold at least four, and returns
     * eight bytes.
     */
    public static byte[] GetFnData(byte[] DnData){
        String[] CodeFn = byteArrToBinStr(DnData).split(",");
        String[] FN_Key = new String[8];
        // FN_Key[k] interleaves bits 2k and 2k+1 (counted from the top) of the four bytes: bit 2k
        // of bytes 0..3, then bit 2k+1 of bytes 0..3. For {0x01,0x02,0x03,0x04}, the keys are
        // {0x00,0x00,0x01,0x6A}.
        FN_Key[0]=CodeFn[0].substring(0,1)+CodeFn[1].substring(0,1)+CodeFn[2].substring(0,1)+CodeFn[3].substring(0,1)+CodeFn[0].substring(1,2)+CodeFn[1].substring(1,2)+CodeFn[2].substring(1,2)+CodeFn[3].substring(1,2);
        FN_Key[1]=CodeFn[0].substring(2,3) +CodeFn[1].substring(2,3)+CodeFn[2].substring(2,3)+CodeFn[3].substring(2,3)+CodeFn[0].substring(3,4)+CodeFn[1].substring(3,4)+CodeFn[2].substring(3,4)+CodeFn[3].substring(3,4);
        FN_Key[2]=CodeFn[0].substring(4,5) +CodeFn[1].substring(4,5)+CodeFn[2].substring(4,5)+CodeFn[3].substring(4,5)+CodeFn[0].substring(5,6)+CodeFn[1].substring(5,6)+CodeFn[2].substring(5,6)+CodeFn[3].substring(5,6);
        FN_Key[3]=CodeFn[0].substring(6,7) +CodeFn[1].substring(6,7)+CodeFn[2].substring(6,7)+CodeFn[3].substring(6,7)+CodeFn[0].substring(7,8)+CodeFn[1].substring(7,8)+CodeFn[2].substring(7,8)+CodeFn[3].substring(7,8);
        String KeyFN_Bin=FN_Key[0]+","+FN_Key[1]+","+ FN_Key[2]+","+FN_Key[3];
        byte[] KeyFN_Byte = binStrToByteArr(KeyFN_Bin);
        byte[] DecyData = new byte[8];
        // Each input byte yields an XOR byte then a sum byte, the sum wrapping mod 256; with the
        // example above, byte 3 (0x04) and key 0x6A give 0x6E and 0x6E.
        DecyData[0]= (byte)(DnData[0] ^ KeyFN_Byte[0]);
        DecyData[1]= (byte)(DnData[0] + KeyFN_Byte[0]);
        DecyData[2]= (byte)(DnData[1] ^ KeyFN_Byte[1]);
        DecyData[3]= (byte)(DnData[1] + KeyFN_Byte[1]);
        DecyData[4]= (byte)(DnData[2] ^ KeyFN_Byte[2]);
        DecyData[5]= (byte)(DnData[2] + KeyFN_Byte[2]);
        DecyData[6]= (byte)(DnData[3] ^ KeyFN_Byte[3]);
        DecyData[7]= (byte)(DnData[3] + KeyFN_Byte[3]);
        return DecyData;
    }

    /**
     * Compares only CheckData.length bytes against FnData and stores the outcome in IsStop for
     * DetectionMethod to read.
     */
    public static void CheckFnData(byte[] CheckData){
        Boolean IsNormal=true;
        for(int i=0;i<CheckData.length;i++){
            if(FnData[i]!=CheckData[i]){
                IsNormal=false;
                break;
            }
        }
        // True only when every compared byte matches; an empty CheckData leaves it true.
        IsStop=IsNormal;
    }

    public static void DetectionMethod(){
        // Polls 200 times at 25 ms, about 5 seconds; an interrupt during sleep ends the wait
        // silently with both flags as they were.
        try{
            for(int i=0;i<200;i++) {
                Thread.sleep(25);
                if(IsStop){
                    if(!IsScrambleTag){
                        IsScrambleTag = true;
                    }
                    // Clearing IsStop consumes the signal, so the next call waits for a fresh
                    // CheckFnData match.
                    IsStop =false;
                    break;
                }
                // Only after the last poll without a signal is IsScrambleTag reset to false.
                if(i==199){
                    if(!IsStop){
                        IsScrambleTag = false;
                    }
                }
            }
        }catch (Exception ex){
        }
    }


    public static byte[] GetScrambleTagEPC(byte[] TagCode){

        // Takes the top five bits of the big-endian value in bytes 0 and 1 as a count of 16-bit
        // words: 0x40,0x00 gives 0x4000>>11 = 8 words, a 16-byte slice.
        int TagLen = (((TagCode[0]& 0xFF) << 8 | (TagCode[1]& 0xFF)) & 0xF800)>>11;

        byte[] ScramTag;
        // A slice of at least 16 bytes is required, and TagCode must hold 2 more bytes than the
        // slice; shorter cases are returned untouched.
        if(TagLen*2>=16){
            ScramTag = new byte[TagLen*2];
            System.arraycopy(TagCode,2,ScramTag,0,ScramTag.length);
            // Slice bytes 12..15 all zero mark data that is returned as is.
            if(ScramTag[12]==0&&ScramTag[13]==0&&ScramTag[14]==0&&ScramTag[15]==0){
                return TagCode;
            }
        }else{
            return TagCode;
        }

        byte[] StateCode;
        String strIndex = FindDecryEPCData(ScramTag);
        // A cache hit returns the stored native result alone, without the header and trailing
        // bytes added on the miss path.
        if(strIndex!="-1") {
            StateCode = toBytes(TagList[Integer.parseInt(strIndex)][0]);
        }else{
            String K5K6Data = GetK5K6Data(ScramTag);
            byte[] K5K6 = toBytes(K5K6Data) ;
            String strResult = GetScrambleTag(K5K6,ScramTag);
            if(!strResult.equals("Fail")){
                // Output is four bytes shorter than TagCode: 2 header bytes plus 12 result bytes
                // replace the 18 leading bytes, and everything from offset 18 follows.
                StateCode = new byte[TagCode.length-4];
                // By the rule above, 0x30,0x00 gives 0x3000>>11 = 6 words, matching the 12 result
                // bytes copied next.
                StateCode[0]=0x30;
                StateCode[1]=0x00;
                System.arraycopy(toBytes(strResult),0,StateCode,2,12);
                System.arraycopy(TagCode,18,StateCode,14,TagCode.length-18);
                AddScrambleTagList(strResult,byteArrayToHexString(ScramTag));
            }else{
                StateCode = TagCode;
            }
        }
        return StateCode;
    }


    /**
     * Same cache-then-native path as GetScrambleTagEPC, but with no header parsing: the slice is
     * the input and the full result is returned.
     */
    public static byte[] GetScrambleTagEPC_Single(byte[] ScramTag){
        byte[] StateCode;
        String strIndex = FindDecryEPCData(ScramTag);
        if(strIndex!="-1") {
            StateCode = toBytes(TagList[Integer.parseInt(strIndex)][0]);
        }else{
            String K5K6Data = GetK5K6Data(ScramTag);
            byte[] K5K6 = toBytes(K5K6Data) ;
            String strResult = GetScrambleTag(K5K6,ScramTag);
            if(!strResult.equals("Fail")){
                StateCode = toBytes(strResult);
                AddScrambleTagList(strResult,byteArrayToHexString(ScramTag));
            }else{
                StateCode = ScramTag;
            }
        }
        return StateCode;
    }


    /**
     * Scans column 1, the cached source inputs, and returns the row index as text or the "-1"
     * literal.
     */
    public static String FindDecryEPCData(byte[] K5K6Data){
        String strScranTag =byteArrayToHexString(K5K6Data);

        for(int i=0;i<WriteTagIndex;i++) {
            if (TagList[i][1].equals(strScranTag)) {
                return i+"";
            }
        }
        return "-1";
    }


    /**
     * Each byte becomes eight zero-padded binary digits, joined by commas: {0x05,0xFF} gives
     * "00000101,11111111".
     */
    public static String byteArrToBinStr(byte[] b) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < b.length; ++i) {
            String s = Long.toString((b[i] & 0xFF), 2);

            if (s.length() < 8) {
                int len = 8 - s.length();
                String zero = "";

                for (int j = 0; j < len; ++j) {
                    zero = zero + "0";
                }

                s = zero + s;
            }

            sb.append(s + ",");
        }

        // Strips the trailing comma; this requires at least one byte, since an empty array makes
        // substring(0, -1) throw.
        return sb.toString().substring(0, (sb.length() - 1));
    }


    public static byte[] binStrToByteArr(String binStr) {
        String[] str = binStr.split(",");
        byte[] byts = new byte[str.length];

        for (int i = 0; i < byts.length; ++i) {
            // byteValue keeps the low eight bits, so "11111111" (255) becomes -1.
            byts[i] = Long.valueOf(str[i], 2).byteValue();
        }

        return byts;
    }



    /**
     * Two upper-case hex digits per byte, zero-padded: {0x0A,0xFF} gives "0AFF", the form the
     * TagList comparisons expect.
     */
    public static final String byteArrayToHexString(byte[] bytes) {
        final StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            int unsignedInt = (int) (aByte & 0xffL);
            if (unsignedInt < 0x10) {
                result.append("0");
            }
            result.append(Integer.toHexString(unsignedInt));
        }
        return result.toString().toUpperCase(Locale.getDefault());
    }


    //hex string to byte array
    public static byte[] toBytes(String input) {
        // Null or blank text yields an empty array; otherwise pairs parse as base 16, an odd final
        // character is dropped and a non-hex pair throws NumberFormatException.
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
}
