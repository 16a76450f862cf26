package com.app.skzq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls its list upward one pixel per redraw and wraps back to the start; redraws are driven by
 * updateUI until the view leaves its window.
 */
public class VerticalScrollTextView extends TextView{
	public int index = 0;
    private int count;
    private List<String> list;
    private Paint mPaint;
    private float mX;
    private float mY;
    private float mBeginY;
    private float mEndY;
    public float mTouchHistoryY;
    private final int TEXT_SIZE = 26;
    private final int DY = TEXT_SIZE + 9;
    private final long SLEEP_TIME= 50;
    /**
     * Bound to the thread that constructs the view, which is where redraws are posted.
     */
    Handler mHandler = new Handler();  
    /**
     * The one thread that drives the redraws; set back to null when the view leaves its window,
     * which ends it.
     */
    private volatile Thread mUpdateThread;
    public VerticalScrollTextView(Context context) {
        super(context);
        init();
    }

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        if (list == null) {
            list = new ArrayList<String>();
            list.add("");
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TEXT_SIZE);
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.SERIF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = mPaint;
        paint.setTextAlign(Paint.Align.LEFT);
        if (list == null || list.size() == 0) {
            return;
        }
        // count is the upward offset in pixels; it restarts once it reaches the view height plus
        // mEndY, e.g. height 100 and five lines give a reset at 200.
        if (count >= mY + mEndY) {
            count = 0;
        }
        for (int i = 0; i < list.size(); i++) {
            // Lines sit DY, 35 pixels, apart: with count 10 the third line's baseline is at 70 -
            // 10 = 60.
            canvas.drawText(list.get(i), mX, mBeginY + i * DY - count, paint);
        }
        count++;
    }
    
    @Override 
    protected void onSizeChanged(int w, int h, int ow, int oh){
        super.onSizeChanged(w, h, ow, oh);
        mX = 0;
        mY = h;
        mBeginY = 0;
    }
    
	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
		if (list == null) {
			return;
		}
        // Twenty pixels of extra travel per line; a null list keeps the previous mEndY.
        mEndY = list.size() * 20;
	}
	
    public void updateUI() {  
        // The first call starts the loop that posts a redraw every 50 ms; later calls leave it
        // running, so the scroll speed stays the same.
        if (mUpdateThread == null) {
            mUpdateThread = new Thread(new updateThread());
            mUpdateThread.start();  
        }
    } 
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mUpdateThread = null;
    }
    
    class updateThread implements Runnable {
        public void run() {
            while (mUpdateThread == Thread.currentThread()) {  
            	mHandler.post(mUpdateResults);  
            	try {  
                   Thread.sleep(SLEEP_TIME);  
                } catch (InterruptedException ex) {
                	ex.printStackTrace();
                }  
            }
        }
    }  
       
    Runnable mUpdateResults = new Runnable() {  
    	public void run() {  
    		invalidate();
        }  
    };  
}
