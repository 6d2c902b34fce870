package RenneTra.HRnavigator;

import android.content.Context;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

/**
 * @brief MapView派生クラス
 */
public class MyMapView extends MapView {
    private MapController mc = null;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Zoom level. It starts at 19 and is kept within getMinScaleRatio() and getMaxScaleRatio().
     */
    private int scale = 19;            //!< Scale ratio

    private int getMaxScaleRatio() {
        return getMaxZoomLevel();
    }

    private int getMinScaleRatio() {
        return 3;
    }

    /**
     * @brief MapViewのContructor．
     * @param context コンテキスト
     * @param apiKey  地図APIキー
     */
    public MyMapView(Context context, String apiKey) {
        super(context, apiKey);
        mc = getController();
        mc.setZoom(scale);

    }
    /**
     * GeoPoint takes microdegrees, so 35.5 becomes 35500000. The cast truncates toward zero.
     */
    public Point CoordinateToPoint(Coordinate crd) {
        // Coordinate -> GeoPoint
        final GeoPoint gp = new GeoPoint((int)(crd.latitude*1e6), (int)(crd.longitude*1e6));
        // pointに投影
        Point point = new Point(0, 0);
        Projection proj = this.getProjection();
        proj.toPixels(gp, point);
        return point;
    }
    public Coordinate PointToCoordinate(Point point) { 
        Projection proj = getProjection();
        GeoPoint gp = proj.fromPixels(point.x, point.y);
        // Divides microdegrees by 1e6 back to degrees, so 35500000 becomes 35.5.
        return new Coordinate(gp.getLatitudeE6()/1000000.0, gp.getLongitudeE6()/1000000.0);
    }


    /**
     * @brief Get the ratio of scale currently defined
     * @return The ratio of scale currently defined
     */
    public int getScale() {
        return scale;
    }
    /**
     * @brief マップの再描画
     * 表示中心と縮尺を設定し直す．
     * @param none
     * @return none
     */
    protected void redrawMap() {
        // (0,0) means no position yet. A position with zero latitude or zero longitude is never
        // centred.
        if (latitude != 0.0 && longitude != 0.0) {
            GeoPoint geoPoint = new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6));
            mc.setCenter(geoPoint);
            mc.setZoom(scale);
            this.invalidate();
        }
    }

    /**
     * @brief 表示中心座標の設定
     * @param latitude  緯度
     * @param longitude 経度
     * @return none
     */
    public void setCenterCoord(double latitude, double longitude) {
        this.latitude  = latitude;
        this.longitude = longitude;
        redrawMap();
    }

    /**
     * @brief Scaling rate a ratio
     * @param scl Enlargement percentage
     * @return 0: within range, -1: clamped to the minimum value, 1: clamped to the maximum value
     */
     public int setScale(int scl) {
         int   status    = 0;
         this.scale = scl;
         // The bounds themselves also report clamping: setScale(3) returns -1, and setScale at the
         // maximum returns 1.
         if (scale <= getMinScaleRatio()) {
             scale = getMinScaleRatio();
             status  = -1;
         } else if (scale >= getMaxScaleRatio()) {
             scale = getMaxScaleRatio();
             status  = 1;
         }
    	// マップを拡大・縮小する
        mc.setZoom(scale);
         return status;
     }

    /**
     * @brief 縮尺を1段階拡大
     * @return   true: 通常，true以外: 縮尺が最大値に達した場合
     */
    public boolean zoomIn(){
        // A scale below the minimum is raised first, then moved one step up.
        if (scale < getMinScaleRatio()) {
            scale = getMinScaleRatio();
        }
        scale++;
        if (scale > getMaxScaleRatio()) {
            scale = getMaxScaleRatio();
        }
        // マップを拡大・縮小する
        mc.zoomIn();
        // Returns false once the maximum is reached. If the maximum is 21, going from 20 to 21
        // returns false.
        return ((scale < getMaxScaleRatio()) ? true : false);
    }

    /**
     * @brief 縮尺を1段階縮小
     * @return   true: 通常，true以外: 縮尺が最小値に達した場合
     */
    public boolean zoomOut(){
        if (scale > getMaxScaleRatio()) {
            scale = getMaxScaleRatio();
        }
        scale--;
        if (scale < getMinScaleRatio()) {
            scale = getMinScaleRatio();
        }
        // マップを拡大・縮小する
        mc.zoomOut();
        // Returns false once the minimum of 3 is reached. Going from 4 to 3 returns false.
        return ((scale > getMinScaleRatio()) ? true : false);
    }

}
