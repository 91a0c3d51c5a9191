package com.weldevia.sgrainnowcast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter that shows the PSI history entries, one row per reading with the time and the value of each region.
 */
public final class HistoryAdapter extends ArrayAdapter<PsiReading> {
    
    /**
     * The app context
     */
    private Context context;

    /**
     * Constructor assigning app context and passing other parameters to parent
     * 
     * @param context app context
     * @param textViewResourceId not used, the row layout is always history_listitemview
     * @param objects historical data 
     */
    public HistoryAdapter(Context context, int textViewResourceId, List<PsiReading> objects) {
        // The row layout is fixed here, so the textViewResourceId argument never changes which
        // layout is used.
        super(context, R.layout.history_listitemview, objects);
        this.context = context;
    }

/**
 * Builds the row view for a single entry, reusing the recycled view and its cached holder when one is available
 */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the row's text views, so findViewById runs once per inflated row
        // rather than on every scroll.
        HistoryViewHolder holder = null;
        PsiReading data = getItem(position);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means the list has no recycled row to offer; otherwise the view was
        // built by this method earlier and already carries a holder tag.
        if (convertView == null) {
            // If there is no view, inflate a new one to allow recycle done by Android OS
            convertView = inflater.inflate(R.layout.history_listitemview, null);
            
            // Obtain view elements after the list item view is inflated            
            holder = new HistoryViewHolder();
            holder.timeView = (TextView)convertView.findViewById(R.id.history_time);
            holder.northView = (TextView)convertView.findViewById(R.id.history_north);
            holder.southView = (TextView)convertView.findViewById(R.id.history_south);
            holder.eastView = (TextView)convertView.findViewById(R.id.history_east);
            holder.westView = (TextView)convertView.findViewById(R.id.history_west);
            holder.centralView = (TextView)convertView.findViewById(R.id.history_central);
            // The else branch reads this tag back, so every row this adapter inflates must get it.
            convertView.setTag(holder);
        } else {
            // If there is an existing view, obtain the view caching instance
            holder = (HistoryViewHolder)convertView.getTag();
        }
        
        // Assign values and color to each UI element
        holder.timeView.setText(data.getTime());
        // Text and colour are reset on every call, so a recycled row never keeps values from a
        // previous reading. The colour getters return resource ids, which getColor resolves.
        holder.northView.setText(data.getNorth());
        holder.northView.setTextColor(context.getResources().getColor(data.getNorthColor()));
        holder.southView.setText(data.getSouth());
        holder.southView.setTextColor(context.getResources().getColor(data.getSouthColor()));
        holder.eastView.setText(data.getEast());
        holder.eastView.setTextColor(context.getResources().getColor(data.getEastColor()));
        holder.westView.setText(data.getWest());
        holder.westView.setTextColor(context.getResources().getColor(data.getWestColor()));
        holder.centralView.setText(data.getCentral());
        holder.centralView.setTextColor(context.getResources().getColor(data.getCentralColor()));
        
        return convertView;
    }
    
}
