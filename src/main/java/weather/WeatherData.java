/*
 * Holds one reading of a weather condition ID with its temperature, min, max and feels-like values
 * in public mutable fields; copyFrom overwrites them in place so an existing instance can be
 * refreshed.
 */
package weather;

public class WeatherData {
    public int ID = -9999;
    public double temp = -9999.0;
    public double temp_min = -9999.0;
    public double temp_max = -9999.0;
    public double feels_like = -9999.0;


    /**
     * Takes max before min, unlike the order toString prints, so swapped arguments would silently
     * exchange them.
     */
    public WeatherData(int ID_in, double temp_in, double temp_max_in, double temp_min_in, double feels_like_in){
        ID = ID_in;
        temp = temp_in;
        temp_max = temp_max_in;
        temp_min = temp_min_in;
        feels_like = feels_like_in;
    }


    public void copyFrom(WeatherData src) {
        this.ID       = src.ID;
        this.temp     = src.temp;
        this.temp_max = src.temp_max;
        this.temp_min = src.temp_min;
        this.feels_like = src.feels_like;
    }

    @Override
    public String toString() {
        return "ID: " + ID + "\ntemp: " + temp + "\ntemp_min: " + temp_min
                + "\ntemp_max: " + temp_max + "\nfeels_like: " + feels_like + "\n";
    }
}
