/*
 * Draws its image, and optionally its background, through RoundedDrawable to give them rounded
 * corners, an oval shape and a border. Each image set through the overridden setters is wrapped
 * with the view's current settings, and so is each background while roundBackground is on. The
 * radius, border and oval setters push new values into drawables already wrapped. ImageView itself
 * is kept at FIT_XY or MATRIX, the requested scale type goes to the drawables, and getScaleType
 * reports the requested type.
 */
package com.wx.one.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wx.one.R;

/**
 * Class description: 非完整的圆形图片形状的ImageView
 */
public class RoundedImageView extends ImageView {
    /**
     * 圆角弧度
     */
    public static final int DEFAULT_CORNER_RADIUS = 0; 
    /**
     * 边框宽度
     */
    public static final int DEFAULT_BORDER_WIDTH = 0;    
    /**
     * 日志定义不需要修改
     */
    public static final String TAG = "RoundedImageView";

    /**
     * Indexed by the value of the android:scaleType attribute, so 6 picks CENTER_CROP; reordering
     * would map attribute values to the wrong type.
     */
    private static final ScaleType[] SCALE_TYPES = {ScaleType.MATRIX, ScaleType.FIT_XY,
            ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER,
            ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE};

    /**
     * The wrapped image handed to ImageView, or null.
     */
    private Drawable imageDrawable;
    /**
     * The background as last set, wrapped only if roundBackground was on at that time and it was
     * not null.
     */
    private Drawable backgroundDrawable;

    /**
     * The type callers asked for; ImageView may hold FIT_XY instead.
     */
    private ScaleType scaleType;

    /**
     * In pixels; a missing or negative attribute value falls back to 0.
     */
    private int cornerRadius;
    private boolean roundBackground = false;
    private int borderWidth;
    private ColorStateList borderColors;
   
    private boolean oval = false;
    private boolean borderOverlay = false;
    /**
     * These four corner flags, along with borderOverlay, mutateBackground, tileBackground and
     * innerBorder, reach a drawable only when it is wrapped; applyRoundedDrawable and the setters
     * never update them afterwards.
     */
    private boolean cornerTopLeft = false;
    private boolean cornerTopRight = false;
    private boolean cornerBottomRight = false;
    private boolean cornerBottomLeft = false;
    private boolean mutateBackground = false;
    private boolean tileBackground = false;
    private boolean innerBorder = false;
    
    /**
     * Views built in code get radius 0, border width 0, a black border and FIT_CENTER, with
     * roundBackground off.
     */
    public RoundedImageView(Context context) {
        super(context);
        cornerRadius = DEFAULT_CORNER_RADIUS;
        borderWidth = DEFAULT_BORDER_WIDTH;
        borderColors = ColorStateList.valueOf(Color.BLACK);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);

        // Yields -1 when the attribute is absent, which leads to FIT_CENTER.
        int index = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            // ImageView's own default
            setScaleType(ScaleType.FIT_CENTER);
        }
        
        // A value of -1 marks an absent attribute; it and any other negative size become the
        // default of 0.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_corner_radius, -1);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_border_width, -1);

        if (cornerRadius < 0) {
            cornerRadius = DEFAULT_CORNER_RADIUS;
        }

        if (borderWidth < 0) {
            borderWidth = DEFAULT_BORDER_WIDTH;
        }
        
        // The attribute may be a plain color or a state list; without it the border is black.
        borderColors = a.getColorStateList(R.styleable.RoundedImageView_riv_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }
        
        roundBackground = a.getBoolean(R.styleable.RoundedImageView_riv_round_background, false);
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        borderOverlay = a.getBoolean(R.styleable.RoundedImageView_riv_border_overlay, false);
        
        cornerTopLeft = a.getBoolean(
                R.styleable.RoundedImageView_riv_corner_top_left, 
                false);
        cornerTopRight = a.getBoolean(
                R.styleable.RoundedImageView_riv_corner_top_right, 
                false);
        cornerBottomRight = a.getBoolean(
                R.styleable.RoundedImageView_riv_corner_bottom_right, 
                false);
        cornerBottomLeft = a.getBoolean(
                R.styleable.RoundedImageView_riv_corner_bottom_left, 
                false);
        
        mutateBackground = a.getBoolean(R.styleable.RoundedImageView_riv_mutate_background, false);
        tileBackground = a.getBoolean(R.styleable.RoundedImageView_riv_tile_background, false);
        innerBorder = a.getBoolean(R.styleable.RoundedImageView_riv_inner_border, false);
        
        // A drawable wrapped while the superclass constructor ran was built before these
        // attributes were read, so radius, border and oval are pushed into it again.
        if (imageDrawable instanceof RoundedDrawable) {
            applyRoundedDrawable((RoundedDrawable) imageDrawable);
        }
        
        if (roundBackground) {
            // A background not yet wrapped goes through setBackgroundDrawable, which wraps it now
            // that roundBackground is known. The second check then applies the current settings to
            // whichever RoundedDrawable results.
            if (!(backgroundDrawable instanceof RoundedDrawable)) {
                setBackgroundDrawable(backgroundDrawable);
            }
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyRoundedDrawable((RoundedDrawable) backgroundDrawable);
            }
        }
        
        // Recycled only after the last read; the TypedArray must not be used after this.
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == null) {
            throw new NullPointerException();
        }
        
        // An unchanged type returns without layout or redraw.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type except MATRIX is given to ImageView as FIT_XY, and the real type is
            // handed to the wrapped drawables below; MATRIX goes through unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }
            
            if (imageDrawable instanceof RoundedDrawable) {
                if (((RoundedDrawable)imageDrawable).getScaleType() != scaleType) {
                    ((RoundedDrawable)imageDrawable).setScaleType(scaleType);
                }
            }
            
            if (backgroundDrawable instanceof RoundedDrawable) {
                if (((RoundedDrawable)backgroundDrawable).getScaleType() != scaleType) {
                    ((RoundedDrawable)backgroundDrawable).setScaleType(scaleType);
                }            
            }

            setWillNotCacheDrawing(true);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Null clears the image; any other drawable is wrapped with all current settings and then
        // has the five tracked ones applied again.
        if (drawable != null) {
            imageDrawable = RoundedDrawable.fromDrawable(
                    drawable,
                    cornerRadius, 
                    borderWidth, 
                    borderColors,
                    oval,
                    borderOverlay,
                    cornerTopLeft,
                    cornerTopRight,
                    cornerBottomRight,
                    cornerBottomLeft,
                    mutateBackground,
                    tileBackground,
                    innerBorder);
            applyRoundedDrawable((RoundedDrawable) imageDrawable);
        } else {
            imageDrawable = null;
        }
        // ImageView receives the wrapped drawable rather than the one passed in.
        super.setImageDrawable(imageDrawable);
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A bitmap is wrapped by the RoundedDrawable constructor directly, with the same
            // settings as in setImageDrawable.
            imageDrawable = new RoundedDrawable(
                    bitmap,
                    cornerRadius, 
                    borderWidth, 
                    borderColors,
                    oval,
                    borderOverlay,
                    cornerTopLeft,
                    cornerTopRight,
                    cornerBottomRight,
                    cornerBottomLeft,
                    mutateBackground,
                    tileBackground,
                    innerBorder);
            applyRoundedDrawable((RoundedDrawable) imageDrawable);
        } else {
            imageDrawable = null;
        }
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // Routed through setBackgroundDrawable so both setters follow the same wrapping rule.
        setBackgroundDrawable(background);
    }

    /**
     * Covers only scale type, radius, border width, border colors and oval.
     */
    private void applyRoundedDrawable(RoundedDrawable drawable) {
        drawable.setScaleType(scaleType);
        drawable.setCornerRadius(cornerRadius);
        drawable.setBorderWidth(borderWidth);
        drawable.setBorderColors(borderColors);
        drawable.setOval(oval);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // Wraps only when roundBackground is on and a background is given; otherwise the drawable,
        // or null, is stored and shown as is.
        if (roundBackground && background != null) {
            backgroundDrawable = RoundedDrawable.fromDrawable(
                    background,
                    cornerRadius, 
                    borderWidth, 
                    borderColors,
                    oval,
                    borderOverlay,
                    cornerTopLeft,
                    cornerTopRight,
                    cornerBottomRight,
                    cornerBottomLeft,
                    mutateBackground,
                    tileBackground,
                    innerBorder);
            applyRoundedDrawable((RoundedDrawable) backgroundDrawable);
        } else {
            backgroundDrawable = background;
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    public void setBackgroundColor(int color) {
        // 背景颜色被忽略
    }
    
    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Returns early when the radius is unchanged; the background follows only while
     * roundBackground is on.
     */
    public void setCornerRadius(int radius) {
        if (cornerRadius == radius) {
            return;
        }

        cornerRadius = radius;

        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setCornerRadius(cornerRadius);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(cornerRadius);
        }
    }

    public int getBorder() {
        return borderWidth;
    }

    public int getBorderColor() {
        // Gives only the state list's default color, not the colors for other states.
        return borderColors.getDefaultColor();
    }

    public void setBorderColor(int color) {
        setBorderColors(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    public void setBorderColors(ColorStateList colors) {
        // A null argument never equals the current list, so it goes on and the border color
        // becomes black.
        if (borderColors.equals(colors)) {
            return;
        }
        
        this.borderColors = (colors != null) ? 
                colors : ColorStateList.valueOf(Color.BLACK);
        
        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderColors(colors);
        }
        
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setBorderColors(colors);
            
        }
        
        // A border of width 0 draws nothing, so a new color then needs no redraw.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    public void setBorderWidth(int width) {
        if (borderWidth == width) {
            return;
        }
        
        // Redraws after any real change; the background follows only while roundBackground is on.
        borderWidth = width;

        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setBorderWidth(width);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setBorderWidth(width);
        }
        
        invalidate();
    }

    public boolean isOval() {
        return oval;
    }
    
    /**
     * Has no equality check, so every call updates the drawables and redraws.
     */
    public void setOval(boolean oval) {
        this.oval = oval;

        if (imageDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) imageDrawable).setOval(oval);
        }
        if (roundBackground && backgroundDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) backgroundDrawable).setOval(oval);
        }
        
        invalidate();
    }
    
    @Override
    public void setImageResource(int resId) {
        // ImageView loads the resource first, and the loaded drawable is passed back through
        // setImageDrawable to be wrapped like any other image.
        super.setImageResource(resId);
        setImageDrawable(getDrawable());
    }
    
    public boolean isRoundBackground() {
        return roundBackground;
    }

    public void setRoundBackground(boolean roundBackground) {
        if (this.roundBackground == roundBackground) {
            return;
        }
        
        // Turning on wraps the stored background or re-applies settings to an existing wrapper.
        // Turning off keeps the wrapper but sets its border width and radius to 0 rather than
        // unwrapping it.
        this.roundBackground = roundBackground;
    
        if (roundBackground) {
            if (backgroundDrawable instanceof RoundedDrawable) {
                applyRoundedDrawable((RoundedDrawable) backgroundDrawable);
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }                
        } else {
            if (backgroundDrawable instanceof RoundedDrawable) {
                ((RoundedDrawable) backgroundDrawable).setBorderWidth(0);
                ((RoundedDrawable) backgroundDrawable).setCornerRadius(0);          
            }
        }
        
        invalidate();
    }
  
}
