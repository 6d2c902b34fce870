/*
 * Draws a breadcrumb trail over a MyMapView, with start, goal and lap markers and a
 * current-position icon, and wires the activity's zoom, view-mode and move buttons. Fixes enter
 * through setGeoInfo, which writes BackTrack entries into a fixed ring buffer at backTrackCount
 * modulo its capacity and then calls invalidate. onDraw projects each stored entry through
 * mapView.CoordinateToPoint. reset must be called before the first setGeoInfo, because the array
 * slots start out null. Move mode stops the map from following the current fix so the user can
 * pan, and leaving it recenters the map on curCoord.
 */
package RenneTra.HRnavigator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class OverlayView extends View implements View.OnClickListener {
	private Context context;

	int viewWidth=0;
	int viewHeight=0;
	
	/**
	 * Capacity of the ring buffer: once more than 500 points have been stored, each new point
	 * overwrites the oldest slot.
	 */
	private int backTrackLength = 500;
	private MyMapView mapView=null;
	/**
	 * Slots stay null until reset fills every one with a fresh BackTrack.
	 */
	private BackTrack []backTrack=null;
	/**
	 * Total points ever stored, never clamped; it gives the write slot modulo backTrackLength and
	 * marks the first point when it is 0.
	 */
	private int backTrackCount=0;
	private int lastTime=0;
	/**
	 * -1 means the device is not moving; otherwise it holds the bearing in degrees used to rotate
	 * the direction icon.
	 */
	private int direction=-1;
	/**
	 * Resource id of the bitmap held in centerIcon, so the bitmap is decoded again only when the
	 * icon kind changes.
	 */
	private int iconId=-1;
	private Bitmap centerIcon=null;
	private Bitmap periodIcon=null;
	private boolean gpsOk=false;
	/**
	 * Lap number at the last stored lap marker; a different incoming lapcount triggers a new
	 * marker.
	 */
	private int lapCount=0;

	/**
	 * 0 shows the plain map and 1 shows satellite imagery.
	 */
	private int viewMode=0;
	private boolean moveMode=false;
	
	private Coordinate curCoord= new Coordinate();

	public OverlayView(Context context, MyMapView mapView) {
		super(context);
		this.context=context;
		this.mapView=mapView;
		this.backTrack = new BackTrack[this.backTrackLength];
		this.periodIcon = BitmapFactory.decodeResource(getResources(),R.drawable.point2);

		((Activity)context).findViewById(R.id.btnZoomIn).setOnClickListener(this);
		((Activity)context).findViewById(R.id.btnZoomOut).setOnClickListener(this);

		((Activity)context).findViewById(R.id.btnViewMode).setOnClickListener(this);
		((Activity)context).findViewById(R.id.btnMove).setOnClickListener(this);
		
		// The value setScale returns is used as a zoom status, so the zoom buttons start grayed or
		// normal to match the current scale.
		setZoomButton(this.mapView.setScale(this.mapView.getScale()));
		
		changeViewMode(0);
	}

	private void changeMoveMode(boolean _moveMode){
		Bitmap bitmap = null;
		
		if (_moveMode){
			this.mapView.setClickable(true);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.move);
			((ImageView)((Activity)this.context).findViewById(R.id.btnMove)).setImageBitmap(bitmap);
		}else{
			this.mapView.setClickable(false);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.move1);
			((ImageView)((Activity)this.context).findViewById(R.id.btnMove)).setImageBitmap(bitmap);
			this.mapView.setCenterCoord(this.curCoord.latitude,this.curCoord.longitude);
		}
		this.moveMode=_moveMode;
	}

	/**
	 * The button shows the icon of the mode that the next press switches to; any mode other than 0
	 * or 1 changes nothing.
	 */
	private void changeViewMode(int newMode){
		Bitmap bitmap = null;
		
		switch (newMode){
		case 0:
			this.viewMode=0;
			this.mapView.setSatellite(false);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satview);
			break;

		case 1:
			this.viewMode=1;
			this.mapView.setSatellite(true);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mapview);
			break;
		}
		if (bitmap!=null)
			((ImageView)((Activity)this.context).findViewById(R.id.btnViewMode)).setImageBitmap(bitmap);
	}

	private void drawBackTrack(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect= new Rect(0,0,this.viewWidth,this.viewHeight);
		
		// backTrackCount keeps growing past capacity, so it is clamped here; after 620 stored
		// points, all 500 slots are drawn.
		int count=(this.backTrackCount>this.backTrackLength)?this.backTrackLength:this.backTrackCount;
		
		paint.setTextSize(40);
		for (int i=0; i<count; i++){
			Point point=this.mapView.CoordinateToPoint(new Coordinate(this.backTrack[i].latitude,this.backTrack[i].longitude));
			
			// Points projected outside the view are skipped. Until onSizeChanged runs, the
			// rectangle is empty and no point is drawn.
			if (rect.contains(point.x, point.y)){
				Bitmap bitmap=null;
				
				paint.setStrokeWidth(0);
				// The stored hr value is used directly as the ARGB colour of the 10x10 square
				// centred on the point.
				paint.setColor(this.backTrack[i].hr);
				canvas.drawRect(point.x-5, point.y-5, point.x+5, point.y+5,paint);
				
				switch(this.backTrack[i].iconId){
				case R.drawable.start:
				case R.drawable.goal:
					bitmap=BitmapFactory.decodeResource(getResources(), this.backTrack[i].iconId);
					canvas.drawBitmap(bitmap, point.x-bitmap.getWidth()/2, point.y-bitmap.getHeight()/2,paint);
					break;
					
				case R.drawable.point2:
					// A UTC calendar formats laptime seconds as an elapsed duration with no zone
					// offset; for example, 3725 becomes 01:02'05".
					TimeZone timeZone   = new SimpleTimeZone(0, "UTC");
					Calendar geotime = new GregorianCalendar(timeZone);
					
					// The text colour contrasts with the background: black on the map, white on
					// satellite imagery.
					switch (this.viewMode){
					case 0: paint.setColor(Color.BLACK); break;
					case 1: paint.setColor(Color.WHITE); break;
					}
					geotime.setTimeInMillis(this.backTrack[i].laptime*1000L);
					canvas.drawBitmap(this.periodIcon, point.x-this.periodIcon.getWidth()/2, point.y-this.periodIcon.getHeight()/2,paint);
					// The lap number is zero-padded to three digits, and the time is drawn 40 px
					// lower to match the text size.
					canvas.drawText(String.format("[%03d]", this.backTrack[i].lapcount),point.x,point.y,paint);
					canvas.drawText(
						String.format("%02d:%02d'%02d\"",geotime.get(Calendar.HOUR_OF_DAY),geotime.get(Calendar.MINUTE),geotime.get(Calendar.SECOND)),
						point.x,point.y+40,paint);
					break;
				}
			}
		}
		
		if (this.gpsOk){
			Point point=this.mapView.CoordinateToPoint(this.curCoord);

			if (this.direction==-1){
				if (this.iconId!= R.drawable.point1){
					this.iconId=R.drawable.point1;
					this.centerIcon=BitmapFactory.decodeResource(getResources(), this.iconId);
				}
				canvas.drawBitmap(this.centerIcon, point.x-this.centerIcon.getWidth()/2, point.y-this.centerIcon.getHeight()/2,paint);
			}else{
				if (this.iconId!= R.drawable.dir0){
					this.iconId=R.drawable.dir0;
					this.centerIcon=BitmapFactory.decodeResource(getResources(), this.iconId);
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(this.direction);
				// A rotated copy is made on each draw, and its own size is used for centring
				// because rotation enlarges the bitmap bounds.
				Bitmap bitmap = Bitmap.createBitmap(this.centerIcon, 0, 0, this.centerIcon.getWidth(), this.centerIcon.getHeight(), matrix, true);
				canvas.drawBitmap(bitmap, point.x-bitmap.getWidth()/2, point.y-bitmap.getHeight()/2,paint);
			}
		}
	}
	
	private void drawCenterIcon(Canvas canvas) {

		// The layout's imageView32 is visible only while move mode is on.
		ImageView centerIcon=(ImageView)((Activity)this.context).findViewById(R.id.imageView32);

		if (centerIcon!=null)
			centerIcon.setVisibility((this.moveMode)?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * Status 1 grays only zoom-in, -1 grays only zoom-out, and 0 restores both; the other button
	 * keeps its current image.
	 */
	private void setZoomButton(int status){
		Bitmap bitmap =null;
		
		switch (status){
		case 1:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoomin_gray);
			((ImageView)((Activity)this.context).findViewById(R.id.btnZoomIn)).setImageBitmap(bitmap);
			break;
			
		case 0:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoomin);
			((ImageView)((Activity)this.context).findViewById(R.id.btnZoomIn)).setImageBitmap(bitmap);
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoomout);
			((ImageView)((Activity)this.context).findViewById(R.id.btnZoomOut)).setImageBitmap(bitmap);
			break;
			
		case -1:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zoomout_gray);
			((ImageView)((Activity)this.context).findViewById(R.id.btnZoomOut)).setImageBitmap(bitmap);
			break;
		}
	}

	/**
	 * クリックイベントハンドラ
	 * @param v View
	 */
	@Override
	public void onClick(View v) {
		if (this.mapView==null)
			return;
		
		switch (v.getId()) {
		
		case R.id.btnZoomOut:
			// A false result from zoomOut means no further zoom was possible, so that button is
			// grayed.
			if (!this.mapView.zoomOut())
				setZoomButton(-1);
			else
				setZoomButton(0);
			break;
			
		case R.id.btnZoomIn:
			if (!this.mapView.zoomIn())
				setZoomButton(1);
			else
				setZoomButton(0);
			break;
			
		case R.id.btnViewMode:
			switch (this.viewMode){
			case 0: changeViewMode(1); break;
			case 1: changeViewMode(0); break;
			}
			break;

		case R.id.btnMove:
			changeMoveMode(!this.moveMode);
			break;
		}
	}

	/**
	 * 画面再描画時に処理する
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {
		drawBackTrack(canvas);
		drawCenterIcon(canvas);
	}

	/**
	 * サイズ変更時に呼び出される
	 * @param w int
	 * @param h int
	 * @param oldw int
	 * @param oldh int
	 */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// These sizes become the visible rectangle that drawBackTrack tests points against.
    	this.viewWidth=w;
    	this.viewHeight=h;
    }

    /**
     * Replaces every slot rather than clearing it, so setGeoInfo and drawBackTrack never see a
     * null entry.
     */
    public void reset(){
    	this.backTrackCount=0;
		for (int i=0; i<this.backTrackLength; i++)
			this.backTrack[i]=new BackTrack();
		this.lastTime=0;
		this.lapCount=0;
		this.gpsOk=false;
		
		invalidate();
    }
    
    public void setGeoInfo(int time,double lat,double lon,double distance,double velocity,int bearing,int lapcount,int laptime, int hr){
		// Example: with backTrackCount at 503, the new point goes to slot 3 and replaces an older
		// one.
		int index=this.backTrackCount%this.backTrackLength;
		
		// A fix of exactly (0,0) is treated as GPS being switched off.
		if ((lat==0)&&(lon==0)) {
			// GPSがOFFになった
			this.gpsOk=false;
			// A goal marker is stored only when a previous fix exists; curCoord is then zeroed, so
			// repeated off-updates add no further goal markers.
			if ((this.curCoord.latitude!=0)&&(this.curCoord.longitude!=0)) {
				// ワークアウト終了
				this.backTrack[index].latitude =this.curCoord.latitude;
				this.backTrack[index].longitude=this.curCoord.longitude;
				this.backTrack[index].distance =distance;
				this.backTrack[index].hr       =hr;
				this.backTrack[index].iconId   =R.drawable.goal;
				this.backTrackCount++;
				invalidate();

				this.curCoord.latitude =lat;
				this.curCoord.longitude=lon;
			}
		}
		else{
			// GPS ON
			this.gpsOk=true;
			// Compared with the last stored point; a change on either axis is a move.
			BackTrack last=this.backTrack[(this.backTrackCount+this.backTrackLength-1)%this.backTrackLength];
			if ((lat!=last.latitude)||(lon!=last.longitude)) {
				this.curCoord.latitude =lat;
				this.curCoord.longitude=lon;

				if (!this.moveMode)
					this.mapView.setCenterCoord(this.curCoord.latitude,this.curCoord.longitude);
				// The direction arrow is shown only while velocity is non-zero.
				this.direction=(velocity!=0)?bearing:-1;

				// A point is stored when at least 5 time units have passed since the last stored
				// point, or whenever the lap changes; lastTime starts at 0.
				if (((time-this.lastTime)>=5)||(this.lapCount!=lapcount)){
					//5秒置きに表示
					this.lastTime=time;

					this.backTrack[index].latitude  =lat;
					this.backTrack[index].longitude =lon;
					this.backTrack[index].distance  =distance;
					this.backTrack[index].hr        =hr;
					//開始点
					if (this.backTrackCount==0){
						this.backTrack[index].iconId=R.drawable.start;
					// コース途中
					}else if (this.lapCount!=lapcount){
						// Lap表示を追加
						this.backTrack[index].iconId   =R.drawable.point2;
						this.backTrack[index].lapcount =lapcount;
						this.backTrack[index].laptime  =laptime;
						this.lapCount=lapcount;
					// コース途中
					}else{
						// Icon id 0 draws the coloured square alone.
						this.backTrack[index].iconId=0;
					}
					this.backTrackCount++;
				}
			}
			// Redraws on every fix while GPS is on, even when the position did not change.
			invalidate();
		}
	}
}
