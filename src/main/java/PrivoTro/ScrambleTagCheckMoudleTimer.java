/*
 * Checks for an encryption module on a timer. Each run reads Dn data, stores the Fn derived from
 * it, sends a handshake frame through the Reader, and runs detection. TimerStart and TimerStop
 * both test the timer field, so a repeated start or stop does nothing.
 */
package PrivoTro;

import com.example.ScrambleTag.ScrambleTag;
import com.example.z_android_sdk.Reader;

import java.util.Timer;
import java.util.TimerTask;

public class ScrambleTagCheckMoudleTimer {
    Timer timer;
    Reader _reader;

    public ScrambleTagCheckMoudleTimer(Reader reader){
        _reader = reader;
    }

    public void TimerStart(){ // 开启加密模块检测
        if (timer == null) {
            // This flag is set whenever a start finds no timer running; TimerStop does not clear it.
            ScrambleTag.IsScrambleTag = true;
            timer = new Timer();
            timer.scheduleAtFixedRate(newTask(), 5000, 3000);
        }
    }

    public void TimerStop(){ // 关闭加密模块检测
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    TimerTask newTask() { // java.util.Timer takes a task once, so each start gets a new one
        return new TimerTask(){
            @Override
            public void run() {
                TimerMethod();
                // The sleep lasts 300000 to 3600000 ms, far longer than the 3000 ms period, and
                // the Timer thread runs one task at a time, so each run follows the last after
                // this pause.
                int sleep = GetRandNum(1000 * 60 * 5, 1000 * 60 * 60);
                try { Thread.sleep(sleep);
                } catch (InterruptedException e) {e.printStackTrace();}
            }
        };
    }

    public void TimerMethod(){ // 建立检测过程方法
        byte[] dnData = ScrambleTag.GetDnData(); // 获取Dn数据
        ScrambleTag.FnData = ScrambleTag.GetFnData(dnData); // 由Dn数据获取Fn
        ShakeHands(dnData);// 握手方法
        ScrambleTag.DetectionMethod();// 验证方法
    }

    public void ShakeHands(byte[] Dndata){
        byte[] handCmd = new byte[10];
        handCmd[0] = (byte)0xBB;
        handCmd[1] = (byte)0x7D;
        handCmd[2] = 4;
        // Frame layout: BB 7D, a length byte of 4, four Dn bytes, a sum byte, then CR LF. Dndata
        // needs at least four bytes.
        System.arraycopy(Dndata, 0, handCmd,3 , 4); // Dn数据
        byte sum = 0;
        // Sums indexes 1 to 6 with byte wraparound. For Dn 01 02 03 04: 0x7D+4+10=139, stored as
        // 0x8B.
        for (int i = 1;i < 7;i++){
            sum += handCmd[i];
        }
        handCmd[7] = sum;
        handCmd[8] = 13;
        handCmd[9] = 10;
        _reader.SendDataToDev(handCmd);
    }

    public String EncryData(byte[] uii){ // 加密EPC数据
        return ScrambleTag.WriteDataAlgorithm(uii);
    }

    public String DecryData(byte[] uii, byte[] FnData){ // 解密EPC数据
        return ScrambleTag.GetScrambleTag(uii, FnData);
    }

    public String GetK56Data(byte[] dnData){ // 获取key5和key6
        return ScrambleTag.GetK5K6Data(dnData);
    }

    public static int GetRandNum(int min, int max){ // 获取区间之间的随机值
        // Math.random is in [0,1), so the result lies in [min, max). For example,
        // 300000+0.5*3300000=1950000.
        return (int)(min + Math.random() * (max - min));
    }
}
