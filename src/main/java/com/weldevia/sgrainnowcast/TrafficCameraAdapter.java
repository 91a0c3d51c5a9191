package com.weldevia.sgrainnowcast;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.imaging.remote.RemoteImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter for traffic camera images; every item is display-only.
 */
public final class TrafficCameraAdapter extends ArrayAdapter
{
    private Context context;

    // data source of the list adapter
    private ArrayList cameras = new ArrayList();

    // public constructor
    public TrafficCameraAdapter(Context context, int resource, ArrayList objects)
    {
        // the given resource id is not used; the grid item layout is always passed
        super(context, R.layout.traffic_griditemview, objects);
        this.context = context;
        cameras = objects;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // first check to see if the view is null. if so, we have to inflate it.
        if(convertView == null) {
            // The adapter's context must be an Activity, or this cast throws ClassCastException.
            final Activity activity = (Activity) this.context;
            final LayoutInflater inflater = activity.getLayoutInflater();
            // itemLayoutId is a field initializer, which runs before the constructor body, so it
            // is already set here.
            convertView = inflater.inflate(itemLayoutId, parent, false);
        }

        // retrieve the record to work with from the record list
        CameraInfo dataItem = (CameraInfo) cameras.get(position);

        // fill the text label
        final TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
        itemText.setText(dataItem.getArea() + " [" + dataItem.getUpdateTime() + "]");

        final AspectRatioImageView trafficImage = (AspectRatioImageView)convertView.findViewById(R.id.traffic_image);

        // With an empty link only the placeholder is shown and no load is started.
        if (dataItem.getImageLink().length() == 0)
        {
            trafficImage.setImageResource(R.drawable.traffic_cam_loading);
        }
        else
        {
            // Any animation set on a recycled view is cleared before the new image loads.
            trafficImage.setAnimation(null);

            RemoteImageLoader.loadImage(trafficImage,
                dataItem.getImageLink(),
                R.drawable.traffic_cam_loading,
                AppConstants.IMAGE_RETRY_COUNT,
                new ImageLoadCallback(this),
                null);
        }

        // return the view to be used as item view
        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        // No grid item can be clicked or selected.
        return false;
    }

    // layout used for each grid item
    private int itemLayoutId = R.layout.traffic_griditemview;
}
