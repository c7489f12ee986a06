/*
 * Array adapter that shows DashBoardItem rows, each with a title and two drawable resources. Rows
 * reuse recycled views through a ViewHolder kept in the view's tag.
 */
package com.cysavex.edukaan;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cysavex.edukaan.Model.DashBoardItem;

import java.util.ArrayList;

public class DashboardAdapter extends ArrayAdapter {

    ArrayList<DashBoardItem> list;
    Context context;
    int resource;
    ImageLoader imageLoader;
    Typeface typeface;


    /**
     * getView reads list, context and resource, and only the three-argument constructor sets them.
     */
    public DashboardAdapter(Context context, int resource) {
        super(context, resource);
    }

    public DashboardAdapter(Context context, int resource,
                            ArrayList list) {
        super(context, resource, list);
        this.list = list;
        this.context = context;
        this.resource = resource;
        // Loads the light font from assets once per adapter rather than once per row.
        typeface=Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rView = convertView;

        if (rView == null) {
            LayoutInflater inflater = (LayoutInflater)context

                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rView = inflater.inflate(resource, null);
            DashboardAdapter.ViewHolder viewholder = new DashboardAdapter.ViewHolder();
            viewholder.ivMain = (ImageView) rView
                    .findViewById(R.id.ivMain);
            viewholder.ivBottom = (ImageView) rView
                    .findViewById(R.id.ivBottom);
            viewholder.tvTitle = (TextView) rView.findViewById(R.id.tvTitle);

            rView.setTag(viewholder);

        }
        final DashboardAdapter.ViewHolder holder = (DashboardAdapter.ViewHolder) rView.getTag();

        DashBoardItem item=list.get(position);
        holder.tvTitle.setText(item.getItemTitle());


        // The item supplies resource ids, so the images are set straight from drawables with no
        // network loading.
        holder.ivBottom.setImageResource(item.getImageBottom());
        holder.ivMain.setImageResource(item.getImageMain());


        return rView;
    }

    class  ViewHolder{
        public TextView tvTitle;
        public ImageView ivBottom, ivMain;

    }
}
