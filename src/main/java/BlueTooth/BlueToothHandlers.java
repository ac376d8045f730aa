/*
 * Manages one Bluetooth LE link to a UART-style GATT service: it scans, connects, turns on
 * notifications for the TX characteristic and writes commands to the RX characteristic. The GATT
 * callback broadcasts each notification locally and stores it in a 2048-slot ring buffer, and
 * Message_thread drains that buffer every 30 ms into UHFClient's receive thread. LoadBle must run
 * first, because it sets the context, gets the adapter, turns it on and starts the reconnect and
 * message threads. Reconnect_Thread redials after a drop while isBtnConnect is set.
 * MuiltTags_Thread, started by command 0x17, reconnects, rescans or power-cycles the adapter when
 * isRecvTags stays false. Heart_Thread writes HeartData every 5 s, and these threads and the
 * callbacks coordinate only through shared fields.
 */
package BlueTooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.z_android_sdk.UHFClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import uhf.api.CommandType;

public class BlueToothHandlers {

	/**
	 * Used by connectGatt and LocalBroadcastManager, so connecting or broadcasting before LoadBle
	 * sets it fails.
	 */
	public Context _handle;

	/**
	 * Filled by Get_BleState; OpenBle and CloseBle dereference it, so they need Get_BleState to
	 * have found an adapter.
	 */
	public BluetoothAdapter mBtAdapter =null;																					// 手机蓝牙模块
	Boolean isFirst=false;
	/**
	 * Null until the first ConnectDev; Heart_Thread only reads it while mBluetoothGatt is
	 * non-null, and ConnectDev sets both together.
	 */
	public Date LastConnectSuccessTime=null;
	/**
	 * Set true by command 0x17 and false by 0x18 in JudgeThreadRemark_Ble.
	 */
	public Boolean isMuiltTags=false;
	/**
	 * MuiltTags_Thread polls and clears this flag; this class never sets it true itself.
	 */
	public Boolean isRecvTags=false;

	/**
	 * While non-empty, the scan callback captures the device with this MAC into Reconnectdevice;
	 * an empty string turns matching off.
	 */
	public String ReconnectAddress="";
	/**
	 * The last device passed to ConnectDev, reused by both reconnect loops; cleared only before a
	 * power-cycle rescan.
	 */
	BluetoothDevice Reconnectdevice=null;


	/**
	 * True after the GATT disconnect callback and false after a connect; Reconnect_Thread acts
	 * only when this and isBtnConnect are both true.
	 */
	public Boolean isBleDisConnect = false;
	/**
	 * Set by ConnectDev and cleared by disconnect(). Reconnect_Thread's own disconnect() clears it
	 * briefly before its ConnectDev sets it again.
	 */
	public Boolean isBtnConnect = false;
	/**
	 * False while a scan runs; the scan timer sets it true when it stops the scanner.
	 */
	public Boolean isScanFinsh=false;

	/**
	 * Scan length in ms; TimerStart turns it into 100 ms ticks, e.g. 5000 gives 50 ticks.
	 */
	public int ScanTime=5000;
	public int TimerRunCount=0;
	public int MaxTimerRunCount =0;
	// Consecutive 3 s windows without data before MuiltTags_Thread restarts the local adapter (Reader.SetFailedTimes).
	public int FailedTimes = 10;



	/**
	 * Starts nothing if the device has no Bluetooth adapter.
	 */
	public void LoadBle(Context ctx){													// 加载蓝牙设备
		_handle = ctx;
		mHandler = new Handler();	
		if(Get_BleState()) {
			OpenBle();
			Reconnect_Thread_start();
			Message_Thread_start();
		}
	}

	/**
	 * Returns false only when there is no default adapter, and caches the adapter as a side
	 * effect.
	 */
	public Boolean Get_BleState()												// 获得蓝牙设备驱动
	{
		Boolean isSupport = true;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter == null) {
			isSupport = false;
		}
		return isSupport;		
	}

	/**
	 * Requests power-on only when the adapter is off, so calling it again does nothing.
	 */
	public void OpenBle() {														// 打开蓝牙
		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
	}

	public void CloseBle() {													// 关闭蓝牙		
		if (mBtAdapter.isEnabled()) {
			mBtAdapter.disable ();
		}
	}

	/**
	 * Replaced by fresh collections on every scanBle and null before the first scan; GetBleList
	 * returns this live list, which can still grow while isScanFinsh is false.
	 */
	public List<BluetoothDevice> deviceList;
	public Map<String, Integer> devRssiValues;


	BluetoothLeScanner bluetoothLeScanner;




	public List<BluetoothDevice> GetBleList()
	{
		return deviceList;
	}

	/**
	 * Any existing GATT object is closed first, so only one is held. The connection result arrives
	 * later in mGattCallback, and an exception, e.g. a null device, is only logged.
	 */
	public void ConnectDev(BluetoothDevice device)
	{
		try {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
			// Stored before connecting, so the reconnect loops still have the device if
			// connectGatt throws.
			Reconnectdevice=device;

			if(!isBtnConnect)
			{
				isBtnConnect = true;
			}
			mBluetoothGatt = device.connectGatt(_handle, false, mGattCallback);
			// Set when connectGatt returns, not when the link comes up; Heart_Thread measures its
			// 5 s delay from this time.
			LastConnectSuccessTime = new Date (System.currentTimeMillis());
			Log.i("TestBle","连接蓝牙成功,时间:"+LastConnectSuccessTime);
		}
		catch (Exception ex)
		{
			Log.i("TestBle","连接蓝牙失败,原因:"+ex);
		}
	}

	/**
	 * Clearing isBtnConnect first keeps Reconnect_Thread from redialing after this deliberate
	 * disconnect.
	 */
	public void disconnect()
	{
		if(isBtnConnect) {
			isBtnConnect = false;
		}
		if (mBluetoothGatt == null) {

			return;
		}

		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Only one watchdog runs; a second start while it exists does nothing.
	 */
	public void MuiltTags_Thread_start()
	{
		if(MuiltTags_Thread == null)
		{
			MuiltTags_Thread = new MuiltTags_Thread();
			MuiltTags_Thread.start();
		}
	}

	public void MuiltTags_Thread_stop()
	{
		if(MuiltTags_Thread != null)
		{
			// The thread only sees the flag at its next loop check, which can come after its
			// current sleep of up to ScanTime + 1000 ms.
			MuiltTags_Thread.stop = true;
			MuiltTags_Thread = null;
		}
	}

	private MuiltTags_Thread MuiltTags_Thread;
	private class MuiltTags_Thread extends Thread
	{
		public boolean stop = false;
		public int Count = 0;
		public void run()
		{
			while(!stop)
			{
				try {
					// Data arrived since the last pass: reset the miss count and check again in
					// 500 ms.
					if(isRecvTags)
					{
						Count = 0;
						isRecvTags=false;
						Thread.sleep(500);
					}
					else
					{
						// Polls every 25 ms for 120 steps, a 3 s window, and leaves early when
						// data arrives.
						for(int i=0;i<120;i++)
						{
							Thread.sleep(25);
							if(isRecvTags)
							{
								Count = 0;
								break;
							}
						}
						if(!isRecvTags)
						{
							Count++;
							// Each miss is one 3 s window, so FailedTimes consecutive misses (10 by
							// default, about 30 s) pass without data before the adapter is power-cycled.
							if(Count >= FailedTimes)	//连续10次没收到数据，就重启本地蓝牙
							{
								CloseBle();
								Thread.sleep(1000);
								OpenBle();
								// enable() returns before the adapter is on: wait for it (up to 5 s) before the scan
								for (int i = 0; i < 50 && !mBtAdapter.isEnabled(); i++) Thread.sleep(100);
								Count = 0;
								// The MAC is saved before the device is cleared, so the scan
								// callback can find the same device again. If nothing was ever
								// connected, getAddress throws and the catch starts the next pass
								// with Count already reset.
								ReconnectAddress = Reconnectdevice.getAddress();
								Reconnectdevice=null;
								// The sleep outlasts the scan timer; on the next miss, the
								// reconnect branch uses the device the scan captured.
								scanBle();
								Thread.sleep(ScanTime + 1000);
							}
							else
							{
								// Fewer than FailedTimes misses: reconnect to the known device and allow 4
								// s, or rescan if it has not been found yet.
								if(Reconnectdevice != null)
								{
									// Stops the scan callback from matching, since the device is
									// already known.
									ReconnectAddress = "";
									disconnect();
									Thread.sleep(1000);
									ConnectDev(Reconnectdevice);
									Thread.sleep(3000);
								}
								else
								{
									// Reconnectdevice is null here after a power-cycle scan missed
									// the saved MAC, or before any connect; ReconnectAddress is
									// kept so this rescan keeps looking.
									scanBle();
									Thread.sleep(ScanTime + 1000);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any exception, including an interrupt, only starts the next pass; only the
					// stop flag ends the loop.
					continue ;
				}
			}
		}
	}

	private void Reconnect_Thread_start()
	{
		if(Reconnect_Thread == null)
		{
			Reconnect_Thread = new Reconnect_Thread();
			Reconnect_Thread.start();
		}
	}

	private void Reconnect_Thread_stop()
	{
		if(Reconnect_Thread != null)
		{
			Reconnect_Thread.stop = true;
			Reconnect_Thread = null;
		}

	}

	private Reconnect_Thread Reconnect_Thread;
	private class Reconnect_Thread extends Thread
	{
		public boolean stop = false;
		public void run()
		{
			while(!stop)
			{
				try {
					// After a drop during a user connect, it waits 1 s and checks isBtnConnect
					// again, so a disconnect() in that second cancels the redial. It then allows 3
					// s for the connect callback.
					if(isBleDisConnect && isBtnConnect)
					{
						Thread.sleep(1000);
						if(isBtnConnect)
						{
							disconnect();
							Thread.sleep(1000);
							ConnectDev(Reconnectdevice);
							Thread.sleep(3000);
						}
					}
					else
					{
						Thread.sleep(500);
					}
				}
				catch (Exception e)
				{}
				continue ;
			}
		}
	}



	/**
	 * Each scan discards the previous results and starts an unfiltered low-power scan, plus the
	 * timer that stops it after ScanTime.
	 */
	public void scanBle() {
		isScanFinsh = false;
		deviceList = new ArrayList<>();
		devRssiValues = new HashMap<>();
		bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
		bluetoothLeScanner.startScan(buildScanFilters(), buildScanSettings(), mScanCallback);
		TimerStart();
	}

	/**
	 * Does not stop the scanner itself; the next 100 ms tick sees the count at its maximum and
	 * stops it.
	 */
	public void StopscanBle()
	{
		TimerRunCount = MaxTimerRunCount;
	}


	Timer timer;
	/**
	 * Ticks at 0 ms and then every 100 ms. With ScanTime 5000 the max is 50, the count reaches 50
	 * on the tick at 5000 ms, and that tick stops the scan and sets isScanFinsh.
	 */
	public void TimerStart() {
		if (timer != null) timer.cancel(); // the timer of a scan still running stops here
		timer = new Timer();
		TimerRunCount = 0;
		MaxTimerRunCount = ScanTime/100; //每100毫秒计数一次，计满后停止扫描
		timer.schedule(new TimerTask() {
			public void run() {
				if(TimerRunCount>= MaxTimerRunCount) {
					bluetoothLeScanner.stopScan(mScanCallback);
					isScanFinsh = true;
					timer.cancel();
				}
				TimerRunCount++;
			}
		}, 0, 100);
	}

	/**
	 * Each address is listed once while its RSSI is overwritten with the latest reading. A device
	 * is captured for reconnect only while Reconnectdevice is null, so the first match wins.
	 */
	private final ScanCallback mScanCallback=new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			int rssi = result.getRssi();
			boolean flag=false;
			for (BluetoothDevice dvc : deviceList) {
				if (dvc.getAddress().equals(device.getAddress())) {
					flag=true;
					break;
				}
			}
			devRssiValues.put(device.getAddress(), rssi);
			if (!flag) {
				deviceList.add(device);
			}
			if(ReconnectAddress.length() != 0)
			{
				if(Reconnectdevice == null)
				{
					String mac = device.getAddress();
					if(ReconnectAddress.equals(mac))
					{
						Reconnectdevice = device;
					}
				}
			}
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
		}
	};




	/**
	 * One empty filter matches every advertisement.
	 */
	private List<ScanFilter> buildScanFilters(){

		List<ScanFilter> scanFilters = new ArrayList<>();

		ScanFilter.Builder builder = new ScanFilter.Builder();
		scanFilters.add(builder.build());
		return scanFilters;
	}

	private ScanSettings buildScanSettings() {
		ScanSettings.Builder builder = new ScanSettings.Builder();
		{
			//扫描模式
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
		}

		return builder.build();
	}



	/**
	 * Local broadcasts stay inside the app; any error, such as a null context before LoadBle, is
	 * ignored.
	 */
	private void broadcastUpdate(final String action) {//UI广播
		try {

			final Intent intent = new Intent(action);

			LocalBroadcastManager.getInstance(_handle).sendBroadcast(intent);
		} catch (Exception ex) {
		}

	}
	
	/**
	 * Besides broadcasting, it stores every characteristic value, not just TX, at writeindex and
	 * wraps to 0 at maxlength (2048). The writer does not consult readindex.
	 */
	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {

		try {
			final Intent intent = new Intent(action);
			// TX特征值的数据原样广播
			if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
				intent.putExtra(EXTRA_DATA, characteristic.getValue());
			} else {
				// 其他特征值广播固定的0xFF 0xFF
				final byte[] data = new byte[]{(byte) 0xFF,(byte) 0xFF};
				intent.putExtra(EXTRA_DATA, data);
			}
			LocalBroadcastManager.getInstance(_handle).sendBroadcast(intent);
			byte[] Data =  characteristic.getValue();
			SourceDataList[writeindex]  =  Data;
			writeindex++;
			if(writeindex>=maxlength)
			{
				writeindex = 0;
			}
			Log.i("TestBle","收到数据:"+ com.example.AnalysisTools.Conversion.byteArrayToHexString(Data));
		}catch (Exception ex){
			String ExMessage = "";
			ExMessage += ex;

			Log.i("TestBle","接收数据异常:"+ ExMessage);
		}

	}



	public final static UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
	public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard client configuration descriptor, written to turn TX notifications on or off.
	 */
	public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public final static UUID FIRMWARE_REVISON_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	public final static UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	/**
	 * RX_CHAR_UUID carries writes to the device, TX_CHAR_UUID carries its notifications, and both
	 * sit under RX_SERVICE_UUID.
	 */
	public final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	
	/**
	 * Receivers must register for these exact action strings.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";																//蓝牙设备连接广播
	public final static String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";											//蓝牙设备断线广播
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";								//蓝牙设备可通信广播
	public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";							//蓝牙收到数据广播
	public final static String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";																		//蓝牙数据
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";						//设备不支持UART
    public final static String DEVICE_INITED_BT_COMMUNICATE = "com.nordicsemi.nrfUART.DEVICE_INITED_BT_COMMUNICATE";						//蓝牙通信成功

    private BluetoothManager mBluetoothManager;
    private BluetoothGatt mBluetoothGatt;
    
    private String mBluetoothDeviceAddress;
    private int mConnectionState;
    private Handler mHandler;
    
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    public Boolean isConnectAction =false;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        	String intentAction;
            // Service discovery starts only after the link is up, and notifications are enabled
            // only once discovery succeeds.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(intentAction);
                gatt.discoverServices();
                // Clearing this stops Reconnect_Thread from redialing a link that is up.
                isBleDisConnect = false;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(intentAction);
				// Lets Reconnect_Thread redial if the user connect flag is still set.
				isBleDisConnect = true;
            }
        }
        
        
        //蓝牙服务状态
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // If discovery fails, nothing is broadcast and TX notifications stay off.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                enableTXNotification(); //用此方法启动notification功能
            } 
        }
        
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Main data path: each notification is broadcast and queued for Message_thread.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};
	
    
    //
    // Enable Notification
    //
    public void enableTXNotification()
    {
    	try {
    		// A missing service or TX characteristic is reported as DEVICE_DOES_NOT_SUPPORT_UART,
    		// and a missing descriptor throws into the silent catch.
    		BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
	        if (RxService == null) {
	            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
	            return;
	        }
	        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
	        if (TxChar == null) {
	            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
	            return;
	        }
	        // The local flag only lets the stack deliver notifications; the CCCD write asks the
	        // peripheral to send them.
	        mBluetoothGatt.setCharacteristicNotification(TxChar,true);
	
	        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
	        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	        mBluetoothGatt.writeDescriptor(descriptor);
    	}
    	catch(Exception ex){

		}
    }
    
    // Turns TX notifications off again (Reader.SetDisNotify(true)); errors, such as no connection, are ignored.
    public void disableTXNotification()
    {
    	try {
	        BluetoothGattCharacteristic TxChar = mBluetoothGatt.getService(RX_SERVICE_UUID).getCharacteristic(TX_CHAR_UUID);
	        mBluetoothGatt.setCharacteristicNotification(TxChar,false);
	        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
	        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	        mBluetoothGatt.writeDescriptor(descriptor);
    	}
    	catch(Exception ex){
		}
    }

    /**
     * Needs a GATT with discovered services. A null mBluetoothGatt throws, and the catch logs
     * whether it was null.
     */
    public void writeRXCharacteristic(byte[] value)
    {
        try {
            BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
			if (RxService == null) {
				broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
				return;
			}
			BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
			if (RxChar == null) {
				broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
				return;
			}
			RxChar.setValue(value);
			// True only means the write was started; onCharacteristicWrite does nothing beyond the
			// default.
			boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
			Log.i("TestBle","发送数据:"+ com.example.AnalysisTools.Conversion.byteArrayToHexString(value)+",发送结果:"+ status);
		}
		catch(Exception ex)
		{
			String ExMessage="";
			ExMessage+=ex;
			String exs = "" + ExMessage;

            if(mBluetoothGatt==null)
            {
				Log.i("TestBle","mBluetoothGatt == null");
            }
			else
			{
				Log.i("TestBle","mBluetoothGatt != null");
			}
			Log.i("TestBle","发送数据异常:"+ exs);
		}


    }

    public static Boolean isRecvCmd=null;
    /**
     * Polls CommandType.CommandOK every 15 ms, 30 steps per pass for 3 passes, and returns false
     * after about 1350 ms without it. The break leaves only the inner loop, so after a success
     * each remaining pass waits one more 15 ms step. isRecvCmd is static and shared by all
     * instances.
     */
    public Boolean RecvHandle()
    {
        isRecvCmd=false;
        for(int i=0;i<3;i++)
        {
            for(int j=0;j<30;j++)
            {
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (CommandType.CommandOK)
                {
                    isRecvCmd = true;
                    break;
                }
            }
        }

        return isRecvCmd;
    }


    /**
     * writeindex is advanced by the GATT callback and readindex by Message_thread; equal indexes
     * mean the buffer is empty. Both are volatile, so each thread sees the other's progress.
     */
    int maxlength = 2 * 1024;
    public int DataLen1 = 0;
    public int DataLen2 = 0;
    public volatile int writeindex=0;
    public volatile int readindex=0;
    byte[][] SourceDataList = new byte[maxlength][];
    byte[] ReconnectValue = null;

    private Message_thread Message_thread;
    private void Message_Thread_start()
    {
        if(this.Message_thread == null)
        {
            this.Message_thread = new Message_thread();
            this.Message_thread.start();
        }
    }
    private void Message_Thread_stop()
    {
        if(this.Message_thread != null)
        {
            this.Message_thread.stop = true;
            this.Message_thread = null;
        }

    }
    private class Message_thread extends Thread
    {
        public boolean stop = false;
        private int count = 0;
        public void run()
        {
            // Every 30 ms it hands over all queued chunks in arrival order; an exception is
            // printed and the loop goes on.
            while(!stop)
            {
                try {
                    count = 0;
                    Thread.sleep(30);
                    while (readindex != writeindex)
                    {
                        byte[] value= SourceDataList[readindex];
                        RecvBleData(value);

                        readindex++;
                        if (readindex >= maxlength)
                        {
                            readindex = 0;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private int Max_Msgs_TempBuff = 10000;  //Msgs_TempBuff大小10000。
    private byte[] RecvMsg_str = new byte[Max_Msgs_TempBuff];
    private int tag_str_tmp_write = 0;
    private int tag_str_tmp_Read  = 0;

    /**
     * Passes each chunk unchanged to the receive thread reached through UHFClient.mUHF, which must
     * already exist.
     */
    public void RecvBleData(byte[] value)
    {
        UHFClient.mUHF.mReceiveThread.UHF_DataIn(value);
    }





    /**
     * 0x17 sets isMuiltTags, waits 1 s, starts the watchdog and returns false. 0x18 stops the
     * watchdog, and any other command returns true with no change.
     */
    public Boolean JudgeThreadRemark_Ble(byte cmdType)
    {
        Boolean status = true;
        try {
            if (cmdType == 0x17) {
                status = false;
                isMuiltTags = true;
                Thread.sleep(1000);
                MuiltTags_Thread_start();
            }
            else if (cmdType == 0x18) {
                isMuiltTags = false;
                MuiltTags_Thread_stop();
            }
        } catch (Exception e) {

        }

        return status;
    }

    Heart_Thread heart_thread;
    public void HeartThread_start()
    {
        if(heart_thread == null)
        {
            heart_thread = new Heart_Thread();
            heart_thread.start();
        }
    }

    public void HeartThread_stop()
    {
        if(heart_thread != null)
        {
            heart_thread.HeartExit = true;
            heart_thread = null;
        }
    }


    /**
     * Fixed 10-byte frame written as-is by Heart_Thread.
     */
    public byte[] HeartData = new byte[]{(byte)0xBB,(byte)0xD0,(byte)0x04,(byte)0x97,(byte)0x00,(byte)0x02,(byte)0x00,0x6d,(byte)0x0d,(byte)0x0a};


    class Heart_Thread extends  Thread
    {
        public boolean HeartExit =false;
        public void run()
        {
            while(!HeartExit)
            {
                try
                {
                    // Checks every 5 s. If ConnectDev ran at t=0, a check at t=3 s skips the
                    // heartbeat and one at t=8 s sends it.
                    Thread.sleep(5000);
                    if(mBluetoothGatt != null)
                    {
                        Date now =new Date(System.currentTimeMillis());

                        long elapsed=now.getTime()-LastConnectSuccessTime.getTime();


                        if (elapsed >= 5 * 1000) {
                            writeRXCharacteristic(HeartData);
                            Log.i("TestBle","mBluetoothGatt != null,NowTime:"+now+",上传连接成功时间:"+LastConnectSuccessTime+",时间差:"+elapsed+",发送心跳数据");
                        }
                        else
                        {
                            Log.i("TestBle","mBluetoothGatt != null,NowTime:"+now+",上传连接成功时间:"+LastConnectSuccessTime+",时间差:"+elapsed+",不发送心跳数据");
                        }
                    }
                    else
                    {
                        Log.i("TestBle","mBluetoothGatt == null,不发送心跳数据");
                    }
                }
                catch (Exception e)
                {
                    // A failure, including a null LastConnectSuccessTime, only skips this beat.
                    continue;
                }
            }
        }
    }
}
