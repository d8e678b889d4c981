/*
 * Location and speed helpers for the meter: a speed conversion to km/h with display rounding, a
 * great-circle distance in metres between two points, and clsLocation, a Parcelable snapshot of
 * the fields the meter keeps from an android Location.
 */
package jalnora.SIV.SoftMeter;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

class clsTools {

    /**
     * Multiplies m/s by 3.6 to get km/h. Values of 15 or more are truncated to whole units;
     * smaller values keep one truncated decimal. Example: 1.23 m/s gives 4.428, then 44 tenths,
     * then 4.4.
     */
    public static float Convert_Speed_to_KM(float flVitesseMS) {

        float flTempVitesseKM = (flVitesseMS * 3.6f);
        float flVitesseKM = 0;
        if (flTempVitesseKM >= 15F) {
            //Si la vitesse est supérieur à 15KM on supprime la décimal
            flVitesseKM = (int) flTempVitesseKM;
        } else {
            //Sinon on garde une décimale
            int iCast = (int) (flTempVitesseKM * 10.0f);
            try {
                if (iCast % 10 == 0) {
                    flVitesseKM = (float) iCast / 10;
                } else {
                    flVitesseKM = (float) ((double) iCast / 10.0);
                }
            } catch (Exception ex) {
                flVitesseKM = 0;
            }
        }
        return flVitesseKM;
    }

    /**
     * Detect distance between locations
     */
    static float Metres_Between_2_Location_Calulation(clsLocation objOldLocation, Location objNewLocation) {
        if (objOldLocation != null && objNewLocation != null) {
            return Metres_Between_2_Location(objOldLocation.Latitude, objOldLocation.Longitude, objNewLocation.getLatitude(), objNewLocation.getLongitude());
        } else {
            return 999f;
        }
    }

    static float Metres_Between_2_Location_Calulation(clsLocation objOldLocation, clsLocation objNewLocation) {
        if (objOldLocation != null && objNewLocation != null) {
            return Metres_Between_2_Location(objOldLocation.Latitude, objOldLocation.Longitude, objNewLocation.Latitude, objNewLocation.Longitude);
        } else {
            return 999f;
        }
    }

    /**
     * Haversine formula with an Earth radius of 6371 km, converted to metres. The intermediate
     * values are held in float, which limits precision over very short distances. Example: points
     * 0.001° of latitude apart are about 111 m apart.
     */
    private static float Metres_Between_2_Location(double dblLatitude_Start, double dblLongitude_Start, double dblLatitude_End, double dblLongitude_End) {
        float flLatitude_Dif = (float) Math.toRadians(dblLatitude_End - dblLatitude_Start);
        float flLongitude_Dif = (float) Math.toRadians(dblLongitude_End - dblLongitude_Start);
        float dblA = (float) (Math.sin(flLatitude_Dif / 2) * Math.sin(flLatitude_Dif / 2) + Math.cos(Math.toRadians(dblLatitude_Start)) * Math.cos(Math.toRadians(dblLatitude_End))
                * Math.sin(flLongitude_Dif / 2) * Math.sin(flLongitude_Dif / 2));
        float dblC = (float) (2 * Math.atan2(Math.sqrt(dblA), Math.sqrt(1 - dblA)));
        return (float) ((6371 * dblC) * 1000);//metres
    }

    /**
     * Copies the fields of a Location, and a null Location leaves every field at zero. The Parcel
     * constructor must read in the same order writeToParcel writes: Accuracy, Latitude, Longitude,
     * Speed, Time.
     */
    protected static class clsLocation implements Parcelable {
        float Accuracy = 0;
        double Latitude = 0;
        double Longitude = 0;
        float Speed = 0;
        long Time = 0;

        clsLocation(Location value) {
            if (value != null) {
                this.Latitude = value.getLatitude();
                this.Longitude = value.getLongitude();
                this.Accuracy = value.getAccuracy();
                this.Speed = value.getSpeed();
                this.Time = value.getTime();
            }
        }

        private clsLocation(Parcel in) {
            this.Accuracy = in.readFloat();
            this.Latitude = in.readDouble();
            this.Longitude = in.readDouble();
            this.Speed = in.readFloat();
            this.Time = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.Accuracy);
            dest.writeDouble(this.Latitude);
            dest.writeDouble(this.Longitude);
            dest.writeFloat(this.Speed);
            dest.writeLong(this.Time);
        }

        public static final Creator<clsLocation> CREATOR = new Creator<clsLocation>() {
            @Override
            public clsLocation createFromParcel(Parcel source) {
                return new clsLocation(source);
            }

            @Override
            public clsLocation[] newArray(int size) {
                return new clsLocation[size];
            }
        };
    }
}
