package com.renleren.common.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renleren.common.utils.UIL;

import java.util.List;

/**
 * A ViewPager that shows one image per page, loaded from a list of URLs. Each page can stand for
 * an object, passed to a listener when the page's image is clicked.
 */
public class Gallery extends ViewPager {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    private boolean scaleUp;

    public Gallery(Context context) {
        super(context);
    }

    /**
     * Images fill their page, cropped as needed, instead of fitting inside it. Applies to pages
     * made afterwards.
     */
    public void scaleUp() {
        scaleUp = true;
    }

    /**
     * One page per URL; page i stands for objects.get(i). A null listener makes the pages not
     * clickable.
     */
    public <T> void setupWithUrlsForObjects(List<String> urls, List<T> objects, @Nullable OnItemClickListener<T> listener) {
        setAdapter(new UrlPagerAdapter<>(urls, objects, listener));
    }

    /** Number of pages. */
    public int getCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private class UrlPagerAdapter<T> extends PagerAdapter {
        private final List<String> urls;
        private final List<T> objects;
        @Nullable private final OnItemClickListener<T> listener;

        UrlPagerAdapter(List<String> urls, List<T> objects, @Nullable OnItemClickListener<T> listener) {
            this.urls = urls;
            this.objects = objects;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(scaleUp ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            UIL.displayImage(urls.get(position), imageView);
            if (listener != null) imageView.setOnClickListener(v -> listener.onItemClick(objects.get(position)));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
