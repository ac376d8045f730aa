package P6S;

import static org.junit.Assert.assertEquals;

import com.example.AnalysisTools.Conversion;

import org.junit.Test;

/** Where the data after the module's heartbeat frame (BB FB x x x 0D 0A) starts. */
public class SerialPort_P6STest {
    private final SerialPort_P6S port = new SerialPort_P6S();

    @Test
    public void filterMoudleHeartSkipsTheHeartbeat() {
        String heart = "BBFB0102030D0A";
        String reply = "BB0C0400001E1E4C0D0A";
        assertEquals(0, port.FilterMoudleHeart(Conversion.toBytes(heart)));
        assertEquals(7, port.FilterMoudleHeart(Conversion.toBytes(heart + reply)));
        assertEquals(10, port.FilterMoudleHeart(Conversion.toBytes("112233" + heart + reply)));
        assertEquals(0, port.FilterMoudleHeart(Conversion.toBytes(reply)));
        // A leading FB has no BB before it: the frame after it is found
        assertEquals(9, port.FilterMoudleHeart(Conversion.toBytes("FB00" + heart + "55")));
    }
}
