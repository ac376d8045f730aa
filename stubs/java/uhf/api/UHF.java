// Stand-in for the reader vendor's protocol library class uhf.api.UHF: builds command frames and parses what the
// reader sends. Written from its callers (Reader, UHFClient, BlueToothHandlers, the drivers, ReaderExt, MainFragment).
//
// Frame, both ways (standin.reader.Frames): BB cmd len data[len] sum 0D 0A, sum = (cmd + len + data...) & 0xFF.
// command(cmd, mask) returns [frame length] + frame. It first sets CommandType.CommandOK = false,
// CommandType.LastCommand = cmd and mObject = mask, so the reply to that command fills the mask.
// The receive state (the mask and the callback) is one that every UHF instance shares, so a reply that comes in
// through any instance's receiver (e.g. the vendor client's own) fills the mask and reaches the callback.
//
// cmd                      command data (host -> reader)             reply data (reader -> host)
// 0x17 start inventory     query_total(2, BE) (Multi_query_epc)      status
// 0x18 stop inventory      -                                         status
// 0x0C (12) get power      -                                         status loop(1) read(1) write(1)  -> Power
// 0x00 set power           loop(1) read(1) write(1) (Power)          status
// 0x52 (82) set TID upload state(1) (EPCAndTID.state)                status state(1)  -> EPCAndTID.state
// 0x53 (83) get TID upload -                                         status state(1)  -> EPCAndTID.state
// 0x19 (25) read tag data  password(4) mem_bank(1) start_addr(2, words, BE) data_len(1, words) FMB(1)
//                          filterData_len(1) filterData(n) (Tags_data) status data(data_len * 2) -> Tags_data.data
//     mem_bank 1 = EPC, 2 = TID, 3 = user; FMB 0 = no filter, otherwise the tag whose EPC or TID begins with
//     filterData.
// any other cmd            -                                         status (the stand-in reader answers 1)
// status: 0 = done; anything else = failed (1 no such tag or command, 2 wrong password, 3 out of range):
// CommandOK stays false and the mask is left as it was.
// Reports the reader sends on its own (not replies to LastCommand):
// 0x97 tag report          PC(2) EPC(n = Conversion.calculate_pc(PC0, PC1)) [TID(12) while TID upload is on]
//                          RSSI(2, signed BE, dBm x 10) ANT(1)  -> MultiLableCallBack.method(data)
// 0xD0 status report       voltage(2, mV, BE) batteryStatus(1) workStatus(1) level2(2) level1(2) level0(2)
//     (the answer to the heartbeat BB D0 04 97 00 02 00 6D 0D 0A) -> MultiLableCallBack.BlueToothVoltageNew(...)
//     batteryStatus bit0 = on charger, bit1 = still charging; workStatus bit0 = inventory running.
package uhf.api;

import java.util.Arrays;

import standin.reader.Frames;

public class UHF {
    public static Object mObject;
    public Receiver mReceiveThread;

    public void transfer_open(UHF uhf) {
        uhf.mReceiveThread = new Receiver();
    }

    public byte[] command(byte cmd, Object mask) {
        CommandType.CommandOK = false;
        CommandType.LastCommand = cmd;
        mObject = mask;
        byte[] frame = Frames.build(cmd, data(cmd & 0xFF, mask));
        byte[] out = new byte[frame.length + 1];
        out[0] = (byte) frame.length;
        System.arraycopy(frame, 0, out, 1, frame.length);
        return out;
    }

    private static byte[] data(int cmd, Object mask) {
        if (cmd == 0x17 && mask instanceof Multi_query_epc) {
            int total = ((Multi_query_epc) mask).query_total;
            return new byte[]{(byte) (total >> 8), (byte) total};
        }
        if (cmd == 0x00 && mask instanceof Power) {
            Power p = (Power) mask;
            return new byte[]{(byte) p.loop, (byte) p.read, (byte) p.write};
        }
        if (cmd == 0x52) {
            return new byte[]{(byte) EPCAndTID.state};
        }
        if (cmd == 0x19 && mask instanceof Tags_data) {
            Tags_data t = (Tags_data) mask;
            int n = t.filterData == null ? 0 : t.filterData_len;
            byte[] d = new byte[10 + n];
            ShareData.StringToChar(t.password, d, 4);
            d[4] = (byte) t.mem_bank;
            d[5] = (byte) (t.start_addr >> 8);
            d[6] = (byte) t.start_addr;
            d[7] = (byte) t.data_len;
            d[8] = (byte) t.FMB;
            d[9] = (byte) n;
            if (n > 0) {
                System.arraycopy(t.filterData, 0, d, 10, n);
            }
            return d;
        }
        return new byte[0];
    }

    /** The receive side: UHF_DataIn takes bytes as they arrive from any transport. */
    public static class Receiver {
        public int DevType;
        private final Frames.Assembler frames = new Frames.Assembler();
        private static volatile MultiLableCallBack callback;

        public void setCallfuc(MultiLableCallBack callback) {
            Receiver.callback = callback;
        }

        public synchronized void UHF_DataIn(byte[] bytes) {
            for (byte[] frame : frames.push(bytes)) {
                dispatch(frame[1] & 0xFF, Arrays.copyOfRange(frame, 3, frame.length - 3));
            }
        }

        private void dispatch(int cmd, byte[] d) {
            MultiLableCallBack cb = callback;
            if (cmd == 0x97) {
                if (cb != null) {
                    cb.method(d);
                }
            } else if (cmd == 0xD0) {
                if (cb != null && d.length >= 10) {
                    cb.BlueToothVoltageNew(u16(d, 0), d[2], d[3], u16(d, 4), u16(d, 6), u16(d, 8));
                }
            } else if (cmd == (CommandType.LastCommand & 0xFF) && d.length > 0 && d[0] == 0) {
                fill(mObject, d);
                CommandType.CommandOK = true;
            }
        }

        private static void fill(Object mask, byte[] d) {
            if (mask instanceof Power && d.length >= 4) {
                Power p = (Power) mask;
                p.loop = d[1] & 0xFF;
                p.read = d[2] & 0xFF;
                p.write = d[3] & 0xFF;
            } else if (mask instanceof EPCAndTID && d.length >= 2) {
                EPCAndTID.state = d[1];
            } else if (mask instanceof Tags_data) {
                ((Tags_data) mask).data = Arrays.copyOfRange(d, 1, d.length);
            }
        }

        private static int u16(byte[] d, int i) {
            return ((d[i] & 0xFF) << 8) | (d[i + 1] & 0xFF);
        }
    }
}
