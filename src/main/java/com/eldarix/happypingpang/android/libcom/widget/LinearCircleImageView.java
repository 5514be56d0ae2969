/*
 * Shows a horizontal row of round tiles built from a list of image URLs: a grey count badge, then
 * as many circular thumbnails as fit the width, then a grey tile with a dots icon drawn on it.
 * setImages stores the URLs and the badge number and rebuilds the children at once. onDraw
 * rebuilds them again whenever the real width differs from the width last used, so the number of
 * thumbnails follows layout. Thumbnails are fetched asynchronously through the shared Universal
 * Image Loader instance.
 */
package com.eldarix.happypingpang.android.libcom.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.libcom.R;
import com.eldarix.happypingpang.android.libcom.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @description 显示一个线性图片列表，由自定义的圆角图片组成
 */
public class LinearCircleImageView extends LinearLayout {

    /*
     * 默认图片宽高
     */
    private final int DEFAUTL_IMAGE_SIZE = 120;
    /*
     * 默认图片间距
     */
    private final int DEFAUTL_DIVIDER_WIDTH = 16;

    /**
     * Pixel sizes; when inflated from XML they come from the layout attributes, otherwise they
     * stay at the defaults.
     */
    private int mImageSize = DEFAUTL_IMAGE_SIZE;
    private int mDividerWidth = DEFAUTL_DIVIDER_WIDTH;

    private Context mContext;
    /**
     * Number shown in the leading badge; only setImages sets it, so it reads 0 until then.
     */
    private int mCount;

    /**
     * Holds a copy of the caller's URLs; setImages replaces its contents.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>() {};
    /**
     * Width the children were last built for. The seed leaves room for one image and two dividers,
     * which gives one slot, so a setImages call before the first draw shows no thumbnails until
     * onDraw rebuilds with the real width.
     */
    private int mWidth = 0;

    public LinearCircleImageView(Context context) {
        super(context);
        this.mContext = context;
        setWillNotDraw(false);
    }

    public LinearCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearCircleImageView);
        mDividerWidth = a.getDimensionPixelSize(R.styleable.LinearRectImageView_divider_width, DEFAUTL_DIVIDER_WIDTH);
        mImageSize = a.getDimensionPixelSize(R.styleable.LinearRectImageView_image_size, DEFAUTL_IMAGE_SIZE);
        a.recycle();

        mWidth = mImageSize + mDividerWidth * 2;
    }

    @TargetApi(11)
    public LinearCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearCircleImageView, defStyle, 0);
        mDividerWidth = a.getDimensionPixelSize(R.styleable.LinearRectImageView_divider_width, DEFAUTL_DIVIDER_WIDTH);
        mImageSize = a.getDimensionPixelSize(R.styleable.LinearRectImageView_image_size, DEFAUTL_IMAGE_SIZE);
        a.recycle();

        mWidth = mImageSize + mDividerWidth * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds only when the measured width has changed; afterwards mWidth matches, so the
        // next draw stops here instead of looping.
        if (mWidth != getWidth()) {
            mWidth = getWidth();
            initView();
            invalidate();
        }
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        // Each rebuild starts from an empty layout, so repeated calls don't stack children.
        removeAllViews();
        TextView count = new TextView(mContext);
        count.setText("" + mCount);
        count.setGravity(Gravity.CENTER);
        count.setTextColor(Color.WHITE);
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams textParams = new LayoutParams(mImageSize, mImageSize);
        textParams.setMargins(mDividerWidth, mDividerWidth, 0, mDividerWidth);
        count.setBackgroundResource(R.drawable.libcom_circle_gray_929292);
        addView(count, textParams);

        // Each child takes one image plus its left margin, and one more divider is taken off for
        // the right edge. Example: width 720, divider 16, size 120 gives (720-16)/136 = 5 slots.
        int showCount = (mWidth - mDividerWidth) / (mDividerWidth + mImageSize);
        int length = imageUrls.size();

        // Two slots go to the badge and the trailing tile, so 5 slots show at most 3 URLs; further
        // URLs are dropped, and 2 slots or fewer show none.
        for (int i = 0; i < showCount - 2 && i < length; i++) {
            RoundedImageView view = new RoundedImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(mImageSize, mImageSize);
            params.setMargins(mDividerWidth, mDividerWidth, 0, mDividerWidth);
            addView(view, params);
            // Half the side turns the square into a circle.
            view.setCornerRadius(mImageSize / 2);
            ImageLoader.getInstance().displayImage(imageUrls.get(i), view, ImageLoaderUtil.options);
        }

        // 末尾的“更多”图标：灰色底上居中绘制三点图
        final RoundedImageView view = new RoundedImageView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setCornerRadius(mImageSize / 2);
        LayoutParams params = new LayoutParams(mImageSize, mImageSize);
        params.setMargins(mDividerWidth, mDividerWidth, 0, mDividerWidth);
        // This later scale type is the one in effect, so the composed tile is fitted inside rather
        // than cropped.
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ColorDrawable back = new ColorDrawable(getResources().getColor(R.color.libcom_line_color_light_dddcdc_color));
        // An opaque colour fits a 16-bit RGB_565 bitmap; any transparency needs ARGB_8888.
        Config bitmapConfig = back.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                : Config.RGB_565;
        Bitmap backBitmap = Bitmap.createBitmap(mImageSize, mImageSize, bitmapConfig);
        Canvas backCanvas = new Canvas(backBitmap);
        back.setBounds(0, 0, mImageSize, mImageSize);
        back.draw(backCanvas);

        Drawable sandian = getResources().getDrawable(R.drawable.libcom_icon_sandian);
        int dotsWidth = sandian.getIntrinsicWidth();
        int dotsHeight = sandian.getIntrinsicHeight();
        // Caps the icon at two thirds of the tile and scales its height by the same ratio.
        // Example: size 120 caps width at 80, so a 100x20 icon becomes 80x16.
        if (dotsWidth > mImageSize * 2 / 3) {
            dotsWidth = mImageSize * 2 / 3;
            dotsHeight = dotsWidth * dotsHeight / sandian.getIntrinsicWidth();
        }

        Bitmap dotsBitmap = Bitmap.createBitmap(dotsWidth, dotsHeight,
                sandian.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                        : Config.RGB_565);
        Canvas dotsCanvas = new Canvas(dotsBitmap);
        sandian.setBounds(0, 0, dotsWidth, dotsHeight);
        sandian.draw(dotsCanvas);

        Bitmap result = Bitmap.createBitmap(mImageSize, mImageSize, dotsBitmap.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        // Background first, then the dots centred over it; the 80x16 icon on a 120 tile lands at
        // (20, 52).
        canvas.drawBitmap(backBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(dotsBitmap, (mImageSize - dotsWidth) / 2, (mImageSize - dotsHeight) / 2,
                paint);
        // The two temporary bitmaps are freed once drawn into result, the only bitmap given to the
        // view.
        dotsBitmap.recycle();
        backBitmap.recycle();
        view.setImageBitmap(result);

        addView(view, params);
    }

    /**
     * Copies the list (null leaves it empty), stores the badge number and rebuilds straight away
     * with the current mWidth.
     */
    public void setImages(ArrayList<String> list, int count) {
        imageUrls.clear();
        if (list != null) {
            imageUrls.addAll(list);
        }
        mCount = count;
        initView();
        invalidate();
    }
}
