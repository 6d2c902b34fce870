package RenneTra.HRnavigator;

/**
 * @brief 座標 (latitude and longitude in degrees; 0,0 means no position)
 */
public class Coordinate {
    public double latitude;  //!< 緯度
    public double longitude; //!< 経度

    public Coordinate() {
        this(0.0, 0.0);
    }

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
