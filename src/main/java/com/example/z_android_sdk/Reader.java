/*
 * Wraps several UHF RFID reader transports behind one entry point chosen by a device-type string.
 * The constructor first normalizes that string by removing suffixes for a P6300 hardware version,
 * a P6070 serial name, or an Rd port and GPIO pin. It then makes sure the shared UHFClient exists
 * and opens the one port object that matches the normalized type. UHF_CMD asks UHFClient.mUHF to
 * encode a command, flags whether the command starts a continuous read, and hands the bytes to
 * that port object. Replies reach the shared receive thread, whose callback SetCallBack installs.
 * Because _DevType and UHFClient.mUHF are static, every Reader in the process shares them.
 */
package com.example.z_android_sdk;

import BlueTooth.BlueToothHandlers;

import DrateZo.SerialPort_P6001;
import DrateZo.SerialPort_P6010G;
import DrateZo.SerialPort_P6010H;
import DrateZo.SerialPort_P6017;
import DrateZo.SerialPort_P6045;
import DrateZo.SerialPort_P6050;
import DrateZo.SerialPort_P6050G;
import DrateZo.SerialPort_P6070;
import DrateZo.SerialPort_P6300;
import DrateZo.SerialPort_P6300G;
import DrateZo.SerialPort_UHFHandle;

import P6S.SerialPort_P6S;

import PrivoTro.ScrambleTagCheckMoudleTimer;

import android.content.Context;

import cn.lanletix.serialport.SerialPort_LanChang;

import uhf.api.CommandType;
import uhf.api.MultiLableCallBack;

public class Reader {

    public MachineSendData _senddata = new MachineSendData();

    Context _handle;
    /**
     * Static, so constructing a second Reader changes the type that every existing Reader
     * dispatches on. It holds the normalized type, e.g. "P6300" for the input "P6300-442".
     */
    public static String _DevType;
    /**
     * True after JudgeThreadRemark saw a continuous-read command (0x17, 0xF5, 0xF6 or 0x9A). It is
     * passed to each serial port's SendToSerialPort together with the frame.
     */
    public Boolean _ThreadRemark = false;

    public SerialPort_P6001   _p6001;
    public SerialPort_P6045   _p6045;
    public SerialPort_P6010G _p6010g;
    public SerialPort_P6010H _p6010h;
    public SerialPort_LanChang _lc;
    public SerialPort_P6050 _p6050;
    public SerialPort_P6050G _p6050g;
    public SerialPort_P6017 _p6017;
    public SerialPort_UHFHandle _uhfhandle;
    public SerialPort_P6070 _p6070;
    public SerialPort_P6300 _p6300;
    public SerialPort_P6300G _p6300g;

    public BlueToothHandlers _bles;

    public SerialPort_P6S _p6s;
    /**
     * Defaults only; CheckRdDev overwrites both whenever the type string contains "Rd".
     */
    public String RdComName   = "/dev/ttyMT0";
    public int    RdGpioNum   = 27;

    public MultiLableCallBack mc;
    /**
     * Static, so it is shared across Readers. It holds the whole frame from the last GetSendData
     * call, length byte included.
     */
    public static byte[] UHFOutByteBuff = new byte[256];

    public ScrambleTagCheckMoudleTimer scrambletag;
    /**
     * Passed to SerialPort_P6300.Initializat_COMSR; replaced by the number after the dash in a
     * "P6300..." type.
     */
    public int P6300_Hwversion = 442;

    /**
     * Set by CheckP6070 when a name follows the dash; LoadSerialPort then picks the initializer
     * from P6070_SerialName.
     */
    public Boolean IsSetSerialName = false;
    public String P6070_SerialName = "/dev/ttyMT3";

    /**
     * When true, the next BlueTooth command is written twice, 500 ms apart, and the flag then
     * clears itself.
     */
    public Boolean BleBtnReadTags = false;
    /**
     * Chosen per command by JudgeThreadRemark_Ble. True makes UHF_CMD take its result from
     * _bles.RecvHandle; false makes it report success right after the write.
     */
    Boolean isCallBack = true;

    public Reader(String DevType)
    {
        _DevType = DevType;

        // Normalization must come before LoadSerialPort, because that switch only matches
        // normalized names such as "P6070". getInstance must run before any command, since
        // GetSendData reads UHFClient.mUHF. _handle is still null at this point, so a "BlueTooth"
        // reader calls LoadBle before SetHandle supplies a context.
        CheckDevTypeHandle(DevType);
        UHFClient.getInstance();
        LoadSerialPort();       //加载相应界面的串口
    }

    public void CheckDevTypeHandle(String DevType)
    {
        // Each check may overwrite _DevType; a string such as "P6070-G" only matches the P6070
        // check.
        CheckP6300(DevType);
        CheckP6070(DevType);
        CheckRdDev(DevType);
    }

    public void CheckRdDev(String DevType)
    {
        // Expects "Rd-<port>-<gpio>", e.g. "Rd-/dev/ttyS1-94" gives _DevType "Rd", RdComName
        // "/dev/ttyS1" and RdGpioNum 94. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric pin throws NumberFormatException; both
        // escape the constructor.
        if(DevType.contains("Rd"))
        {
            String[] rdSplit = DevType.split("-");
            _DevType = rdSplit[0];
            RdComName = rdSplit[1];
            RdGpioNum = Integer.parseInt(rdSplit[2]);
        }
    }

    public void CheckP6300(String DevType)
    {
        // Expects "<type>-<hw>", e.g. "P6300G-450" gives _DevType "P6300G" and P6300_Hwversion
        // 450. A bare "P6300" has no second part and throws ArrayIndexOutOfBoundsException.
        if(DevType.contains("P6300"))
        {
            String[] p6300Split = DevType.split("-");
            _DevType = p6300Split[0];
            P6300_Hwversion = Integer.parseInt(p6300Split[1]);
        }
    }

    public void CheckP6070(String DevType)
    {
        if(DevType.contains("P6070"))
        {
            _DevType = "P6070";
            // More than six characters means a name follows the dash, e.g. "P6070-V3" yields
            // P6070_SerialName "V3". A plain "P6070" keeps the default name and leaves
            // IsSetSerialName false.
            if(DevType.length() > 6)
            {
                IsSetSerialName = true;
                String[] SerialSplit = DevType.split("-");
                P6070_SerialName = SerialSplit[1];
            }
        }
    }

    public void SetHandle(Context context) {
        _handle = context;
        // _bles exists only after LoadSerialPort ran for "BlueTooth"; other types keep only the
        // context.
        if (_bles != null) _bles._handle = context;
    }

    public void LoadSerialPort()
    {
        // Only the normalized type picks a branch, and an unmatched type creates no port object.
        // "P6300G" shares SerialPort_P6300, told apart by SetDevMode. "UHFHandle" only constructs
        // its object without initializing it.
        switch (_DevType)
           {
               case "LC":
                   _lc = new SerialPort_LanChang();
                   _lc.Initializat_COMSR();
                   break;
               case "Rd":
                   _p6s = new SerialPort_P6S();
                   _p6s.SetSerialConfig(RdComName,RdGpioNum);
                   _p6s.Initializat_COMSR();
                   break;
               case "P6S":
                   _p6s = new SerialPort_P6S();
                   _p6s.SetGpioNum(94);
                   _p6s.Initializat_COMSR();
                   break;
               case "P6001":
                   _p6001 = new SerialPort_P6001();
                   _p6001.Initializat_COMSR(_DevType);
                   break;
               case "P6045":
                   _p6045 = new SerialPort_P6045();
                   _p6045.Initializat_COMSR(_DevType);
                   break;
               case "P6010-G":
                   _p6010g = new SerialPort_P6010G();
                   _p6010g.Initializat_COMSR(_DevType);
                   break;
               case "P6010-H":
                   _p6010h = new SerialPort_P6010H();
                   _p6010h.Initializat_COMSR(_DevType);
                   break;
               case "P6050-G":
                   _p6050g = new SerialPort_P6050G();
                   _p6050g.Initializat_COMSR();
                   break;
               case "P6017":
               case "P6090":
                   _p6017 = new SerialPort_P6017();
                   _p6017.Initializat_COMSR();
                   break;
               case "UHFHandle":
                   _uhfhandle = new SerialPort_UHFHandle();
                   break;
               case "BlueTooth":
                   _bles = new BlueToothHandlers();
                   _bles.LoadBle(_handle);
                   break;
               case "P6300G":
               case "P6300":
                   _p6300 = new SerialPort_P6300();
                   _p6300.SetDevMode(_DevType);
                   _p6300.Initializat_COMSR(P6300_Hwversion);
                   break;
               case "P6070":
                   // With no suffix the default initializer runs. "G" and "V3" select dedicated
                   // initializers, and any other suffix is taken as the serial name, e.g.
                   // "P6070-ttyS2" opens with "ttyS2".
                   if(!IsSetSerialName)
                   {
                       _p6070 = new SerialPort_P6070();
                       _p6070.Initializat_COMSR();
                   }
                   else
                   {
                       if(P6070_SerialName.equals("G"))
                       {
                           _p6070 = new SerialPort_P6070();
                           _p6070.Initializat_COMSR_G();
                       }
                       else if(P6070_SerialName.equals("V3"))
                       {
                           _p6070 = new SerialPort_P6070();
                           _p6070.Initializat_COMSR_V3();
                       }
                       else
                       {
                           _p6070 = new SerialPort_P6070();
                           _p6070.Initializat_COMSR(P6070_SerialName);
                       }
                   }
                   break;
               case "P6050":
               case "P6051":
                   _p6050 = new SerialPort_P6050();
                   _p6050.Initializat_COMSR();
                   break;
           }
    }

    public void CloseSerialPort()
    {
        // Closes the port that LoadSerialPort opened for the current type. The P6010 variants also
        // power the module off after closing. "BlueTooth" and "UHFHandle" match no case, so
        // nothing is closed for them.
        switch (_DevType) {
            case "LC":
                _lc.CloseSerialPort();
                break;
            case "Rd":
                _p6s.CloseSerialPort();
                break;
            case "P6S":
                _p6s.CloseSerialPort();
                break;
            case "P6001":
                _p6001.CloseSerialPort();
                break;
            case "P6045":
                _p6045.CloseSerialPort();
                break;
            case "P6010-G":
                _p6010g.CloseSerialPort();
                _p6010g.OffPower();
                break;
            case "P6010-H":
                _p6010h.CloseSerialPort();
                _p6010h.OffPower();
                break;
            case "P6050-G":
                _p6050g.CloseSerialPort();
                break;
            case "P6017":
            case "P6090":
                _p6017.CloseSerialPort();
                break;
            case "P6070-ttyS2":
                _p6070.CloseSerialPort();
                break;
            case "P6070-ttyS3":
                _p6070.CloseSerialPort();
                break;
            case "P6300":
            case "P6300G":
                _p6300.CloseSerialPort();
                break;
            case "P6070-G":
                _p6070.CloseSerialPort();
                break;
            case "P6070":
                _p6070.CloseSerialPort();
                break;
            case "P6050":
                _p6050.CloseSerialPort();
                break;
            case "P6051":
                _p6050.CloseSerialPort();
                break;
        }
    }

    public void SetCallBack(MultiLableCallBack mc) {
        // Installs the callback on the receive thread of the static UHFClient.mUHF, so it applies
        // to every Reader; the field mc is not touched.
        UHFClient.mUHF.mReceiveThread.setCallfuc(mc);
    }

    //指令发送入口
    public Boolean UHF_CMD(byte code, Object mask) {
        Boolean output = false;
        byte[] SendByte;
        // Must run before the dispatch below, because the serial ports receive _ThreadRemark with
        // the frame.
        JudgeThreadRemark(code);
        SendByte = GetSendData(code,mask);

        // The result stays false for an unmatched type, and also when the BlueTooth branch throws.
        switch (_DevType)
        {
            case "LC":
                output = _lc.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "Rd":
                {
                    output = true;
                    // SetCmdType records the command and mask on the shared UHF object and waits
                    // 50 ms before sending. Code 0x17 then goes to MuiltEPCTags instead of a plain
                    // write and always reports true.
                    SetCmdType(code,mask);
                    switch (code) {
                        case 0x17:
                            {
                                _p6s.MuiltEPCTags(SendByte);
                                output = true;
                            }
                            break;
                        default:
                            {
                                output = _p6s.SendToSerialPort(SendByte);
                            }
                            break;
                    }
                }
                break;
            case "P6S":
                {
                    output = true;
                    SetCmdType(code,mask);
                    switch (code) {
                        case 0x17:
                            {
                                _p6s.MuiltEPCTags(SendByte);
                                output = true;
                            }
                            break;
                        default:
                            {
                                output = _p6s.SendToSerialPort(SendByte);
                            }
                            break;
                    }
                }
                break;
            case "P6300":
            case "P6300G":
                {
                    output = _p6300.SendToSerialPort(SendByte,_ThreadRemark);
                }
                break;
            case "P6001":
                output = _p6001.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6045":
                output = _p6045.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6010-G":
                output = _p6010g.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6010-H":
                output = _p6010h.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6050-G":
                output = _p6050g.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6017":
            case "P6090":
                output = _p6017.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6050":
            case "P6051":
                output = _p6050.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "BlueTooth":
                // Any exception in this block, including an interrupted sleep or a null _bles, is
                // discarded and leaves output false.
                try {
                    SetCmdType(code,mask);
                    // Decides isCallBack before the write, so the check at the end of this branch
                    // sees this command's setting.
                    JudgeThreadRemark_Ble(code);
                    _bles.writeRXCharacteristic(SendByte);

                    if(BleBtnReadTags == true)
                    {
                        Thread.sleep(500);
                        _bles.writeRXCharacteristic(SendByte);
                        BleBtnReadTags = false;
                    }

                    if(isCallBack == true)
                    {
                        output = _bles.RecvHandle();
                    }
                    else {
                        output = true;
                    }
                }
                catch (Exception ex){}

                break;
            case "P6070":
            case "P6070-G":
                output = _p6070.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6070-ttyS2":
                output = _p6070.SendToSerialPort(SendByte,_ThreadRemark);
                break;
            case "P6070-ttyS3":
                output = _p6070.SendToSerialPort(SendByte,_ThreadRemark);
                break;
        }
        return output;
    }

    public void Muilt_Query_Epc() {
        switch (_DevType) {
            case "P6050-G":
                break;
        }
    }

    public static byte[] GetSendData(byte cmd, Object mask) {
        // command returns a length-prefixed buffer. The copy below hands the port only the frame,
        // without the length byte.
        byte[] MyByteb = UHFClient.mUHF.command(cmd, mask);
        UHFOutByteBuff = MyByteb;
        // first byte holds the length of the frame that follows
        byte SendDataLen = MyByteb[0];
        // The length byte is signed, so a frame longer than 127 bytes gives a negative size and
        // NegativeArraySizeException. For example, {3, a, b, c, ...} returns {a, b, c}.
        byte[] SendByte = new byte[SendDataLen];
        System.arraycopy(MyByteb, 1, SendByte, 0, SendDataLen);
        return SendByte;
    }

    public void JudgeThreadRemark(byte cmdType) {
        try {
            // Only 0x17, 0xF5, 0xF6 and 0x9A set the flag, and every other code clears it, so the
            // flag reflects only the latest command.
            switch (cmdType) {
                case (byte) 0x17:
                    _ThreadRemark = true;
                    break;
                case (byte) 0xF5:
                    _ThreadRemark = true;
                    break;
                case (byte) 0xF6:
                    _ThreadRemark = true;
                    break;
                case (byte) 0X9A:
                    _ThreadRemark = true;
                    break;
                default:
                    _ThreadRemark = false;
                    break;
            }
        } catch (Exception ex) { return; }
    }

    public void JudgeThreadRemark_Ble(byte cmdType) {
        try {
            // 0x17, 0xF5 and 0xF6 mark a multi-tag run and skip waiting for a reply. 0x18 also
            // skips the wait, but ends the run and clears isRecvCmd. Any other code clears
            // isRecvCmd and waits for a reply. The nested ifs simply set isCallBack to false.
            switch (cmdType) {
                case (byte) 0x17:
                case (byte) 0xF5:
                case (byte) 0xF6:
                    if(isCallBack == true)
                    {
                        isCallBack = false;
                    }
                    _bles.isMuiltTags = true;
                    break;
                case (byte) 0x18:
                    if(isCallBack == true)
                    {
                        isCallBack = false;
                    }
                    BlueToothHandlers.isRecvCmd = null;
                    _bles.isMuiltTags = false;
                    break;
                default:
                    BlueToothHandlers.isRecvCmd = null;
                    isCallBack = true;
                    break;
            }
        } catch (Exception ex) { }
    }

    public void SetCmdType(byte code, Object mask) {
        CommandType.LastCommand = code;
        UHFClient.mUHF.mObject = mask;
        try {
            // The pause happens on the calling thread. An interrupt is printed and swallowed,
            // which clears the thread's interrupt status.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean SetDevType(int devtype) {
        boolean b = false;
        try {
            // Throws, and so returns false, if UHFClient.mUHF or its receive thread is null.
            UHFClient.mUHF.mReceiveThread.DevType = devtype;
            b = true;
        } catch (Exception ex) {
            b = false;
        }
        return b;
    }

    /**
     * Both directions dereference _bles, which only the "BlueTooth" type creates.
     */
    public void SetHeartThread(boolean isRun) {
        if(isRun == true) {
            _bles.HeartThread_start();
        }
        else {
            _bles.HeartThread_stop();
        }
    }

    /**
     * Encodes without sending and updates _ThreadRemark as UHF_CMD would. Get_JudgeThreadRemark
     * can then tell the caller whether the frame starts a continuous read, and RecvData feeds the
     * answer bytes to the shared receive thread.
     */
    public byte[] GET_SEND_DATA(byte code, Object mask) {
        JudgeThreadRemark(code);
        byte[] b = GetSendData(code,mask);
        return b;
    }

    public Boolean Get_JudgeThreadRemark() {
        return _ThreadRemark;
    }

    public void RecvData(byte[] RecvByte) {
        UHFClient.mUHF.mReceiveThread.UHF_DataIn(RecvByte);
    }

    /**
     * Stops a running multi-tag inventory (0x18).
     */
    public Boolean stopRF() {
        // With the BlueTooth type, 0x18 turns off the reply wait, so the result is true once the
        // write returns without throwing.
        return UHF_CMD((byte) 0x18, null);
    }

    /**
     * true turns the reader's TX notifications off, false on again. Requires the "BlueTooth" type.
     */
    public void SetDisNotify(Boolean disable) {
        if (disable) {
            _bles.disableTXNotification();
        } else {
            _bles.enableTXNotification();
        }
    }

    /**
     * Releases the port of this type. The UHF client stays, for this reader's next connection.
     */
    public void Disconnect() {
        CloseSerialPort();
    }

    /**
     * How many consecutive 3 s windows without data the multi-tag watchdog allows before it restarts the local
     * Bluetooth adapter. Requires the "BlueTooth" type.
     */
    public void SetFailedTimes(int times) {
        _bles.FailedTimes = times;
    }

    /**
     * Each call stores a new ScrambleTagCheckMoudleTimer bound to this Reader in scrambletag; the
     * earlier one is only dropped from the field.
     */
    public void ScrambleTagStart(){ scrambletag = new ScrambleTagCheckMoudleTimer(this); }

    public void SendDataToDev(byte[] sendData) {
        // Sends raw bytes with the continuous flag always true and ignores the port's result.
        // P6001 and P6045 send nothing, and LC, Rd, P6S and BlueTooth match no case.
        switch (_DevType)
        {
            case "P6300":
            case "P6300G":
                _p6300.SendToSerialPort(sendData,true);
                break;
            case "P6001":
                break;
            case "P6045":
                break;
            case "P6010-G":
                _p6010g.SendToSerialPort(sendData,true);
                break;
            case "P6010-H":
                _p6010h.SendToSerialPort(sendData,true);
                break;
            case "P6050-G":
                _p6050g.SendToSerialPort(sendData,true);
                break;
            case "P6017":
            case "P6090":
                _p6017.SendToSerialPort(sendData,true);
                break;
            case "P6050":
            case "P6051":
                _p6050.SendToSerialPort(sendData,true);
                break;
            case "P6070":
            case "P6070-G":
                _p6070.SendToSerialPort(sendData,true);
                break;
            case "P6070-ttyS2":
                _p6070.SendToSerialPort(sendData,true);
                break;
            case "P6070-ttyS3":
                _p6070.SendToSerialPort(sendData,true);
                break;
        }
    }
}
