/*
 * Turns a discovered device into a single counter metric. recordDeviceType builds a name from the
 * service id and the device's manufacturer and model. increaseEventCounterAndRecord then records a
 * counter of 1 under that name through the factory obtained in the constructor.
 */
package com.amazon.whisperplay.fling.media.receiver.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.whisperlink.service.Device;

public class MetricsClient {
   private static final String TAG = "MetricsClient";
   private static final String PROGRAM_NAME = "AmazonFling";
   private static final String SOURCE_NAME = "AmazonFlingMetrics";
   private static final String DEVICE_TYPE_EVENT = "DeviceType";
   private final MetricsFactory mMetricsFactory;
   private final String mServiceId;

   public MetricsClient(Context context, String mServiceId) {
      this.mServiceId = mServiceId;
      // A null factory here is handled later by increaseEventCounterAndRecord, which logs an error
      // instead of recording.
      this.mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
   }

   /**
    * Each call creates a new event with its counter at 1.0, so repeated names produce separate
    * recordings.
    */
   private void increaseEventCounterAndRecord(String eventName) {
      if (this.mMetricsFactory == null) {
         Log.e(TAG, "no Metrics services in this device!");
      } else {
         MetricEvent event = this.mMetricsFactory.createConcurrentMetricEvent(PROGRAM_NAME, SOURCE_NAME);
         event.addCounter(eventName, 1.0D);
         this.mMetricsFactory.record(event);
         Log.d(TAG, new StringBuilder().append("Event being recorded ").append(event).toString());
      }
   }

   public void recordDeviceType(Device device) {
      // Example: service id "svc", manufacturer "Maker Co" and model "X,1" give
      // "DeviceType:svc:Maker_Co:X_1", and a device with null extended info gives
      // "DeviceType:svc:Unknown:Unknown". Whitespace and commas anywhere, including in the service
      // id, become underscores.
      String deviceType = new StringBuilder().append(DEVICE_TYPE_EVENT).append(":").append(this.mServiceId).append(":").append(device.getExInfo() != null ? device.getExInfo().getManufacturer() + ":" + device.getExInfo().getModel() : "Unknown:Unknown").toString().replaceAll("\\s|,", "_");
      Log.i(TAG, "Recording " + deviceType);
      this.increaseEventCounterAndRecord(deviceType);
   }
}
