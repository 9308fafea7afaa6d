/*
 * Tests the BLE beacon service against Robolectric's shadow Bluetooth adapter and LE scanner. A
 * beacon with a fixed MAC is tracked through addBeacon. The tests then feed a scan result to the
 * callback the service registered, toggle the adapter state, or advance the main looper clock by
 * the service's discovery and cool-off timeouts. Readings reported in range accumulate in inRange
 * through the listener bind installs.
 */
package au.com.melmeren.point.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.indoor.Beacon;
import au.com.melmeren.application.model.indoor.BeaconSensorReading;
import au.com.melmeren.point.BluetoothNotEnabledError;

import listener.BeaconReadingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BlueDotBLEServiceTest {

    /**
     * The tracked beacon and the fake scanned device share this address, so the sighting matches
     * the beacon.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * JUnit creates a new instance per test, so this list starts empty each time.
     */
    private final List<BeaconSensorReading> inRange = new ArrayList<>();
    private BluetoothAdapter adapter;
    private Beacon beacon;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        beacon = new Beacon();
        beacon.setName("Front door");
        beacon.setProximityUUID(UUID.randomUUID());
        beacon.setMacAddress(MAC);
        // Tx power -59 pairs with the -62 RSSI of the fake sighting, which the test expects to
        // classify as Near.
        beacon.setTxPower(-59);
    }

    /** Binds the service as an app does and returns it through its LocalBinder. */
    private BlueDotBLEService bind() {
        // create() runs onCreate. The service used afterwards is the one the LocalBinder from
        // onBind hands back, as a bound app would get it.
        BlueDotBLEService service = Robolectric.buildService(BlueDotBLEService.class).create().get();
        service = ((BlueDotBLEService.LocalBinder) service.onBind(new Intent())).getService();
        service.setBeaconListener(new BeaconReadingListener() {
            @Override
            public void onBeaconsInRange(Collection<BeaconSensorReading> readings, Object extra) {
                inRange.addAll(readings);
            }

            @Override
            public void onBeaconsOutOfRange(Collection<BeaconSensorReading> readings, Object extra) {
            }
        });
        return service;
    }

    @Test
    public void reportsTrackedBeaconSeenInScan() {
        shadowOf(adapter).setEnabled(true);
        bind().addBeacon(beacon);

        // The scanner delivers a sighting through the callback the service started its scan with.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice(MAC), null, -62, 0L));
        // Advancing by the discovery timeout ends the discovery window, which is when readings are
        // reported to the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlueDotBLEService.discoveryTimeoutMs));

        assertEquals(1, inRange.size());
        assertEquals(beacon, inRange.get(0).getBeacon());
        assertEquals(Proximity.Near, inRange.get(0).getProximity());
    }

    @Test
    public void bluetoothOffReportsErrorAndScansOnceOn() {
        // Disabled before binding, so addBeacon cannot start a scan and must report an error
        // instead.
        shadowOf(adapter).setEnabled(false);
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> errors = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                errors.add(intent);
            }
        }, new IntentFilter("bluedot_point_service_error"));

        bind().addBeacon(beacon);
        // LocalBroadcastManager delivers through the main looper, so idling is needed before
        // counting errors.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors.size());
        assertTrue(errors.get(0).getParcelableExtra("bluedot_error") instanceof BluetoothNotEnabledError);

        shadowOf(adapter).setEnabled(true);
        // The state-change broadcast, once the looper is idled, reaches the service's receiver.
        // Exactly one scan must be active afterwards.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void destroyStopsTheScanAndItsCycle() {
        shadowOf(adapter).setEnabled(true);
        // Kept as a controller, unlike bind(), so destroy() runs the service's onDestroy.
        ServiceController<BlueDotBLEService> controller = Robolectric.buildService(BlueDotBLEService.class).create();
        controller.get().addBeacon(beacon);

        controller.destroy();
        // Running past both timeouts fires any scheduled restart. An empty active-scan list shows
        // destroy also cancelled the cycle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlueDotBLEService.discoveryTimeoutMs + BlueDotBLEService.coolOffTimeoutMs));

        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }
}
