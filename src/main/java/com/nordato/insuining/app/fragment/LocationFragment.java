/*
 * Shows the current location city or district, together with a column of buttons, one for each
 * child channel of a parent channel, and links the two. In onCreate it subscribes on the RxBus to
 * the parent-channel-ready event, which builds the buttons, and to the location event, which
 * updates the location text. onViewCreated also shows the last known location at once. Inside the
 * fixed city, tapping the text clicks the button whose key matches the reported district. A button
 * click records its channel in the selector singleton and posts ChannelClickEvent, and both
 * subscriptions end in onDestroy.
 */
package com.nordato.insuining.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nordato.insuining.R;
import com.nordato.insuining.app.utils.BaiduLocationUtil;
import com.nordato.insuining.app.utils.SNLocationChildChannelSelector;
import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LocationFragment extends Fragment{

	private TextView tv_location;
	/**
	 * Holds both bus subscriptions so that onDestroy can end them together.
	 */
	private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
	/**
	 * Maps a channel title with the "区" suffix appended to its button; initView fills it and the
	 * location text's click handler reads it.
	 */
	private Map<String, View> buttonMap = new HashMap<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribed in onCreate, before any view exists, which is why initView and setTvLocation
		// both return early when their views are still missing.
		Subscription rxSubscription = RxBus.getDefault()
				.toObserverable(SNLocationChildChannelSelector
						.OnLocationParentChannelGetReadyEvent.class)
				.subscribe(event -> initView(event.getParentChannel()));
		mCompositeSubscription.add(rxSubscription);

		Subscription rxLocationEvent = RxBus.getDefault().toObserverable(BaiduLocationUtil.GetLocationEvent.class)
			.subscribe(event -> {
				setTvLocation(event.getLocation());
			});
		mCompositeSubscription.add(rxLocationEvent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_location = (TextView)view.findViewById(R.id.tv_location);
		BDLocation location = BaiduLocationUtil.getInstance().getLastKnownLocation();
		setTvLocation(location);
	}

	/**
	 * 显示定位城市
	 */
	private void setTvLocation(BDLocation bdLocation) {
		// A location event can arrive before onViewCreated has found the text view; it is dropped,
		// and onViewCreated then shows the last known location instead.
		if (tv_location == null) {
			return;
		}
		if (bdLocation == null) {
			tv_location.setText("正在定位...");
		} else {

			// Only inside the fixed city is the text white and clickable; elsewhere the city is
			// shown grey and clicks are turned off.
			if("遂宁市".equals(bdLocation.getCity())) {
				tv_location.setText(bdLocation.getDistrict());
				tv_location.setTextColor(Color.WHITE);
				tv_location.setClickable(true);
				tv_location.setOnClickListener(v->{
					// The lookup uses the district name as it stands, so it finds a button only
					// when the district equals a channel title plus the suffix; otherwise the tap
					// does nothing.
					View view = buttonMap.get(bdLocation.getDistrict());
					if (view != null) {
						view.performClick();
					}
				});
			} else {
				tv_location.setText(bdLocation.getCity());
				tv_location.setClickable(false);
				tv_location.setTextColor(Color.parseColor("#CCCCCC"));
			}

		}
	}

	/**
	 * 将频道作为按钮显示
	 */
	private void initView(TRSChannel parentChannel) {
		if (parentChannel == null || parentChannel.getChannelItems() == null) {
			return;
		}

		// The buttons need the inflated layout_menu, so an event that arrives while there is no
		// view builds nothing.
		if (getView() == null) {
			return;
		}

		LinearLayout frameLayout = (LinearLayout)getView().findViewById(R.id.layout_menu);
		// Clearing first keeps a repeated parent-channel event from stacking duplicate buttons, or
		// keeping buttons of channels that are gone.
		frameLayout.removeAllViews();
		buttonMap.clear();
		Context context = getView().getContext();

		int buttonHeight = AppUtil.dip2px(context, 50);
		int paddingLeft = AppUtil.dip2px(context, 40);
		// This half-dp value is applied as each button's top margin and keeps a thin gap between
		// buttons.
		int leftMargin = AppUtil.dip2px(context, 0.5f);

		for (TRSChannel trsChannel : parentChannel.getChannelItems()) {
			TextView button = new TextView(context);

			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				buttonHeight);
			buttonParams.setMargins(0, leftMargin, 0, 0);

			button.setClickable(true);
			button.setFocusable(true);
			button.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

			button.setTextSize(18);
			button.setPadding(paddingLeft,0,0,0);
			button.setGravity(Gravity.LEFT|Gravity.CENTER);
			button.setTextColor(Color.WHITE);
			button.setLayoutParams(buttonParams);
			button.setText(trsChannel.getTitle());
			// The lambda keeps this iteration's trsChannel, so each button selects its own
			// channel.
			button.setOnClickListener(v->{

				SNLocationChildChannelSelector.getInstance().setSelectedChannel(trsChannel);

				RxBus.getDefault().post(new ChannelClickEvent());
			});
			frameLayout.addView(button);
			// The key gets the suffix so it can match the district names used in setTvLocation.
			buttonMap.put(trsChannel.getTitle() + "区", button);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends both bus subscriptions so events no longer reach this fragment after it is
		// destroyed.
		mCompositeSubscription.unsubscribe();
	}


	/**
	 * Posted with no data; listeners read the chosen channel from SNLocationChildChannelSelector.
	 */
	public static class ChannelClickEvent{}

}
