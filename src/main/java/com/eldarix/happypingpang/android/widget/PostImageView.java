/*
 * Shows up to three thumbnails for a post and, on a tap, opens a full-screen popup that pages
 * through every image. Callers use setUrls, which shows or hides the whole view, passes thumbnails
 * (or the full URLs) to displayImages, and wires each visible slot to a new PhotoPopupWindow that
 * starts at that slot's URL. The popup builds an ImageAdapter with one page per URL and keeps the
 * shown page in currentUrl, so the save button stores that image in the media store. All loading
 * goes through the shared ImageLoader instance.
 */
package com.eldarix.happypingpang.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.Screen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子图片，最多显示三张缩略图，点击后弹出大图浏览
 */
public class PostImageView extends LinearLayout {

    /**
     * Row holding the total-count text, made visible only when there are more than three
     * thumbnails.
     */
    private LinearLayout countLinear; //文字显示
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private TextView count; //文字与条数
    private Context context; 

    private Screen screen;
    private ImageLoader cacheManager;
    /**
     * Used for both thumbnails and popup pages; loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    
    public PostImageView(Context context) {
        super(context);
        init(context);
    }

    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here; the context is kept for the popups and the toast, and the three
     * slots and count views come from the inflated layout.
     */
    private void init(Context context) {
        this.context = context;
        this.screen = new Screen(context);
        this.cacheManager = ImageLoader.getInstance();
        inflate(context, R.layout.widget_post_image, this);
        
        img1 = (ImageView) findViewById(R.id.widget_post_img1);
        img2 = (ImageView) findViewById(R.id.widget_post_img2);
        img3 = (ImageView) findViewById(R.id.widget_post_img3);
        countLinear = (LinearLayout) findViewById(R.id.widget_post_image_count_linear);
        count = (TextView) findViewById(R.id.widget_post_image_count);
    }
    
    /**
     * Resets all three slots to the placeholder colour first, so slots the new list leaves
     * unfilled never keep images from an earlier call; a null list leaves only the placeholders.
     */
    private void displayImages(List<String> thumbs) {
        img1.setImageResource(R.color.post_image_color);
        img2.setImageResource(R.color.post_image_color);
        img3.setImageResource(R.color.post_image_color);
        if (thumbs != null) {
            // Loads the first three entries and writes the count text from this list's size; e.g.
            // 5 thumbs fill every slot with the count built from 5, 2 thumbs fill img1 and img2
            // and hide the count row, and an empty list hides the whole view.
            if (thumbs.size() > 3) {
                cacheManager.displayImage(thumbs.get(0), img1, options);
                cacheManager.displayImage(thumbs.get(1), img2, options);
                cacheManager.displayImage(thumbs.get(2), img3, options);
                countLinear.setVisibility(View.VISIBLE);
                count.setText("共" + thumbs.size() + "张");
            } else if (thumbs.size() == 3) {
                cacheManager.displayImage(thumbs.get(0), img1, options);
                cacheManager.displayImage(thumbs.get(1), img2, options);
                cacheManager.displayImage(thumbs.get(2), img3, options);
                countLinear.setVisibility(View.GONE);
            } else if (thumbs.size() == 2) {
                cacheManager.displayImage(thumbs.get(0), img1, options);
                cacheManager.displayImage(thumbs.get(1), img2, options);
                countLinear.setVisibility(View.GONE);
            } else if (thumbs.size() == 1) {
                cacheManager.displayImage(thumbs.get(0), img1, options);
                countLinear.setVisibility(View.GONE);
            } else {
                this.setVisibility(GONE);
            }
        }
    }
    
    /**
     * Slot visibility and click targets follow urls, not thumbs, and thumbs are used only for the
     * small images. If thumbs is null or empty, urls serve as thumbnails too.
     */
    public void setUrls(final List<String> urls, List<String> thumbs) {
        // Shown again first, because an earlier call with a null or empty list may have set the
        // view GONE, which matters when one instance is given several lists in turn.
        this.setVisibility(View.VISIBLE);
        if (urls != null) {
            // Example: 4 urls with an empty thumbs list draws the first three urls as thumbnails
            // and shows the count row built from 4.
            displayImages((thumbs == null || thumbs.isEmpty()) ? urls : thumbs);
            // There are only three slots, so with more than three URLs the later images are
            // reached only by paging inside the popup.
            if (urls.size() > 3) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a fresh popup over the whole list, starting at this
                        // slot's URL, and places it at x 0 and y equal to the status-bar height so
                        // it sits just below the bar.
                        new PhotoPopupWindow(context, urls, urls.get(0)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
                    }
                });
                img2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(1)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));

                    }
                });
                img3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(2)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
                    }
                });
            } else if (urls.size() == 3) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                img1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(0)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
                    }
                });
                img2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(1)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));

                    }
                });
                img3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(2)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
                    }
                });
            } else if (urls.size() == 2) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the unused slot's space in the layout, unlike GONE.
                img3.setVisibility(View.INVISIBLE);
                img1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(0)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
                    }
                });
                img2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(1)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));

                    }
                });
                // Drops the listener that an earlier, longer list may have left on this slot,
                // together with its reference to that list.
                img3.setOnClickListener(null);
            } else if (urls.size() == 1) {
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.INVISIBLE);
                img3.setVisibility(View.INVISIBLE);
                img1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PhotoPopupWindow(context, urls, urls.get(0)).showAtLocation(PostImageView.this, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(PostImageView.this));
                    }
                });
                img2.setOnClickListener(null);
                img3.setOnClickListener(null);
            } else {
                // An empty list hides the view entirely, as displayImages has already done.
                this.setVisibility(View.GONE);
            }
        } else {
            this.setVisibility(View.GONE);
        }
    }
    
    
    
    /**
     * Full-screen viewer for one post's images, built anew for each tap; it reads screen,
     * cacheManager and options from the enclosing view.
     */
    private class PhotoPopupWindow extends PopupWindow {
        
        private Context context;
        private List<String> urls;
        private String currentUrl;
        
        private TextView backBtn; // 返回
        private TextView saveBtn; // 保存
        private TextView count; // 数量
        private ViewPager viewPager;
        
        public PhotoPopupWindow(Context context, List<String> urls, String currentUrl) {
            this.context = context;
            // Returns early on a null list or start URL, before any content view, size or child
            // view is set.
            if (urls == null || currentUrl == null)
                return;
            // Being focusable while the background is set lets the popup take key input, so the
            // back key dismisses it.
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xFF000000);
            this.setBackgroundDrawable(dw);
            
            View popupView = LayoutInflater.from(context).inflate(R.layout.widget_post_popup_views, null);
            super.setContentView(popupView);
            this.urls = urls;
            this.currentUrl = currentUrl;
            this.setWidth(LayoutParams.MATCH_PARENT);
            // The height is the screen height minus the status bar, which matches the y offset
            // setUrls passes, so the popup covers the rest of the screen.
            this.setHeight(screen.getHeight()-screen.getStatusBarHeight(PostImageView.this));
            
            // initViews must run before bindListeners, which attaches listeners to the views
            // initViews finds.
            initViews(popupView);
            bindListeners();
        }
        
        private void initViews(View v) {
            backBtn = (TextView) v.findViewById(R.id.widget_post_popup_back);
            saveBtn = (TextView) v.findViewById(R.id.widget_post_save_img);
            count = (TextView) v.findViewById(R.id.widget_post_popup_count);
            viewPager = (ViewPager) v.findViewById(R.id.widget_post_popup_viewPager);
            
            // viewPager must already be found here, because ImageAdapter inflates its pages
            // against it.
            viewPager.setAdapter(new ImageAdapter(context, urls));
            // indexOf returns the first match, so with duplicate URLs a tap on a later copy opens
            // on the earlier one; e.g. [a, b, a] tapped on the third slot starts on page 1 of 3.
            // If nothing matches, index is -1, the pager stays on page 0 and the counter reads
            // 0/size.
            int index = urls.indexOf(currentUrl);
            if (index >= 0) {
                viewPager.setCurrentItem(index, true);
            }
            // The counter is one-based: index 1 of 3 URLs reads 2/3.
            count.setText(new StringBuilder().append(index+1).append("/").append(urls.size()).toString());
        }
        
        private void bindListeners() {
            backBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PhotoPopupWindow.this.dismiss();
                }
            });
            
            saveBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // currentUrl starts as the tapped URL and follows onPageSelected, so this
                    // saves the page that is on screen.
                    cacheManager.loadImage(currentUrl, new ImageLoadingListener() {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                        
                        // A failed or cancelled load saves nothing and shows no message.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // Inserts the bitmap into the system image store with the current time
                            // in milliseconds as its title, then confirms with a long toast.
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, System.currentTimeMillis() + "", "happySport");
                            Toast.makeText(context, "图片已保存到本地相册中！", Toast.LENGTH_LONG).show();
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
            });
            
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {
                    count.setText(new StringBuilder().append(position+1).append("/").append(urls.size()).toString());
                    // Keeps currentUrl on the visible page for the save button; e.g. moving to
                    // position 2 of 5 shows 3/5.
                    currentUrl = urls.get(position);
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                    
                }
            });
        }
        
        /**
         * Builds every page up front, one per URL, so all images start loading as soon as the
         * popup opens; the pager only attaches and detaches these prebuilt views.
         */
        private class ImageAdapter extends PagerAdapter {

            private LayoutInflater inflater;
            private List<View> list = new ArrayList<View>();
            
            public ImageAdapter(Context context, List<String> urls) {
                // inflater must be set before constructViewList runs, because that method inflates
                // each page with it; the result replaces the list from the field initializer.
                inflater = LayoutInflater.from(context);
                list = constructViewList(context, urls);
            }

            private List<View> constructViewList(Context context, List<String> urls) {
                List<View> views = new ArrayList<View>();
                for (int i = 0; i < urls.size(); i++) {
                    // Inflated with viewPager as the parent for layout params but not attached;
                    // instantiateItem attaches it later.
                    View v = inflater.inflate(R.layout.widget_post_image_popup_viewpager_item, viewPager,false);
                    final ImageView imageView = (ImageView) v.findViewById(R.id.widget_post_image_popup_viewpager_item_img);
                    final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.widget_post_image_popup_viewpager_item_progressBar);
                    // The spinner shows while loading; on failure or cancel the default image
                    // replaces it, and on success only the spinner is hidden because displayImage
                    // has already set the bitmap.
                    cacheManager.displayImage(urls.get(i), imageView, options, new ImageLoadingListener() {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageResource(R.drawable.post_img_default);
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            progressBar.setVisibility(View.GONE);
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageResource(R.drawable.post_img_default);
                        }
                    });
                    views.add(v);
                }
                return views;
            }
            
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the view itself, since instantiateItem returns that same
                // view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position's view is built once and reused across every attach and detach.
                container.addView(list.get(position));
                return list.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detached; the view stays in list with its loaded image for when the pager
                // comes back to that position.
                container.removeView(list.get(position));
            }
        }
    }
}
