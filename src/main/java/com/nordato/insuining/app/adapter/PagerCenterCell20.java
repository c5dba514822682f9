/*
 * Binds one news item to a fixed-width card inside a RecyclerView: onBindViewHolder narrows the
 * row, loads the item's first image into the card, sets its title and sends taps through
 * ClickNaviUtil with the same item. getLayoutRes supplies the layout, which subclasses replace,
 * and getItemId derives each cell's id from the item.
 */
package com.nordato.insuining.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleViewHolder;
import com.nordato.insuining.R;
import com.nordato.insuining.app.utils.ClickNaviUtil;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.util.AppUtil;

public class PagerCenterCell20 extends SimpleCell<TRSNewsItem, PagerCenterCell20.ViewHolder> {

    public PagerCenterCell20(TRSNewsItem item) {
        super(item);
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, View cellView) {
        return new ViewHolder(cellView);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Context context, Object payload) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The context must be an Activity to read the screen width; for example, a 1080 px wide
        // screen gives 1080/2 - 100 = 440 px per card.
        int width = AppUtil.getWidth((Activity)context)/2 - 100;
        params.width = width;

        // A null or empty image list skips loading, so only the title is set.
        if(getItem().getImages() != null && getItem().getImages().size() > 0){
            TRSImg imgEntity =  new TRSImg.Builder()
                    .url(getItem().getImages().get(0))
                    .imgView(holder.iv_image)
                    .placeHolder(R.mipmap.bg_default_4_3)
                    .strategy(0).build();
            TRSImageLoaderUtil.getInstance().loadImage(context, imgEntity);
        }

        holder.tv_title.setText(getItem().getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickNaviUtil.click(context, getItem());
            }
        });
    }

    @Override
    protected long getItemId() {
        // Items with equal hash codes share an id.
        return getItem().hashCode();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.home_list_item_type_20_page_center_cell;
    }

    /**
     * Holds the image and title views, which are looked up once for each inflated card.
     */
    static class ViewHolder extends SimpleViewHolder {
        ImageView iv_image;
        TextView tv_title;

        ViewHolder(View itemView) {
            super(itemView);

            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

}
