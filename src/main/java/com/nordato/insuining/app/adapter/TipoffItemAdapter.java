/*
 * Shows the image URLs stored in an AVObject's "images" list as image cells in a RecyclerView, one
 * cell per URL. The constructor reads the list once and also wraps each URL in a TRSImage with an
 * empty title. Each bound cell loads its URL through the shared image loader. Tapping any cell
 * opens the image browser with the whole wrapped list, not just the tapped image.
 */
package com.nordato.insuining.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVObject;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.TRSImageBrowserActivity;
import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.type.TRSImage;
import com.nordato.insuining.library.type.TRSNewsItem;

import java.util.ArrayList;
import java.util.List;

public class TipoffItemAdapter extends RecyclerView.Adapter<TipoffItemAdapter.MyViewHolder> {

	private List<String> mImages = new ArrayList<>();
	private Context mContext;
	private LayoutInflater inflater;
	private List<TRSImage> trsImages = new ArrayList<>();
	/**
	 * The URL list and the TRSImage list are filled in the same order, so position i in both means
	 * the same image; any later change to one needs the same change to the other.
	 */
	public TipoffItemAdapter(Context context, AVObject object) {
		this.mContext = context;

		mImages = object.getList("images");
		for (int i = 0; i < mImages.size(); i++) {
			TRSImage trsImage = new TRSImage();
			trsImage.title = "";
			trsImage.url = mImages.get(i);
			trsImages.add(trsImage);
		}
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getItemCount() {
		// The count comes from the URL list read in the constructor and stays fixed for the
		// adapter's life.
		return mImages.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		ImageView imageView = holder.imageView;
		final String url = mImages.get(position);
		TRSImg trsImg = new TRSImg.Builder().url(url).imgView(imageView)
			.placeHolder(R.mipmap.bg_default_1_1).strategy(0).build();
		TRSImageLoaderUtil.getInstance().loadImage(mContext, trsImg);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TRSNewsItem newsItem = new TRSNewsItem();
				// The cast holds because trsImages is created as an ArrayList and never
				// reassigned.
				newsItem.setImg((ArrayList<TRSImage>) trsImages);
				TRSImageBrowserActivity.startImageBrowserActivity(mContext, newsItem);
			}
		});
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.prj_item_tip_img, parent, false);
		return new MyViewHolder(view);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		public MyViewHolder(View itemView) {
			super(itemView);
			// The prj_item_tip_img layout must contain img_tipoff, or onBindViewHolder gets a null
			// image view.
			imageView = (ImageView) itemView.findViewById(R.id.img_tipoff);
		}
	}
}
