package jalnora.SIV.Extends;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import jalnora.SIV.R;

/**
 * TextView that squeezes its text horizontally to fit its width. It can also draw a black border
 * when the first attribute of R.styleable.Custom is true.
 */
public class clsTextView_Autoresize_Font extends TextView {

	//Taille fixe 26
	private static float MAX_TEXT_SIZE = 26;
	
	private Rect rect = null;
	private Paint paint = new Paint();
	
	private Boolean bolBorder = false;

	private Integer m_intResID = -1;
	
	//Constructeur 1
	public clsTextView_Autoresize_Font(Context context) {
		super(context);
	}
	
	//Constructeur 2
	public clsTextView_Autoresize_Font(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		// Vrifier que la taille tu texte ne dpasse pas la taille Max
		if (this.getTextSize() > MAX_TEXT_SIZE) {
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, MAX_TEXT_SIZE);
		}
	}
	
	//Constructeur 3
	public clsTextView_Autoresize_Font(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	
	//Pour la boder donc
	private void init(AttributeSet attrs) {
		// Skipped in the layout editor, where the border stays false.
		if (!isInEditMode()) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Custom);
            
            bolBorder = array.getBoolean(0, false);
            array.recycle();
            
		}
	}		

	public Integer getResID() {
		return m_intResID;
	}	
	
	@Override
	public void setBackgroundResource(int intResid) {
		super.setBackgroundResource(intResid);
		m_intResID = intResid;
	}	
	
	/**
	 * Scale the text horizontally so the specified text fits in the text box
	 * when it is too large for the available width
	 * @param text
	 * @param measuredWidth
	 */
	private void refitText(String text, int measuredWidth) {
		// Resize
		if (measuredWidth > 0) {
			float availableWidth = measuredWidth - getPaddingLeft() - getPaddingRight();

			TextPaint paintText = getPaint();
			Rect bounds = new Rect();

			float currentScale = paintText.getTextScaleX();
			paintText.setTextScaleX(1f);
			paintText.getTextBounds(text, 0, text.length(), bounds);
			paintText.setTextScaleX(currentScale);
			float textReelWidth = bounds.width();

			// The scale is reduced only when the text is too wide, otherwise it returns to 1. For
			// example, 200 px available for 250 px of text gives a scale of 0.8.
			if (textReelWidth > availableWidth) {
				setTextScaleX(availableWidth / textReelWidth);
			} else {
				setTextScaleX(1f);
			}
		} 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			parentWidth = getMeasuredWidth();
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			parentHeight = getMeasuredHeight();
		}

		refitText(this.getText().toString(), parentWidth);

		// Takes the spec sizes when the parent gives one, so the view fills whatever the
		// parent offers; otherwise keeps the size measured by TextView.
		this.setMeasuredDimension(parentWidth, parentHeight);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// getWidth is 0 before the first layout, so refitText does nothing until the view is
		// measured.
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			// Cleared so the border is rebuilt for the new size at the next draw.
			rect = null;		
			refitText(this.getText().toString(), w);
		}
	}	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (bolBorder) {
			paint.setStyle(Paint.Style.STROKE);          
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(3);
			
			if (rect == null) {
				Rect bounds = canvas.getClipBounds();
				// Inset by the stroke width of 3. For example, clip bounds of 100 by 40 give a
				// rect of (1,1,97,37).
				rect = new Rect(1, 1, bounds.right - (int) paint.getStrokeWidth(), bounds.bottom - (int) paint.getStrokeWidth());		
			}
			canvas.drawRect(rect, paint);
		}
		
	}	

}
