package au.com.melmeren.point.beacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.indoor.Beacon;
import au.com.melmeren.application.model.indoor.BeaconSensorReading;
import au.com.melmeren.point.BluetoothNotEnabledError;
import au.com.melmeren.point.net.engine.BDError;

import broadcast.LocalBroadcaster;
import listener.BeaconReadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bound service that scans for tracked BLE beacons in cycles. Each cycle is a discovery window and
 * then a cool-off pause, driven by a state machine. Results go to one BeaconReadingListener.
 */
public class BlueDotBLEService extends Service {

    private static final String TAG = BlueDotBLEService.class.getSimpleName();


    // time to wait before starting a new scan when doing repeated scans.
    public static int coolOffTimeoutMs = 10 * 1000;
    /**
     * Length of each discovery window before results are processed. Both timeouts are static, so a
     * change applies to every instance and takes effect from the next timer posted.
     */
    public static int discoveryTimeoutMs = 20 * 1000;
    private final IBinder binder = new LocalBinder();
    /**
     * Holds either a LeScanCallback or a ScanCallback, depending on API level. Only one getter may
     * ever be used on a device, or the cast in the other getter fails.
     */
    private Object scanCallback;
    private Set<DeviceSighting> scanResults;
    private BluetoothAdapter bluetoothAdapter;
    private ScanState state; // state for deciding when to start and stop bluetooth scanning
    private BeaconReadingListener beaconListener;
    private Handler handler;
    private Map<Beacon, Integer> trackedBeacons; // beacons to track and number of times it's been missed
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every transitional state counts as off, so scanning only starts once the adapter is
            // fully STATE_ON.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int s = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (s) {
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_TURNING_ON:
                        handleEvent(ScanEvent.EVENT_BLUETOOTH_OFF);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        handleEvent(ScanEvent.EVENT_BLUETOOTH_ON);
                        break;
                }
            }
        }
    };

    public BlueDotBLEService() {

    }

    // The scan finished. Now analyse the found devices.
    private void processScanCycle() {

        if (Build.VERSION.SDK_INT >= 21) {
            // The scan must be stopped with the same callback instance that started it.
            getBluetoothAdapter().getBluetoothLeScanner().stopScan(getScanCallback());
        } else {
            getBluetoothAdapter().stopLeScan(getLeScanCallback());
        }

        // readings for beacons found in this scan and for beacons removed due to missing for too long

        Collection<BeaconSensorReading> readingsInRange = new HashSet<>();
        Collection<BeaconSensorReading> readingsLeftRange = new HashSet<>();

        //
        // process the tracked beacons
        //
        // Each scan get tested against each track beacon
        for (Iterator<Map.Entry<Beacon, Integer>> iterator = trackedBeacons.entrySet().iterator(); iterator.hasNext(); ) {

            final Map.Entry<Beacon, Integer> entry = iterator.next();
            Beacon beacon = entry.getKey();
            int missCount = entry.getValue();

            // With no sightings at all, every tracked beacon falls through to the miss counting
            // below.
            if (scanResults != null && scanResults.size() > 0) {
                if (beacon.getMacAddress() != null && beacon.getMacAddress().length() > 0) {
                    boolean found = false;

                    // find beacons matching the tracked one
                    for (DeviceSighting result : scanResults) {
                        // Several sightings may match one beacon, so one beacon can add several
                        // readings in a single cycle.
                        if (macAddressesMatch(beacon.getMacAddress(), result.getAddress())) {

                            BeaconSensorReading reading = new BeaconSensorReading();
                            reading.setBeacon(beacon);

                            // A tx power of 1 is treated as a placeholder, so no distance estimate
                            // is attempted.
                            if (beacon.getTxPower() == 1) {
                                // beacon with a placeholder power value
                                reading.setProximity(Proximity.Unknown);

                            } else {
                                // otherwise calculate proximity
                                reading.setProximity(result.getProximity(beacon.getTxPower()));
                            }

                            readingsInRange.add(reading);
                            found = true;
                        }
                    }

                    if (found) {
                        // reset the miss count
                        entry.setValue(0);
                        continue;
                    }
                }
            }

            missCount++;
            // A beacon is reported out of range on its sixth missed cycle in a row. With the
            // default timers that is about 6 × (20 s + 10 s) = 180 s after its last sighting.
            if (missCount > 5) {
                // missed too many, the beacon has left range. Fire an exit event
                BeaconSensorReading reading = new BeaconSensorReading();
                reading.setBeacon(beacon);
                // Readings that leave range are reported as Far.
                reading.setProximity(Proximity.Far);
                readingsLeftRange.add(reading);
                // remove the beacon from the tracked list
                iterator.remove();
            } else {
                entry.setValue(missCount);
            }
        }

        // make callbacks with beacon readings
        if (beaconListener != null) {

            // beacons still in range
            if (readingsInRange.size() > 0) {
                beaconListener.onBeaconsInRange(readingsInRange, null);
            }

            // beacons just left range
            if (readingsLeftRange.size() > 0) {
                beaconListener.onBeaconsOutOfRange(readingsLeftRange, null);
            }
        }

        // if no beacons are being tracked stop scanning and cancel timers.
        // Otherwise, start another scan after a cool off period.
        if (trackedBeacons.isEmpty()) {
            handler.removeCallbacksAndMessages(null);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    handleEvent(ScanEvent.EVENT_STOP_REQUEST);
                }
            };
            handler.post(runnable);

        } else {
            handler.removeCallbacksAndMessages(null);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    handleEvent(ScanEvent.EVENT_COOLOFF_TIMEOUT);
                }
            };
            // handleEvent sets COOLINGOFF right after this method returns, so the timeout always
            // finds that state.
            handler.postDelayed(runnable, coolOffTimeoutMs);
        }
    }

    /**
     * Starts one discovery window and arms its timeout. Results from the previous cycle are
     * cleared here, so processScanCycle only ever sees this window's sightings.
     */
    private void startScan2() {

        // Scan filter.

        // On Android 5.1 and above, the list of beacons is used to create a ScanFilter to filter out beacons
        // that are not active monitored.

        // Note: ScanFilter only matched the device address, so if there are multiple beacons,
        // the one that has actually been found is not known.
        // It will be worked out after scanning
        if (Build.VERSION.SDK_INT > 21) {

            Iterator iterator = trackedBeacons.entrySet().iterator();
            List<ScanFilter> filters = new ArrayList<>();
            while (iterator.hasNext()) {
                final Map.Entry<Beacon, Integer> entry = (Map.Entry) iterator.next();
                Beacon beacon = entry.getKey();

                if (beacon.getMacAddress() != null && beacon.getMacAddress().length() > 0) {
                    // add a scan filter for the specific beacon
                    filters.add(new ScanFilter.Builder().setDeviceAddress(beacon.getMacAddress()).build());
                }
            }

            // If there are no beacons being tracked, this is the initial scanning for beacons
            // In this case, a blank filter is set so that all BLE devices are found
            if (trackedBeacons.isEmpty()) {
                // A list with only a blank filter matches every device. An empty list would also
                // give an unfiltered scan, but this makes the intent explicit.
                filters.add(new ScanFilter.Builder().build());
            }

            getBluetoothAdapter().getBluetoothLeScanner().startScan(filters, new ScanSettings.Builder().build(), getScanCallback());
        } else if (Build.VERSION.SDK_INT == 21) {
            List<ScanFilter> filters = new ArrayList<>();
            filters.add(new ScanFilter.Builder().build());

            getBluetoothAdapter().getBluetoothLeScanner().startScan(filters, new ScanSettings.Builder().build(), getScanCallback());
        } else {
            getBluetoothAdapter().startLeScan(getLeScanCallback());
        }

        // Cleared after the scan starts, so any sighting that lands between the two calls is lost.
        scanResults.clear();
        // The discovery timeout replaces any pending timer, so cycles never overlap.
        handler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleEvent(ScanEvent.EVENT_DISCOVERY_TIMEOUT);
            }
        };
        handler.postDelayed(runnable, discoveryTimeoutMs);
    }

    private void stopScan2() {
        if (Build.VERSION.SDK_INT >= 21) {
            getBluetoothAdapter().getBluetoothLeScanner().stopScan(getScanCallback());
        } else {
            getBluetoothAdapter().stopLeScan(getLeScanCallback());
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void cancelTimers() {
        handler.removeCallbacksAndMessages(null);
    }


    private BluetoothAdapter getBluetoothAdapter() {
        if (bluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        return bluetoothAdapter;
    }

    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        // Lazily created and then reused, so start and stop calls share one instance.
        if (scanCallback == null) { // android < 21
            scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     final byte[] scanRecord) {

                    DeviceSighting result = new DeviceSighting(device.getAddress(), rssi);
                    scanResults.add(result);
                }
            };
        }
        return (BluetoothAdapter.LeScanCallback) scanCallback;
    }

    private ScanCallback getScanCallback() {
        if (scanCallback == null) { // android >= 21
            scanCallback = new ScanCallback() {

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Sightings are kept in a set, so repeats collapse only if DeviceSighting
                    // defines equality.
                    DeviceSighting r = new DeviceSighting(result.getDevice().getAddress(), result.getRssi());
                    scanResults.add(r);
                }
            };
        }
        return (ScanCallback) scanCallback;
    }

    /**
     * Synchronized, because it is called from the receiver, the handler and public methods. Events
     * a state does not list are ignored on purpose.
     */
    private synchronized void handleEvent(ScanEvent event) {

        switch (state) {

            case STATE_DISABLED:
                switch (event) {
                    case EVENT_START_REQUEST:
                        // scanning requested but wont be performed because BLE is disabled.
                        broadcastError(new BluetoothNotEnabledError());
                        state = ScanState.STATE_DISABLED_SCANPENDING;
                        break;
                    case EVENT_BLUETOOTH_ON:
                        // update whether BLE is enabled
                        state = ScanState.STATE_STOPPED;
                        break;
                }
                break;

            case STATE_DISABLED_SCANPENDING:

                switch (event) {

                    case EVENT_BLUETOOTH_ON:
                        // the BLE got enabled so scan for beacons.
                        // this applies when a scan was requested in DISABLED state
                        startScan2();

                        state = ScanState.STATE_DISCOVERING;
                        break;
                    case EVENT_STOP_REQUEST:
                        state = ScanState.STATE_DISABLED;
                        break;
                }
                break;

            case STATE_STOPPED:
                switch (event) {

                    case EVENT_START_REQUEST:
                        // start the scan immediately
                        startScan2();
                        state = ScanState.STATE_DISCOVERING;
                        break;

                    case EVENT_RESUME_REQUEST:
                        // resume from stopped state
                        startScan2();

                        state = ScanState.STATE_DISCOVERING;
                        break;

                    case EVENT_BLUETOOTH_OFF:
                        // mark that BLE is disabled
                        state = ScanState.STATE_DISABLED;
                        break;
                    // there is no stop message as it would be ignored anyway

                }
                break;

            case STATE_DISCOVERING:

                switch (event) {

                    case EVENT_STOP_REQUEST:
                        // stop requested, cancel timers and scanning
                        stopScan2();
                        state = ScanState.STATE_STOPPED;
                        break;

                    case EVENT_BLUETOOTH_OFF:
                        // user disabled BLE, stop timers.
                        // retain the scan request so that scanning can resume when BLE is enabled
                        broadcastError(new BluetoothNotEnabledError());
                        // The scanner is not stopped here, because the adapter is already going
                        // down. Only the timers are dropped.
                        cancelTimers();
                        state = ScanState.STATE_DISABLED_SCANPENDING;
                        break;

                    case EVENT_DISCOVERY_TIMEOUT:
                        // the discovery time has elapsed, process the scan results,
                        // start cool off time and then resume scan
                        processScanCycle();
                        state = ScanState.STATE_COOLINGOFF;
                        break;
                    // there is no resume message as it would be ignored anyway
                }
                break;

            case STATE_COOLINGOFF:

                switch (event) {

                    case EVENT_STOP_REQUEST:
                        // stop requested, cancel timers and scanning
                        stopScan2();
                        state = ScanState.STATE_STOPPED;
                        break;

                    case EVENT_BLUETOOTH_OFF:
                        // user disabled BLE, stop timers.
                        // retain the scan request so that scanning can resume when BLE is enabled
                        broadcastError(new BluetoothNotEnabledError());
                        cancelTimers();
                        state = ScanState.STATE_DISABLED_SCANPENDING;
                        break;

                    case EVENT_COOLOFF_TIMEOUT:
                        // the cool off time has elapsed, resume discovery
                        startScan2();

                        state = ScanState.STATE_DISCOVERING;


                        break;
                    // there is no resume message as it would be ignored anyway
                }
                break;
        }
    }

    /**
     * Compares two MAC addresses, treating '-' and ':' separators alike and ignoring case.
     *
     * @param a1 first address
     * @param a2 second address
     * @return true if both addresses match
     */
    private boolean macAddressesMatch(String a1, String a2) {
        // Throws if either address is null. The caller checks only the tracked beacon's address.
        if (a1.replace("-", ":").equalsIgnoreCase(a2.replace("-", ":"))) {
            return true;
        }
        return false;
    }

    private void broadcastError(BDError error) {
        Intent intent = new Intent("bluedot_point_service_error");
        // The receiver reads the error back through its Parcelable CREATOR.
        intent.putExtra("bluedot_error", error); // error object is Parceable

        LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(this);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Add a beacon to the list of beacons to scan for.
     *
     * @param beacon a beacon to track during scans.
     */
    public void addBeacon(Beacon beacon) {
        // Relies on Beacon equality. Re-adding a tracked beacon leaves its miss count alone and
        // sends no new start request.
        if (!trackedBeacons.containsKey(beacon)) {
            trackedBeacons.put(beacon, 0);
            // A start request is ignored unless the state is DISABLED or STOPPED, so adding
            // beacons during a cycle only takes effect at the next scan.
            handleEvent(ScanEvent.EVENT_START_REQUEST);
        }
    }

    /**
     * Lets ble scanning register a resume request. Scanning will be performed only if there are
     * beacons to track.
     */
    public void resumeScanning() {

        if (trackedBeacons.size() > 0) {
            handleEvent(ScanEvent.EVENT_RESUME_REQUEST);
        }
    }

    public void setBeaconListener(BeaconReadingListener listener) {
        beaconListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts DISABLED and moves to STOPPED only if the adapter is already on. Otherwise it
        // waits for the STATE_ON broadcast.
        state = ScanState.STATE_DISABLED;
        scanResults = new HashSet<>(); // hold all devices found during a scan, irrespective of whether they are tracked or not.
        trackedBeacons = new HashMap<>(); // beacons to track, value is the miss count
        handler = new Handler();

        // update BLE enabled state if BLE already enabled
        if (getBluetoothAdapter().isEnabled()) {

            state = ScanState.STATE_STOPPED;
        } else {
            Log.e(TAG, "onCreate(): Bluetooth not enabled");
        }

        // listen for the adapter getting turned on
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering can throw if registration never happened. That case is swallowed on
        // purpose.
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            // receiver not registered
        }
        handleEvent(ScanEvent.EVENT_STOP_REQUEST);
        cancelTimers();
    }

    /**
     * Lets ble know to stop scanning. However, the service will continue to run. Use resumeScanning to
     * continue scanning.
     */
    public void stopScanning() {
        // In the DISABLED_SCANPENDING state this drops the pending scan. In the STOPPED or
        // DISABLED states it does nothing.
        handleEvent(ScanEvent.EVENT_STOP_REQUEST);
    }

    private enum ScanState {
        // state machine to handle scanning requests
        STATE_DISABLED(0),                 // BLE is disabled (default)
        STATE_DISABLED_SCANPENDING(1),     // BLE is disabled and a scan pending
        STATE_STOPPED(2),                  // scanning stopped with no scan pending
        STATE_DISCOVERING(3),              // in active discovery cycle
        STATE_COOLINGOFF(4);               // cooling off between discovery cycles

        private int value;

        ScanState(int value) {
            this.value = value;
        }
    }

    private enum ScanEvent {
        EVENT_START_REQUEST(0),
        EVENT_RESUME_REQUEST(1),
        EVENT_STOP_REQUEST(2),
        EVENT_DISCOVERY_TIMEOUT(3),
        EVENT_COOLOFF_TIMEOUT(4),
        EVENT_BLUETOOTH_OFF(5),
        EVENT_BLUETOOTH_ON(6);

        private int value;

        ScanEvent(int value) {
            this.value = value;
        }
    }

    public class LocalBinder extends Binder {

        public BlueDotBLEService getService() {
            return BlueDotBLEService.this;
        }
    }
}
