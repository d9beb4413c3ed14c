/*
 * Computes the qibla bearing and the local magnetic declination once, from the stored position.
 * Each accelerometer or magnetometer reading then updates the device heading and turns the needle
 * by qibla minus heading, corrected for declination. Both sensors are registered only while the
 * screen is resumed, and only when both exist; otherwise the text adds a no-sensor notice and the
 * needle stays still.
 */
package azan.prayer.times.palestine.compass;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.ui.settings.activities.ActivityLocale;
import azan.prayer.times.palestine.utils.Prefs;

/** The qibla bearing and a needle turned to it against the heading. */
public class Compass extends ActivityLocale implements SensorEventListener {
    private SensorManager sensors;
    /**
     * Either is null when the device lacks that sensor.
     */
    private Sensor accelerometer, magnetic;
    /**
     * Latest readings of each sensor; both start null, and nothing is drawn until each has
     * reported once.
     */
    private float[] gravity, field;
    /**
     * Both in degrees; declination is positive to the east.
     */
    private float qibla, declination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        double[] position = Prefs.getPrefPosition();
        qibla = (float) qibla(position[0], position[1]);
        // The field model is evaluated at the stored altitude and the current time.
        declination = new GeomagneticField((float) position[0], (float) position[1],
                (float) Prefs.getPrefDoubleId(R.string.location_key_city_alt), System.currentTimeMillis()).getDeclination();
        TextView degree = (TextView) findViewById(R.id.compass_degree);
        degree.setText(getString(R.string.compass_qibla, Math.round(qibla)));
        sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetic = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetic == null)
            degree.append("\n" + getString(R.string.compass_no_sensor));
    }

    /** Initial great-circle bearing (degrees from north) to the Kaaba. */
    public static double qibla(double lat, double lon) {
        // Kaaba latitude 21.4225 and longitude 39.8262, with d the eastward longitude difference
        // to it.
        double f = Math.toRadians(lat), k = Math.toRadians(21.4225), d = Math.toRadians(39.8262 - lon);
        // atan2 yields -180..180; adding 360 and taking % 360 maps it to 0..360, so -45 becomes
        // 315.
        return (Math.toDegrees(Math.atan2(Math.sin(d) * Math.cos(k),
                Math.cos(f) * Math.sin(k) - Math.sin(f) * Math.cos(k) * Math.cos(d))) + 360) % 360;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accelerometer != null && magnetic != null) {
            sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensors.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes this listener from every sensor, and does nothing harmful when none was
        // registered.
        sensors.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = event.values.clone();
        else
            field = event.values.clone();
        float[] r = new float[9], o = new float[3];
        // getRotationMatrix returns false when the readings are unusable, for example in free
        // fall, and the needle then keeps its last angle.
        if (gravity != null && field != null && SensorManager.getRotationMatrix(r, null, gravity, field)) {
            SensorManager.getOrientation(r, o); // o[0]: magnetic heading; true north is declination east of it
            // Adding 720 keeps the sum positive before %, since Java's % keeps the dividend's
            // sign. Example: qibla 150, heading 170, declination 4 gives -24 + 720 = 696, then
            // 336.
            findViewById(R.id.compass_needle).setRotation((qibla - (float) Math.toDegrees(o[0]) - declination + 720) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
