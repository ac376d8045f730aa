/*
 * Feeds response bytes into the UHF client's receive thread and discards any exception.
 */
package DrateZo;

import com.example.z_android_sdk.UHFClient;

public class SerialPort_UHFHandle {

    public void SendRespondData(byte[] bytes){ // 发送响应数据
        try {
            UHFClient.mUHF.mReceiveThread.UHF_DataIn(bytes);
        } catch (Exception e) {
        }
    }
}
