package P6S;

import com.example.z_android_sdk.UHFClient;
import com.falconroid.comm.CommPort;
import com.falconroid.comm.ICommListener;
import com.falconroid.service.Platform;
import com.falconroid.utils.FalconException;

import java.io.IOException;

import uhf.api.CommandType;

// 串口配置
public class SerialPort_P6S {
    /**
     * This GPIO is driven high on open and low on close.
     */
    public int _gpio = 27;

    public SerialPort_P6S() {
        try {
            // A listener is registered per instance. If registration fails it is ignored, and no
            // received data reaches UHF_DataIn.
            CommPort.getInstance().addListener(mListener);
        } catch (Exception e) {
        }
    }

    /**
     * 串口配置初始化
     * @param comName
     * @param gpio
     */
    public void SetSerialConfig(String comName, int gpio){ // 串口配置初始化
        // ComName is set on the shared CommPort and takes effect on the next open.
        CommPort.getInstance().ComName = comName;
        _gpio = gpio;
    }

    public void SetGpioNum(int gpio){ // 设置串口Gpio
        _gpio = gpio;
    }

    /**
     * 初始化串口
     */
    public void Initializat_COMSR(){
        try {
            // An open failure is only printed, and the GPIO is still raised afterwards.
            CommPort.getInstance().doActionOpen(3, 115200);
        } catch (FalconException e) {
            e.printStackTrace();
        }
        Platform.SetGpioMode(_gpio, 0);
        Platform.SetGpioOutput(_gpio);
        Platform.SetGpioDataHigh(_gpio);
    }

    /**
     * 关闭串口
     */
    public void CloseSerialPort(){
        CommPort.getInstance().doActionClose();
        Platform.SetGpioOutput(_gpio);
        Platform.SetGpioDataLow(_gpio);
    }

    /**
     * 修改串口Gpio和配置
     * @param comName
     * @param gpio
     */
    public void UpdateSerialPort(String comName, int gpio){ // 修改串口Gpio和配置
        // Close first, so the old pin goes low before _gpio is replaced. Otherwise the old pin
        // stays high.
        CloseSerialPort();
        CommPort.getInstance().ComName = comName;
        _gpio = gpio;
        Initializat_COMSR();
    }

    /**
     * 串口监听
     */
    private ICommListener mListener = new ICommListener()
    {
        @Override
        public void onCommDataIn(byte[] buffer, int offset, int count)
        {
            if (count > 0){
                // The copy gives the receive thread its own array of exactly count bytes.
                byte[] tempbuffer = new byte[count]; // 按count复制收到的数据
                System.arraycopy(buffer,0, tempbuffer,0 ,count);
                UHFClient.mUHF.mReceiveThread.UHF_DataIn(tempbuffer);
            }
        }
        @Override
        public void onExceptionHappen(String error)
        {

        }
    };

    /**
     * 发送多标签指令
     * @param data
     */
    public void MuiltEPCTags(byte[] data){// 发送多标签指令
        try {
            CommPort.getInstance().doActionSend(data);
        } catch (FalconException e) {

        } catch (IOException e) {

        }
    }

    /**
     * 发送数据到串口
     * @param data
     */
    public Boolean SendToSerialPort(byte[] data){ // 发送数据到串口
        // Up to 3 sends, each waiting 30 × 15 ms = 450 ms for CommandOK, so false comes after
        // about 1.35 s. Send errors still use up an attempt. If CommandOK is already true, this
        // returns at once.
        int times = 3, interval = 15;
        for (int i = 0; i < times; i++){
            // 发送指令
            try {
                CommPort.getInstance().doActionSend(data);
            } catch (FalconException e) {

            } catch (IOException e) {

            }
            // 等待指令执行成功
            for (int j = 0; j < 30; j++) {
                try {Thread.sleep(interval);} catch (InterruptedException e) {e.printStackTrace();}
                if (CommandType.CommandOK == true)
                    return true;
            }
        }
        return false;
    }

    /**
     * 过滤模块心跳包
     * @param data
     */
    public int FilterMoudleHeart(byte[] data){// 查找心跳包帧，返回其后数据的起始位置，未找到返回0
        try {
            // The frame is BB FB, three bytes, then 0D 0A. With BB FB at indexes 0 and 1, the data
            // after it starts at 7. An index past the end is caught and gives 0. A buffer of
            // exactly seven bytes also gives 0, the same as not found.
            for (int i = 1; i < data.length; i++){
                if (data[i] == (byte)0xFB && data[i-1] == (byte)0xBB && data[i+4] == 13){
                    if (data[i + 5] == 10){
                        if(data.length == 7){ // 数据只有心跳包
                            return 0;
                        }
                        return i+6;
                    }
                }
            }
        } catch (Exception ex) {
            return 0;
        }
        return 0;
    }
}
