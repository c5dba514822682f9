/*
 * A horizontal container holding one RecyclerView laid out as a four-column grid, backed by an
 * ImageAddAdapter. Its public methods forward to that adapter, which owns the image list, the
 * duration and the record state.
 */
package com.nordato.insuining.app.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nordato.insuining.app.adapter.ImageAddAdapter;

import java.util.ArrayList;

public class ImageAdd extends LinearLayout{

  private ImageAddAdapter imageAddAdapter;

  public ImageAdd(Context context) {
    super(context);
    init(context);
  }

  public ImageAdd(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ImageAdd(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Every constructor calls this once; removeAllViews leaves the RecyclerView as the only child
   * added here.
   */
  private void init(Context context){
    RecyclerView recyclerView=new RecyclerView(context);
    removeAllViews();
    setOrientation(HORIZONTAL);
    recyclerView.setLayoutManager(new GridLayoutManager(context,4));
    imageAddAdapter=new ImageAddAdapter(context);
    recyclerView.setAdapter(imageAddAdapter);
    addView(recyclerView);
  }

  public void addImages(ArrayList<String> images){
    imageAddAdapter.addImages(images);
  }

  public ArrayList<String> getImages(){
    return imageAddAdapter.getImages();
  }

  public String getDuration(){
    return imageAddAdapter.getDuration();
  }

  /**
   * Returns the adapter's item count, the number of cells in the grid.
   */
  public int getSelectedSize(){
    return imageAddAdapter.getItemCount();
  }

  public boolean hasNoRecord(){
    return imageAddAdapter.hasNoRecord();
  }

  public void updateDuration(String duration){
    imageAddAdapter.setDuration(duration);
  }

}
