// Stand-in helper shared by the reader stand-ins (uhf.api.UHF and standin.reader.ReaderDevice): the reader
// protocol's frame, both ways: BB cmd len data[len] sum 0D 0A, with sum = (cmd + len + every data byte) & 0xFF.
package standin.reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Frames {
    private Frames() {
    }

    public static byte[] build(int cmd, byte[] data) {
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) 0xBB;
        frame[1] = (byte) cmd;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        int sum = (cmd & 0xFF) + data.length;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        frame[data.length + 3] = (byte) sum;
        frame[data.length + 4] = 0x0D;
        frame[data.length + 5] = 0x0A;
        return frame;
    }

    /**
     * Collects bytes as they arrive (a frame may come in several pieces) and hands out each whole frame once.
     * Bytes that do not start a frame with a good sum and trailer are skipped.
     */
    public static final class Assembler {
        private byte[] pending = new byte[0];

        public synchronized List<byte[]> push(byte[] bytes) {
            byte[] buf = Arrays.copyOf(pending, pending.length + bytes.length);
            System.arraycopy(bytes, 0, buf, pending.length, bytes.length);
            List<byte[]> frames = new ArrayList<>();
            int i = 0;
            while (i < buf.length) {
                if (buf[i] != (byte) 0xBB) {
                    i++;
                    continue;
                }
                if (buf.length - i < 3) {
                    break;
                }
                int end = i + (buf[i + 2] & 0xFF) + 6;
                if (end > buf.length) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(buf, i, end);
                if (Arrays.equals(frame, build(frame[1], Arrays.copyOfRange(frame, 3, frame.length - 3)))) {
                    frames.add(frame);
                    i = end;
                } else {
                    i++;
                }
            }
            pending = Arrays.copyOfRange(buf, i, buf.length);
            return frames;
        }
    }
}
