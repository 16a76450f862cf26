/*
 * Reads region.txt once into three lists that share indexes (province p, then city c within p) and
 * binds them to three wheels. Turning the province wheel rebuilds the city wheel, and that in turn
 * rebuilds the district wheel, so the lower wheels only ever show children of the wheel above. The
 * OK button reads all three current indexes and joins the names into one string.
 */
package com.app.skzq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.wheel.OnWheelChangedListener;
import com.app.skzq.wheel.WheelView;
import com.app.skzq.wheel.WheelViewAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Region picker dialog (province, city, district on three wheels) that returns the chosen region
 * as a "region" extra "province-city-district" with result code 1. The regions come from the
 * asset region.txt.
 */
public class DialogRegionActivity extends Activity implements OnWheelChangedListener {
	private WheelView province_wv;
	private WheelView city_wv;
	private WheelView district_wv;

	/**
	 * loadRegions adds to provinces, cities and districts together, so provinces.get(p),
	 * cities.get(p) and districts.get(p) always describe the same province.
	 */
	private List<String> provinces = new ArrayList<String>();
	/** cities.get(p): the cities of province p **/
	private List<List<String>> cities = new ArrayList<List<String>>();
	/** districts.get(p).get(c): the districts of city c of province p **/
	private List<List<List<String>>> districts = new ArrayList<List<List<String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region);

		// A tap outside the dialog closes it with no result set.
		setFinishOnTouchOutside(true);

		// Loading must come first: initView calls updateCities, which looks up cities by the
		// province wheel's current index.
		loadRegions();
		initView();
	}

	private void loadRegions() {
		try {
			// The asset is decoded as UTF-8 because the region names are Chinese text.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("region.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line holds whitespace-separated fields: province, city, then one or more
				// districts. For example "P C D1 D2" adds city C to province P with districts [D1,
				// D2]. An empty line splits to one field and is skipped, as is any line with fewer
				// than three fields.
				String[] parts = line.trim().split("\\s+");
				// The "#" test runs on the untrimmed line, so only lines that begin with "#" are
				// skipped as comments.
				if (line.startsWith("#") || parts.length < 3) {
					continue;
				}
				// Provinces are matched by name, so lines of one province need not be adjacent.
				// Provinces keep the order of their first appearance.
				int p = provinces.indexOf(parts[0]);
				if (p < 0) {
					p = provinces.size();
					provinces.add(parts[0]);
					cities.add(new ArrayList<String>());
					districts.add(new ArrayList<List<String>>());
				}
				cities.get(p).add(parts[1]);
				// The districts are a fixed-size view over the split array; they are only read
				// afterwards.
				districts.get(p).add(Arrays.asList(parts).subList(2, parts.length));
			}
			reader.close();
		} catch (IOException e) {
			// On a read error the lists keep whatever was read before the failure.
			e.printStackTrace();
		}
	}

	private void initView() {
		province_wv = (WheelView) findViewById(R.id.region_province_wv);
		city_wv = (WheelView) findViewById(R.id.region_city_wv);
		district_wv = (WheelView) findViewById(R.id.region_district_wv);
		province_wv.setViewAdapter(new RegionAdapter(this, provinces));
		// The district wheel gets no listener because no other wheel depends on it; its value is
		// read only when OK is tapped.
		province_wv.addChangingListener(this);
		city_wv.addChangingListener(this);
		// Fills the city and district wheels for the initial province.
		updateCities();

		findViewById(R.id.region_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The indexes are valid together because every change of an upper wheel rebuilds
				// the lower ones and resets them to 0.
				int p = province_wv.getCurrentItem();
				int c = city_wv.getCurrentItem();
				// The launching intent is reused as the result, so any extras the caller sent are
				// returned along with "region".
				Intent intent = getIntent();
				intent.putExtra("region", provinces.get(p) + "-" + cities.get(p).get(c) + "-"
						+ districts.get(p).get(c).get(district_wv.getCurrentItem()));
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are compared by identity, and this activity listens only to the province and city
		// wheels.
		if (wheel == province_wv) {
			updateCities();
		} else if (wheel == city_wv) {
			updateDistricts();
		}
	}

	/** Shows the cities of the current province, from the first. */
	private void updateCities() {
		city_wv.setViewAdapter(new RegionAdapter(this, cities.get(province_wv.getCurrentItem())));
		// The reset is needed because the old city index may be past the end of the new province's
		// city list.
		city_wv.setCurrentItem(0);
		updateDistricts();
	}

	/** Shows the districts of the current city, from the first. */
	private void updateDistricts() {
		district_wv.setViewAdapter(new RegionAdapter(this, districts.get(
				province_wv.getCurrentItem()).get(city_wv.getCurrentItem())));
		district_wv.setCurrentItem(0);
	}

	/**
	 * Wheel items: one line of text each.
	 */
	private static class RegionAdapter implements WheelViewAdapter {
		private final Context context;
		private final List<String> names;

		RegionAdapter(Context context, List<String> names) {
			this.context = context;
			this.names = names;
		}

		@Override
		public int getItemsCount() {
			return names.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// A cached view is reused only if it is a TextView; otherwise a new TextView is made.
			TextView textView = cachedView instanceof TextView ? (TextView) cachedView
					: new TextView(context);
			textView.setText(names.get(index));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(0xff333333);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			// 8 dp is converted to pixels; at density 2.0 this gives 16 px above and below the
			// text.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
			return textView;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			return null;
		}

		// The names never change, so there is nothing to tell an observer.
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
