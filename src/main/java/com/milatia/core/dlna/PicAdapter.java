/*
 * Supplies 300 by 200 pixel gallery cells for a list of media items, each an image with a centered
 * text overlay that shows a video's length. The constructor reads the default cell background from
 * a styled attribute. It also replaces the Universal Image Loader singleton's configuration with
 * its own, which the displayImage calls in getView then use. getView builds a cell once and keeps
 * its two child views in a holder stored as the view tag. On each call it starts an asynchronous
 * image load and decides whether the duration overlay is shown.
 */
package com.milatia.core.dlna;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;

import org.jupnp.model.ModelUtil;

public class PicAdapter extends BaseAdapter {

    private Context mContext;

    private int defaultItemBackground;

    private ArrayList<VSMediaItem> mediaItemList;

    /**
     * Holds the holder of the cell being bound. It is static, so all instances share it, and each
     * getView call reassigns it before use.
     */
    private static ViewHolder holder;

    ImageLoaderConfiguration config;

    public PicAdapter(Context context, int[] id, int position,
            ArrayList<VSMediaItem> mediaItemList) {
        mContext = context;
        this.mediaItemList = mediaItemList;
        // id is an attribute array and position an index into it. getResourceId returns 0 when
        // that attribute has no value, which leaves the cell without a background resource.
        TypedArray typedArray = mContext.obtainStyledAttributes(id);
        defaultItemBackground = typedArray.getResourceId(position, 0);
        // The TypedArray must be recycled once its value has been read.
        typedArray.recycle();

        // Images are cached in memory only. A recycled view keeps its old image until the new one
        // arrives.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisc(false).build();

        // The memory cache limit of 300 by 200 matches the cell size used in getView. Three worker
        // threads take load tasks in arrival order, and the cache may use 20 percent of the app's
        // memory.
        config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCacheExtraOptions(300, 200).threadPoolSize(3)
                .threadPriority(4)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(20)
                .defaultDisplayImageOptions(defaultOptions).writeDebugLogs()
                .build();

        // Destroy the old instance, and init the new one
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();

        }
        // Because destroy ran first, this configuration replaces any earlier one for every user of
        // the singleton.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        return mediaItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too.
     */
    public void addPic(VSMediaItem item) {
        mediaItemList.add(item);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        VSMediaItem currentItem = mediaItemList.get(position);

        // A new cell is built only when no recycled view is offered. Otherwise the holder in the
        // tag supplies the existing children.
        if (convertView == null) {
            holder = new ViewHolder();
            RelativeLayout layout = new RelativeLayout(mContext);
            convertView = layout;
            layout.setLayoutParams(new Gallery.LayoutParams(300, 200));

            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new Gallery.LayoutParams(300, 200));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundResource(defaultItemBackground);
            holder.imageView = imageView;
            TextView timeText = new TextView(mContext);
            timeText.setLayoutParams(new Gallery.LayoutParams(300, 200));
            timeText.setBackgroundColor(Color.argb(0, 0, 0, 0));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.timeTextView = timeText;

            layout.addView(imageView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Centers the duration text over the image.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            // This later call replaces the transparent background set above, so the text sits on a
            // translucent dark box.
            timeText.setBackgroundColor(Color.argb(100, 0, 0, 0));

            layout.addView(timeText, layoutParams);
            // Storing the holder lets a recycled cell reach its children without rebuilding them.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Video items load from the local path as given, while other items get a file URI prefix.
        // The duration is parsed as milliseconds and shown in whole seconds. For example, "125000"
        // becomes 125 and is formatted by toTimeString, while "800" gives 0 and hides the overlay,
        // just as a null duration does.
        if (currentItem.getMediatype().equalsIgnoreCase("video")) {
            ImageLoader.getInstance().displayImage(
                    currentItem.getLocalPath(), holder.imageView);
            if (currentItem.getDuration() == null
                    || (Integer.parseInt(currentItem.getDuration()) / 1000) == 0)
                holder.timeTextView.setVisibility(View.INVISIBLE);
            else {
                holder.timeTextView.setVisibility(View.VISIBLE);
                holder.timeTextView.setText(ModelUtil
                        .toTimeString((Integer.parseInt(currentItem
                                .getDuration()) / 1000)));
            }
        } else {
            // Hiding the overlay here also clears one left visible on a recycled cell.
            holder.timeTextView.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(
                    "file:///" + currentItem.getLocalPath(), holder.imageView);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView timeTextView;
        ImageView imageView;
    }

}
