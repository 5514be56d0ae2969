/*
 * Shows a horizontal row of rounded-square thumbnails from a list of image URLs, ending with a
 * yellow tile that has a dots icon drawn on it. setImages copies the URLs and rebuilds the
 * children at once. onDraw rebuilds them whenever the real width differs from the width last used,
 * so the number of thumbnails follows layout. Thumbnails load asynchronously through the shared
 * Universal Image Loader instance.
 */
package com.eldarix.happypingpang.android.libcom.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldarix.happypingpang.android.libcom.R;
import com.eldarix.happypingpang.android.libcom.utils.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @description 显示一个线性图片列表，由自定义的圆角图片组成
 */
public class LinearRectImageView extends LinearLayout {

    /*
     * 默认图片宽高
     */
    private final int DEFAUTL_IMAGE_SIZE = 120;
    /*
     * 默认图片间距
     */
    private final int DEFAUTL_DIVIDER_WIDTH = 16;

    /**
     * Pixel sizes; XML attributes replace them when inflated from a layout, otherwise the defaults
     * stay.
     */
    private int mImageSize = DEFAUTL_IMAGE_SIZE;
    private int mDividerWidth = DEFAUTL_DIVIDER_WIDTH;

    private Context mContext;

    /**
     * Copy of the caller's URLs, replaced on each setImages call.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>() {
    };
    /**
     * Seeded with room for one image and two dividers, which yields a single slot, so before the
     * first real draw only the trailing tile appears.
     */
    private int mWidth = 0;

    public LinearRectImageView(Context context) {
        super(context);
        this.mContext = context;
        setWillNotDraw(false);
    }

    public LinearRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearRectImageView);
        mDividerWidth = a.getDimensionPixelSize(R.styleable.LinearRectImageView_divider_width, DEFAUTL_DIVIDER_WIDTH);
        mImageSize = a.getDimensionPixelSize(R.styleable.LinearRectImageView_image_size, DEFAUTL_IMAGE_SIZE);
        a.recycle();

        mWidth = mImageSize + mDividerWidth * 2;
    }

    @TargetApi(11)
    public LinearRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearRectImageView, defStyle, 0);
        mDividerWidth = a.getDimensionPixelSize(R.styleable.LinearRectImageView_divider_width, DEFAUTL_DIVIDER_WIDTH);
        mImageSize = a.getDimensionPixelSize(R.styleable.LinearRectImageView_image_size, DEFAUTL_IMAGE_SIZE);
        a.recycle();

        mWidth = mImageSize + mDividerWidth * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A changed width triggers one rebuild; the next draw sees equal widths and does nothing.
        if (mWidth != getWidth()) {
            mWidth = getWidth();
            initView();
            invalidate();
        }

    }

    private void initView() {
        setOrientation(HORIZONTAL);
        removeAllViews();
        // Slots are the width less one divider, divided by image plus divider. Example: 720 wide,
        // divider 16, size 120 gives 704/136 = 5.
        int showCount = (mWidth - mDividerWidth) / (mDividerWidth + mImageSize);
        int length = imageUrls.size();
        // One slot is kept for the trailing tile, so 5 slots show at most 4 URLs; with 1 slot or
        // fewer only the tile appears.
        for (int i = 0; i < showCount - 1 && i < length; i++) {
            RoundedImageView view = new RoundedImageView(mContext);
            // Fixed 12 px corners give rounded squares rather than circles.
            view.setCornerRadius(12);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(mImageSize, mImageSize);
            params.setMargins(mDividerWidth, mDividerWidth, 0, mDividerWidth);
            addView(view, params);
            ImageLoader.getInstance().displayImage(imageUrls.get(i), view, ImageLoaderUtil.options);
        }

        // 末尾的“更多”图标：黄色底上居中绘制三点图
        final RoundedImageView view = new RoundedImageView(mContext);
        view.setCornerRadius(12);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(mImageSize, mImageSize);
        params.setMargins(mDividerWidth, mDividerWidth, 0, mDividerWidth);
        // The later CENTER_INSIDE replaces CENTER_CROP, so the composed tile is shown whole.
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ColorDrawable back = new ColorDrawable(getResources().getColor(R.color.libcom_yellow_f7a92d_color));
        Config bitmapConfig = back.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                : Config.RGB_565;
        Bitmap backBitmap = Bitmap.createBitmap(mImageSize, mImageSize, bitmapConfig);
        Canvas backCanvas = new Canvas(backBitmap);
        back.setBounds(0, 0, mImageSize, mImageSize);
        back.draw(backCanvas);

        Drawable sandian = getResources().getDrawable(R.drawable.libcom_icon_sandian);
        // The icon is used at its intrinsic size; if it is larger than the tile the centring
        // offsets below turn negative and its edges fall outside the result.
        int dotsWidth = sandian.getIntrinsicWidth();
        int dotsHeight = sandian.getIntrinsicHeight();

        Bitmap dotsBitmap = Bitmap.createBitmap(dotsWidth, dotsHeight,
                sandian.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                        : Config.RGB_565);
        Canvas dotsCanvas = new Canvas(dotsBitmap);
        sandian.setBounds(0, 0, dotsWidth, dotsHeight);
        sandian.draw(dotsCanvas);

        Bitmap result = Bitmap.createBitmap(mImageSize, mImageSize, dotsBitmap.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        // Background is drawn first and the dots over it, centred: a 40x10 icon on a 120 tile goes
        // to (40, 55).
        canvas.drawBitmap(backBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(dotsBitmap, (mImageSize - dotsWidth) / 2, (mImageSize - dotsHeight) / 2,
                paint);
        // The temporary bitmaps are freed after their pixels are copied into result.
        dotsBitmap.recycle();
        backBitmap.recycle();
        view.setImageBitmap(result);

        addView(view, params);
    }

    /**
     * A null list clears the row; the rebuild uses the current mWidth.
     */
    public void setImages(ArrayList<String> list) {
        imageUrls.clear();
        if (list != null) {
            imageUrls.addAll(list);
        }
        initView();
        invalidate();
    }
}
