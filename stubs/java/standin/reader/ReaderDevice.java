// Stand-in for the UHF RFID reader hardware: one simulated reader that answers the reader protocol written at the
// top of uhf.api.UHF. It advertises over Robolectric's shadowed BLE as 02-READER (02:00:00:00:00:01) with the UART
// service (RX 6e400002 written by the host, TX 6e400003 notified back in packets of at most 20 bytes), and it is the
// far end of the serial-port stand-ins (cn.lanletix.serialport, com.rscja.deviceapi.Module, com.falconroid CommPort,
// Common.UHFClient), which reach it through openPort(). It answers on its own thread.
package standin.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs under Robolectric. Tests call install() (again in each test: the BLE shadows are reset between tests), change
 * the public fields as they need, and find the reader by scanning. Robolectric's shadows are reached by reflection,
 * since they are only on the test class path.
 */
public final class ReaderDevice {
    public static final String NAME = "02-READER";
    public static final String ADDRESS = "02:00:00:00:00:01";
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A tag in the field. Hex text, upper case. */
    public static final class Tag {
        public volatile String epc;
        public volatile String tid;
        public volatile String user = "A1B2C3D4E5F60718";
        public volatile String password = "00000000";
        public volatile int rssi = -654;

        public Tag(String epc, String tid) {
            this.epc = epc;
            this.tid = tid;
        }
    }

    public final List<Tag> tags = new CopyOnWriteArrayList<>(
            List.of(new Tag("E28011700000020ABCDEF012", "E2801170200010AB12345678")));
    public volatile int voltage = 3950;
    public volatile boolean onCharger;
    public volatile boolean charging;
    public volatile int level2 = 4100;
    public volatile int level1 = 3900;
    public volatile int level0 = 3500;
    public volatile int loop;
    public volatile int readPower = 30;
    public volatile int writePower = 30;
    public volatile boolean tidUpload;
    /** Every whole frame the reader received, in order. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    private static volatile ReaderDevice current;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "reader-device");
        t.setDaemon(true);
        return t;
    });
    private volatile ScheduledFuture<?> inventory;
    private Link inventoryLink;
    private volatile BleLink ble;
    private int nextFd = 3;

    /** Replaces the reader in use by a new one with the defaults above, and advertises it over BLE. */
    public static synchronized ReaderDevice install() {
        uninstall();
        current = new ReaderDevice();
        current.advertise();
        return current;
    }

    public static synchronized void uninstall() {
        if (current != null) {
            current.worker.shutdownNow();
            current = null;
        }
    }

    /** Opens a serial link to the reader in use; throws as a missing device node would when there is none. */
    public static Port openPort() throws IOException {
        ReaderDevice device = current;
        if (device == null) {
            throw new IOException("no reader on the serial port");
        }
        return device.new Port();
    }

    public boolean inventoryRunning() {
        return inventory != null;
    }

    /** True while a BLE host is connected with TX notifications on. */
    public boolean connected() {
        BleLink link = ble;
        return link != null && link.up && link.notifying;
    }

    public boolean awaitConnected(long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; !connected(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** One way to the host: frames come in through receive and go out through send. */
    abstract class Link {
        private final Frames.Assembler in = new Frames.Assembler();

        abstract void send(byte[] frame);

        void receive(byte[] bytes) {
            if (!worker.isShutdown()) {
                worker.execute(() -> in.push(bytes).forEach(frame -> answer(this, frame)));
            }
        }

        void closed() {
            if (!worker.isShutdown()) {
                worker.execute(() -> {
                    if (inventoryLink == this) {
                        stopInventory();
                    }
                });
            }
        }
    }

    /** A serial link; what the reader sends waits here until the port stand-in reads it. */
    public final class Port extends Link {
        public final int fd;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private volatile boolean open = true;

        Port() {
            synchronized (ReaderDevice.this) {
                fd = nextFd++;
            }
        }

        public void write(byte[] bytes, int off, int len) {
            if (open) {
                receive(Arrays.copyOfRange(bytes, off, off + len));
            }
        }

        public synchronized int available() {
            return out.size();
        }

        /** Does not wait: gives what is there, 0 when nothing is. */
        public synchronized int read(byte[] b, int off, int len) {
            byte[] all = out.toByteArray();
            int n = Math.min(len, all.length);
            System.arraycopy(all, 0, b, off, n);
            out.reset();
            out.write(all, n, all.length - n);
            return n;
        }

        public synchronized byte[] readAll() {
            byte[] all = out.toByteArray();
            out.reset();
            return all;
        }

        public void close() {
            if (open) {
                open = false;
                closed();
            }
        }

        @Override
        synchronized void send(byte[] frame) {
            if (open) {
                out.write(frame, 0, frame.length);
            }
        }

        /** This link as the FileInputStream a serial port library hands out. */
        public FileInputStream inputStream() {
            // Unlike a real FileInputStream, whose read blocks until a byte arrives and returns -1
            // at end of stream, these reads return at once with 0 when nothing is waiting and
            // never return -1. After close they still hand out whatever was buffered, where
            // FileInputStream would throw IOException.
            return new FileInputStream(new FileDescriptor()) {
                @Override
                public int read(byte[] b) {
                    return Port.this.read(b, 0, b.length);
                }

                @Override
                public int read(byte[] b, int off, int len) {
                    return Port.this.read(b, off, len);
                }

                @Override
                public int available() {
                    return Port.this.available();
                }

                @Override
                public void close() {
                    Port.this.close();
                }
            };
        }

        public FileOutputStream outputStream() {
            // Unlike FileOutputStream, which throws IOException on a write after close, writes
            // here after close are dropped without error, because Port.write only forwards bytes
            // while the port is open.
            return new FileOutputStream(new FileDescriptor()) {
                @Override
                public void write(byte[] b) {
                    Port.this.write(b, 0, b.length);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    Port.this.write(b, off, len);
                }

                @Override
                public void close() {
                    Port.this.close();
                }
            };
        }
    }

    /** A BLE connection: the app's GATT callback is wrapped so that RX writes and the CCCD reach the reader. */
    final class BleLink extends Link {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic tx;
        volatile boolean up;
        volatile boolean notifying;

        BleLink(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic tx) {
            this.gatt = gatt;
            this.app = app;
            this.tx = tx;
        }

        @Override
        void send(byte[] frame) {
            for (int i = 0; up && notifying && i < frame.length; i += 20) {
                byte[] packet = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
                tx.setValue(packet);
                app.onCharacteristicChanged(gatt, tx, packet);
            }
        }

        final BluetoothGattCallback wrapper = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                up = newState == BluetoothProfile.STATE_CONNECTED;
                if (!up) {
                    notifying = false;
                    closed();
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (RX.equals(c.getUuid())) {
                    receive(c.getValue().clone());
                }
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (CCCD.equals(d.getUuid()) && TX.equals(d.getCharacteristic().getUuid())) {
                    notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                app.onDescriptorWrite(g, d, status);
            }
        };
    }

    private void answer(Link link, byte[] frame) {
        received.add(frame);
        int cmd = frame[1] & 0xFF;
        byte[] d = Arrays.copyOfRange(frame, 3, frame.length - 3);
        switch (cmd) {
            case 0x17:
                stopInventory();
                inventoryLink = link;
                inventory = worker.scheduleAtFixedRate(() -> tags.forEach(t -> link.send(Frames.build(0x97, tagReport(t)))),
                        200, 200, TimeUnit.MILLISECONDS);
                reply(link, cmd, 0);
                break;
            case 0x18:
                stopInventory();
                reply(link, cmd, 0);
                break;
            case 0x0C:
                reply(link, cmd, 0, loop, readPower, writePower);
                break;
            case 0x00:
                if (d.length < 3) {
                    reply(link, cmd, 3);
                    break;
                }
                loop = d[0] & 0xFF;
                readPower = d[1] & 0xFF;
                writePower = d[2] & 0xFF;
                reply(link, cmd, 0);
                break;
            case 0x52:
                tidUpload = d.length > 0 && d[0] != 0;
                reply(link, cmd, 0, tidUpload ? 1 : 0);
                break;
            case 0x53:
                reply(link, cmd, 0, tidUpload ? 1 : 0);
                break;
            case 0x19:
                link.send(Frames.build(cmd, readTag(d)));
                break;
            case 0xD0:
                link.send(Frames.build(0xD0, new byte[]{(byte) (voltage >> 8), (byte) voltage,
                        (byte) ((onCharger ? 1 : 0) | (charging ? 2 : 0)), (byte) (inventory != null ? 1 : 0),
                        (byte) (level2 >> 8), (byte) level2, (byte) (level1 >> 8), (byte) level1,
                        (byte) (level0 >> 8), (byte) level0}));
                break;
            default:
                reply(link, cmd, 1);
        }
    }

    private void stopInventory() {
        if (inventory != null) {
            inventory.cancel(false);
        }
        inventory = null;
        inventoryLink = null;
    }

    private static void reply(Link link, int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        link.send(Frames.build(cmd, bytes));
    }

    private byte[] tagReport(Tag tag) {
        byte[] epc = hex(tag.epc);
        byte[] tid = tidUpload ? hex(tag.tid) : new byte[0];
        int pc = (epc.length / 2) << 11;
        byte[] d = new byte[2 + epc.length + tid.length + 3];
        d[0] = (byte) (pc >> 8);
        d[1] = (byte) pc;
        System.arraycopy(epc, 0, d, 2, epc.length);
        System.arraycopy(tid, 0, d, 2 + epc.length, tid.length);
        d[d.length - 3] = (byte) (tag.rssi >> 8);
        d[d.length - 2] = (byte) tag.rssi;
        d[d.length - 1] = 1;
        return d;
    }

    /** Read tag data (25): status 0 and the words read, or a failure status alone. */
    private byte[] readTag(byte[] d) {
        if (d.length < 10 || d.length < 10 + (d[9] & 0xFF)) {
            return new byte[]{1};
        }
        String filter = text(Arrays.copyOfRange(d, 10, 10 + (d[9] & 0xFF)));
        Tag tag = tags.stream().filter(t -> d[8] == 0
                        || t.epc.regionMatches(true, 0, filter, 0, filter.length())
                        || t.tid.regionMatches(true, 0, filter, 0, filter.length()))
                .findFirst().orElse(null);
        if (tag == null) {
            return new byte[]{1};
        }
        if (!tag.password.equalsIgnoreCase(text(Arrays.copyOf(d, 4)))) {
            return new byte[]{2};
        }
        String bank = d[4] == 1 ? tag.epc : d[4] == 2 ? tag.tid : d[4] == 3 ? tag.user : "";
        int from = (((d[5] & 0xFF) << 8) | (d[6] & 0xFF)) * 4;
        int to = from + (d[7] & 0xFF) * 4;
        if (to > bank.length()) {
            return new byte[]{3};
        }
        byte[] words = hex(bank.substring(from, to));
        byte[] out = new byte[words.length + 1];
        System.arraycopy(words, 0, out, 1, words.length);
        return out;
    }

    private static byte[] hex(String text) {
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    private static String text(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Puts the reader into the shadowed scanner's results (and running scans) and meets every GATT connection. */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadow(device, "setName", NAME);
        try {
            Class<?> interceptor = Class.forName(
                    "org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
            shadow(device, "setGattConnectionInterceptor", Proxy.newProxyInstance(interceptor.getClassLoader(),
                    new Class<?>[]{interceptor}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "onNewGattConnection":
                                attach((BluetoothGatt) args[0]);
                                return null;
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return NAME;
                        }
                    }));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] adv = new byte[5 + name.length];
        adv[0] = 2;
        adv[1] = 0x01;
        adv[2] = 0x06;
        adv[3] = (byte) (name.length + 1);
        adv[4] = 0x09;
        System.arraycopy(name, 0, adv, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -52,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadow(scanner, "addScanResult", result);
        for (Object callback : (Set<?>) shadow(scanner, "getScanCallbacks")) {
            ((ScanCallback) callback).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A new GATT client: offer the UART service, wrap the app's callback, report the link up 100 ms later. */
    private void attach(BluetoothGatt gatt) {
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadow(gatt, "addDiscoverableService", service);
        shadow(gatt, "allowCharacteristicNotification", tx);
        BleLink link = new BleLink(gatt, (BluetoothGattCallback) shadow(gatt, "getGattCallback"), tx);
        shadow(gatt, "setGattCallback", link.wrapper);
        ble = link;
        worker.schedule(() -> shadow(gatt, "notifyConnection", ADDRESS), 100, TimeUnit.MILLISECONDS);
    }

    private static Object shadow(Object target, String name, Object... args) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, target);
            for (Method m : shadow.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(shadow, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
