/*
 * Animates map motion on a background thread that runs this same Runnable. A drag is a fling with
 * linear deceleration. A move pans at a zoom level mIntZ and then zooms to the end level, and a
 * zoom steps straight to its end level. Every run ends with a rotation loop toward mTargetRotate.
 * The start methods stop any running thread, write the shared fields that run reads every 30 ms,
 * and start a new Thread. A start of a different kind than the one in progress is deferred to a
 * HasWork thread, which waits for a token that run puts on the static queue when it finishes.
 */
package com.cysanix.Tmap;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class DraggingAnimateThread implements Runnable {
	
	/**
	 * Receives the animation's output: drag gets the previous and new offset, zoom an absolute
	 * fractional level, and setTMapPoint the destination once the pan arrives.
	 */
	public interface DraggingCallback {
		void				drag(float startX, float startY, float endX, float endY, boolean callListener);
		void				zoom(float zoom, boolean callListener);
		void				zoomStart(int startZoom, int endZoom);
		void				zoomEnd(float zoom);
		void				setTMapPoint(double latitude, double longitude, boolean callListener);
		
		void				rotate(float degree);
		float				getRotateData();
	}

	/**
	 * Each ms, velocity drops by 0.14% of its starting value, so it would reach zero about 714 ms
	 * after any fling. At 2 px/ms it loses 0.0028 per ms and falls below 0.5 after about 536 ms.
	 */
	private static final float		DRAG_DECELERATION = 0.0014f;
	private long					mTime;
	private boolean					mAnimateDrag = true;			//드래깅 동작인지 
	private volatile boolean		mStopped;
	private float					mCurX;
	private float					mCurY;
	private float					mCurZ;
	private float					mVx;							/** 초기 X축 속도(pixels/ms) */
	private float					mVy;							/** 초기 Y축 속도(pixels/ms) */
	private float					mAx;							/** 초기 X축 Drag 가속도 */
	private float					mAy;							/** 초기 Y축 Drag 가속도 */
	/**
	 * Signs of travel, +1 or -1, because mVx and mVy are used only while positive.
	 */
	private byte					mDirX;
	private byte					mDirY;
	private float					mMoveX;
	private float					mMoveY;
	private double					mMoveLat;
	private double					mMoveLon;
	/**
	 * 0 zooms toward mIntZ, 1 pans by mMoveX/mMoveY, 2 zooms toward mEndZ, and -1 marks a
	 * rotation-only run.
	 */
	private byte					mPhaseOfMoving = -1;
	private int						mTimeZInt;
	private int						mTimeZEnd;
	private int						mTimeMove;
	private byte					mDirIntZ;
	private byte					mDirZ;
	private int						mIntZ;
	private int						mEndZ;
	private boolean					mNotifyListener;				//리스너 콜 여부.
	
	private volatile Thread			mCurThread = null;
	private DraggingCallback 		mCallback = null;

	private double					mTargetLat = 0;
	private double					mTargetLon = 0;
	private int						mTargetZoom = 0;
	private float					mTargetRotate = 0;
	
	private TMapView				mMapView = null;
	/**
	 * Static, so all instances share it. It holds at most 3 wake-up tokens for deferred requests,
	 * and put blocks while it is full.
	 */
	private static BlockingQueue<Integer> queue = new ArrayBlockingQueue<Integer>(3);

	
	public DraggingAnimateThread(TMapView tMapView) {
		
		this.mMapView	= tMapView;
	}
	
 

    @Override
	public void run() {

		// isDraggingAnimating and stopDraggingAnimatingSync rely on this field being set here and
		// cleared at the end of run.
		mCurThread = Thread.currentThread();
		boolean repeat = true;

		try {

			float zoomStep = 0;
			int zoomTicks = 0;
			float zoomLevel = mCurZ;
			
			// The step size is fixed once, from the levels at thread start. From 15 to 10 the gap
			// of 5 gives 20 ticks of 0.25; from 15 to 13 it gives 10 ticks of 0.2.
			if(Math.abs(mCurZ - mEndZ) > 2) {
				zoomTicks = 20;
			}
			else {
				zoomTicks = 10;
			}
			
			zoomStep = Math.abs(mCurZ - mEndZ) / zoomTicks;
			
			while (!mStopped && repeat) {

				float x, y;
				long time;
				int inter;

				Thread.sleep(30);

				time = System.currentTimeMillis();
				// Motion uses the real elapsed ms since the last tick, not the nominal 30.
				inter = (int) (time - mTime);

				if (mAnimateDrag && mVx > 0) {
					x = mCurX + mDirX * mVx * inter;
				} else {
					x = mCurX;
				}
				if (mAnimateDrag && mVy > 0) {
					y = mCurY + mDirY * mVy * inter;
				} else {
					y = mCurY;
				}

				if (!mAnimateDrag) {
					if (mPhaseOfMoving == 0 || mPhaseOfMoving == 2) {
							
						byte zoomDir = 0;
						float zoomTarget = 0;
							
						if (mPhaseOfMoving == 2) {
							zoomDir = mDirZ;
							zoomTarget = mEndZ;
						} else {
							zoomDir = mDirIntZ;
							zoomTarget = mIntZ;
						}
							
						if (zoomDir < 0) {
							zoomLevel -= zoomStep;
							if (zoomLevel < zoomTarget) {
								zoomLevel = zoomTarget;
							}
						} else {
							zoomLevel += zoomStep;
							if (zoomLevel > zoomTarget) {
								zoomLevel = zoomTarget;
							}
						}
					} else {
						if (mTimeMove > 0) {
							// Pans linearly over mTimeMove ms. With mMoveX 300, inter 30 and
							// mTimeMove 500, x grows by 18. Then x is clamped to mMoveX once it
							// reaches or passes it in the direction of travel.
							x += mMoveX * inter / mTimeMove;
							y += mMoveY * inter / mTimeMove;
							if ((mMoveX > 0) == (x > mMoveX)) {
								x = mMoveX;
							}
							if ((mMoveY > 0) == (y > mMoveY)) {
								y = mMoveY;
							}
						}
					}
				}

				if (!mStopped && null!=mCallback) {
					// Drags and pans report start and end offsets, while zoom phases report only
					// the level.
					if (mAnimateDrag || mPhaseOfMoving == 1) {
						mCallback.drag(mCurX, mCurY, x, y, mNotifyListener);
					} else {
						mCallback.zoom(zoomLevel, mNotifyListener);
					}
				}
				
				// Advances the reference time so the next inter covers just one tick.
				mTime = time;

				if (mAnimateDrag) {
					mVx -= mAx * inter;
					mVy -= mAy * inter;
					mCurX = x;
					mCurY = y;
					// The fling continues while either axis is still above 0.5 px/ms.
					if (mVx > 0.5 || mVy > 0.5) {
						repeat = true;
					} else {
						repeat = false;
					}
				} else {
					if (mPhaseOfMoving == 0) {
						mCurZ = zoomLevel;
						if (Math.abs(mCurZ - mIntZ) < 0.0000001) {
							// Offsets restart from 0 for the pan phase that follows.
							mCurX = 0;
							mCurY = 0;
							mPhaseOfMoving ++;
						}
					} else if (mPhaseOfMoving == 2) {
						mCurZ = zoomLevel;
						if (Math.abs(mCurZ - mEndZ) < 0.0000001) {
							repeat = false;
						} else {
							repeat = true;
						}
						// Exact compare works because zoomLevel is clamped to mEndZ on arrival.
						if (mEndZ == mCurZ) {
							repeat = false;
						}
					} else {
						mCurX = x;
						mCurY = y;
						// The clamp makes x equal mMoveX exactly, so this test passes on arrival.
						// The run then moves to the zoom phase and snaps the map to the
						// destination.
						if (Math.abs(mCurX - mMoveX) < 0.0000001 && Math.abs(mCurY - mMoveY) < 0.0000001) {
							mPhaseOfMoving ++;
							mCallback.setTMapPoint(mMoveLat, mMoveLon, mNotifyListener);
						}
					}
				}
			}
			
			// Runs at least once, even when mStopped skipped the main loop, and repeats while the
			// rotation step has not finished. It does not check mStopped.
			repeat = true;

			while(repeat && mCallback!=null){	
				repeat = false;
				// Only runs that ended with mPhaseOfMoving above 0 report the zoom end.
				if ( mPhaseOfMoving > 0 ) {
					mCallback.zoomEnd( mEndZ );
				}

				float degree = mTargetRotate - mCallback.getRotateData();
				// Picks the shorter signed turn; Java % keeps the dividend's sign. Target 10 and
				// current 350 give degree -340, d1 20 and d2 340, so the map turns +20.
				float d1 = Math.abs((360 + degree) % 360);
				float d2 = Math.abs((degree - 360) % 360);
				degree = d1<d2 ? (360+degree)%360 : (degree-360)%360;
	
				float absDegree = Math.abs(degree);
				// Each pass turns a tenth of the rest, 60 ms apart: +2 of 20, then +1.8. Under 1
				// degree left, it snaps to the target.
				if (absDegree > 0) {
					Thread.sleep(60);					
					if (absDegree < 1) {
						mCallback.rotate(mTargetRotate);
					} else {
						repeat = true;
						mCallback.rotate((mCallback.getRotateData()+(Math.signum(degree)*absDegree/10))%360);
					}
					
				}
				workType = WORKTYPE_NONE;
				// Wakes one waiting HasWork with a token. Clearing isWorkTest lets HasWork loops
				// end after their current replay.
				if(nextWork > 0){
					queue.put(nextWork);
					isWorkTest = false;
					nextWork--;
				}
			
			}
		} catch (InterruptedException e) {
		}

		// Reached after both a normal end and an interrupt.
		mCurThread = null;
	}

	/**
	 * 애니메이트 중인지 여부
	 * 
	 * @return boolean
	 */
	public boolean isDraggingAnimating(){		
		return null!=mCurThread;
	}

	/***
	 * 애니메이트 중일 시, 이전 스레드가 중지될때 까지 대기
	 */
	public void stopDraggingAnimatingSync(){
		// The main loop sees mStopped after its current sleep. The join repeats after an
		// interrupted wait until run clears mCurThread, including any remaining rotation steps.
		mStopped = true;
		isWorkTest=false;
		while(null!=mCurThread)	{
			try {
				mCurThread.join();
			} catch (InterruptedException e) { }
		}
	}

	/***
	 * 애니메이트 중지
	 */
	public void stopDraggingAnimating(){
		// Returns at once without waiting for the thread.
		mStopped = true;
	}

	/**
	 * drag 애니메이션 시작을 한다.
	 * @param velocityX
	 * @param velocityY
	 * @param startX
	 * @param startY
	 * @param endX
	 * @param endY
	 */
	public void draggingStart(float velocityX, float velocityY, float startX, float startY, float endX, float endY){
		// run reads the fields without locks, so the old thread must end before they are
		// overwritten.
		stopDraggingAnimatingSync();
		mTargetZoom = 0;
		mNotifyListener = true;
		mVx = velocityX;
		mVy = velocityY;
		mDirX = (byte)(endX > startX ? 1:-1);
		mDirY = (byte)(endY > startY ? 1:-1);
		mAnimateDrag = true;
		// Deceleration is proportional to the starting speed, which gives every fling the same 714
		// ms span to zero.
		mAx = mVx * DRAG_DECELERATION;
		mAy = mVy * DRAG_DECELERATION;
		mTime = System.currentTimeMillis();
		mStopped = false;
		Thread t = new Thread(this, "Animatable dragging");
		t.start();
	}

	
	/**
	 * Bookkeeping for deferred requests: workType is the kind in progress, nextWork counts pending
	 * replays, and isWorkTest keeps HasWork loops waiting.
	 */
	boolean isWorkTest=false;
	int nextWork = 0;
	int workType = WORKTYPE_NONE ;
	static int WORKTYPE_NONE = 0 , WORKTYPE_MOVE = 1 , WORKTYPE_ZOOM = 2;
	
	ArrayList<Integer> testarry = new ArrayList<Integer>();
	/***
	 * moving 애니메이트 시작
	 * 
	 * @param currentLat		시작위도
	 * @param currentLon		시작경도
	 * @param finishLat			완료위도
	 * @param finishLon			완료경도
	 * @param startZoom			시작줌레벨
	 * @param endZoom			완료줌레벨
	 * @param tileSize			타일 크기
	 * @param rotate			회전값
	 * @param notifyListener	리스너 콜 여부
	 */
	public void startDraggingMoving(double currentLat, double currentLon, double finishLat, double finishLon, int startZoom, int endZoom,
			int tileSize, float rotate, boolean notifyListener) {
		// A different kind is in progress, so the request is handed to a HasWork thread instead of
		// interrupting the animation.
		if(workType != WORKTYPE_NONE && workType != WORKTYPE_MOVE){
			nextWork ++;
			isWorkTest=true;
			HasWork deferredWork = new HasWork(queue, currentLat,currentLon,finishLat,finishLon,startZoom,endZoom,tileSize,rotate,notifyListener,WORKTYPE_MOVE);  
	        deferredWork.start();
		}
		else{
			workType= WORKTYPE_MOVE;
			// Waits for the previous thread to end, as the zoom start does.
			stopDraggingAnimatingSync();
			mTargetLat = finishLat;
			mTargetLon = finishLon;
			mTargetZoom = endZoom;
			mNotifyListener = notifyListener;
			
			mCurZ = startZoom;
			mIntZ = startZoom;
			// Pixel offset from start to finish at level mIntZ: the tile-number difference times
			// tileSize.
			float moveX = (float) ((mMapView.mapUtils.getTileNumberX(mIntZ, currentLon, currentLat) 
					- mMapView.mapUtils.getTileNumberX(mIntZ, finishLon, finishLat)) * tileSize);
			float moveY = (float) ((mMapView.mapUtils.getTileNumberY(mIntZ, currentLon, currentLat) 
					- mMapView.mapUtils.getTileNumberY(mIntZ, finishLon, finishLat)) * tileSize);
			// 이동 거리가 너무 크면 중간 줌레벨을 낮춘다
			while (Math.abs(moveX) + Math.abs(moveY) > 1200.0f && mIntZ > 4) {
				mIntZ --;
				moveX = (float) ((mMapView.mapUtils.getTileNumberX(mIntZ, currentLon, currentLat) - mMapView.mapUtils.getTileNumberX(mIntZ, finishLon, finishLat)) * tileSize);
				moveY = (float) ((mMapView.mapUtils.getTileNumberY(mIntZ, currentLon, currentLat) - mMapView.mapUtils.getTileNumberY(mIntZ, finishLon, finishLat)) * tileSize);
			}
			
			if(null != mMapView.map) {
				// A negative vertical index order flips the Y offset.
				if(mMapView.map.getVIndexOrder() < 0) {
					moveY = -moveY;
				}
			}
			// Rotates the offset by the map rotation so the pan follows the screen axes.
			float rad = (float)Math.toRadians(rotate);
			mMoveX = (float) (moveX * Math.cos(rad) - moveY * Math.sin(rad));
			mMoveY = (float) (moveX * Math.sin(rad) + moveY * Math.cos(rad));
			mMoveLat = finishLat;
			mMoveLon = finishLon;
			if (startZoom < mIntZ) {
				mDirIntZ = 1;
			} else {
				mDirIntZ = -1;
			}
			if (mIntZ < endZoom) {
				mDirZ = 1;
			} else {
				mDirZ = -1;
			}
			mEndZ = endZoom;
			mTimeZInt = 600;
			mTimeZEnd = 500;
			mTimeMove = 500;
			mAnimateDrag = false;
			// Moves start directly with the pan, from offset 0.
			mPhaseOfMoving = 1;
			mCurX = 0;
			mCurY = 0;
			mTime = System.currentTimeMillis();
			mStopped = false;
			mCallback.zoomStart(startZoom, endZoom);
			Thread t = new Thread(this, "Animatable Moving");
			t.start();	
		}
	}

	/**
	 * A zoom starts directly at phase 2 and never notifies listeners.
	 */
	public void startDraggingZooming(float currentZoom, int finishZoom) {
		if(workType != WORKTYPE_NONE && workType != WORKTYPE_ZOOM){
			nextWork ++;
			isWorkTest=true;
			HasWork deferredWork = new HasWork(queue, Math.round(currentZoom),finishZoom,WORKTYPE_ZOOM);  
	        deferredWork.start();
		} else {
			workType= WORKTYPE_ZOOM;
			stopDraggingAnimatingSync();
			mTargetZoom = 0;
			mNotifyListener = false;
			
			if (currentZoom < finishZoom) {
				mDirZ = 1;
			} else {
				mDirZ = -1;
			}
			mCurZ = currentZoom;
			mEndZ = finishZoom;
			mTimeZEnd = 500;
			mPhaseOfMoving = 2;
			mAnimateDrag = false;
			mTime = System.currentTimeMillis();
			mStopped = false;
			mCallback.zoomStart(Math.round(currentZoom), finishZoom);
			Thread t = new Thread(this, "Animatable Zooming");
			t.start();	
		}
	}
	
	public void rotateStart( float degree ) {
		workType=WORKTYPE_NONE;
		mTargetRotate = degree;
		
		// When idle, the thread starts with mStopped set, so only the rotation loop runs. A
		// running thread picks up the new target in its own rotation loop.
		if(!isDraggingAnimating()){
			mStopped = true;
			mPhaseOfMoving = -1;
			Thread t = new Thread(this, "Animatable rotate");
			t.start();
		}
	}
	
	
	public int getTargetZoomLevel(){
		return mTargetZoom;
	}
	public double getTargetLatitudeData(){
		return mTargetLat;
	}
	public double getTargetLongitudeData(){
		return mTargetLon;
	}
	
	public DraggingCallback getCallback() {
		return mCallback;
	}
	public void setDraggingCallback(DraggingCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * Holds a deferred request's arguments until a queue token arrives, then replays it. A move
	 * replays with the map's current zoom as both its start and end level.
	 */
	class HasWork extends Thread{  
		  
	    private BlockingQueue<Integer> queue;  
		int startZoom = 0;
		int endzoom = 0;
		double currentLat = 0;
		double currentLon = 0;
		double finishLat = 0;
		double finishLon = 0;
		int tileSize = 0;
		float rotate = 0;
		boolean notifyListener = false;
		int type = 0;
		
		public HasWork(BlockingQueue<Integer> queue,int startZoom,int endzoom,int type){
			 this.queue = queue;
			 this.startZoom = startZoom;
			 this.endzoom = endzoom;
			 this.type = type;
		}
		public HasWork(BlockingQueue<Integer> queue, double currentLat, double currentLon, double finishLat, double finishLon, 
				int startZoom, int endZoom, int tileSize, float rotate, boolean notifyListener, int type) 
		{
			this.queue = queue;
			this.currentLat = currentLat;
			this.currentLon = currentLon;
			this.finishLat = finishLat;
			this.finishLon = finishLon;
			this.startZoom = startZoom;
			this.endzoom = endZoom;
			this.tileSize = tileSize;
			this.rotate = rotate;
			this.notifyListener = notifyListener;
			this.type = type;
		}
		private String name;  
		  
		@Override  
		public void run() {  
			// Each token taken triggers one replay while isWorkTest stays true.
			while(isWorkTest){
				try {
					queue.take();
					if( type == WORKTYPE_ZOOM ) {
						startDraggingZooming(startZoom, endzoom);
					}
					else if( type == WORKTYPE_MOVE ) {
						startDraggingMoving(currentLat, currentLon, finishLat, finishLon, mMapView.getZoom(), mMapView.getZoom(), tileSize, rotate, notifyListener);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}  
		}  
	}
					
	
}
