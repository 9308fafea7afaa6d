package listener;

import au.com.melmeren.application.model.indoor.BeaconSensorReading;

import java.util.Collection;

/**
 * Receives the results of each BLE scan cycle. The second argument is extra data of the reading
 * (none from the BLE service).
 */
public interface BeaconReadingListener {

    /**
     * Implementations must not rely on extra. Readings from the BLE service carry none.
     */
    void onBeaconsInRange(Collection<BeaconSensorReading> readings, Object extra);

    void onBeaconsOutOfRange(Collection<BeaconSensorReading> readings, Object extra);
}
