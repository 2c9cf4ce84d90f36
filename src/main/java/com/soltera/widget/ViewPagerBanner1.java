/*
 * Shows banner pictures in a ViewPager that turns itself. init() stores the picture, link, title
 * and id lists, and addPic() installs an adapter built from them and starts a self-reposting
 * runnable. The runnable advances one page per interval and is stopped when the view is detached
 * and restarted when it is attached. setSliderTransformDuration() swaps the pager's internal
 * scroller by reflection so page turns take a fixed time.
 */
package com.soltera.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.soltera.activity.TaShuoWebViewActivity;
import com.soltera.utils.PictureUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The article banner: one picture per page, turning to the next page every few seconds and
 * endlessly (page positions run past the picture count; page p shows picture p % count). A tap
 * opens the banner's article page.
 */
public class ViewPagerBanner1 extends ViewPager {
    /**
     * Four seconds between page turns.
     */
    private static final int INTERVAL = 4000;
    private Context context;
    private List<String> pics, links, heads, ids;
    /**
     * The runnable posts itself again, so once started it keeps turning pages until its callbacks
     * are removed.
     */
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1);
            postDelayed(this, INTERVAL);
        }
    };

    public ViewPagerBanner1(Context context) {
        super(context);
    }

    public ViewPagerBanner1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets how long, in ms, a page turn takes. */
    public void setSliderTransformDuration(final int duration) {
        try {
            // mScroller is ViewPager's private scroller. If the field cannot be read or set, the
            // exception is printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    // The duration ViewPager computes is ignored in favour of the one given.
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The four lists are parallel: index i is one banner (picture URL, link, title, article id). */
    public void init(Context context, ViewPagerBanner1 banner, List<String> pics, List<String> links,
                     List<String> heads, List<String> ids) {
        // Must be called before addPic(). This context builds the pictures and launches the
        // article screen.
        this.context = context;
        this.pics = pics;
        this.links = links;
        this.heads = heads;
        this.ids = ids;
    }

    /** Shows the pictures given to init and starts the sliding. */
    public void addPic() {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pictures give 3000 pages; one picture gives a single page with no sliding;
                // an empty list gives no pages, so instantiateItem never divides by zero.
                return pics.size() > 1 ? pics.size() * 1000 : pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // With three pictures, page 3001 shows picture 1.
                final int i = position % pics.size();
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                PictureUtils.setWebPicture2ImageView(pics.get(i), imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TaShuoWebViewActivity.class);
                        // The four lists are read at the same index, so each needs at least as
                        // many entries as pics.
                        intent.putExtra("id", ids.get(i));
                        intent.putExtra("url", links.get(i));
                        intent.putExtra("text", heads.get(i));
                        context.startActivity(intent);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        startSliding();
    }

    private void startSliding() {
        // Removing the pending run first keeps a single chain when addPic() and
        // onAttachedToWindow() both start it.
        removeCallbacks(slide);
        // Pages turn only when there are at least two pictures.
        if (pics != null && pics.size() > 1) {
            postDelayed(slide, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSliding();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so a detached banner no longer posts page turns.
        removeCallbacks(slide);
        super.onDetachedFromWindow();
    }
}
