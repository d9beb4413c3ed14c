/*
 * Shows a full-width list of time zones loaded from the app database and saves the one the user
 * taps as the city's time zone in hours. The constructor builds the window and starts a background
 * task. That task loads the rows, finds the row matching the stored time zone and builds the
 * adapter. Its post step then attaches the adapter and checks that row. A tap converts the row's
 * offset, writes it to preferences, calls the registered RefreshInterface and closes the dialog.
 */
package azan.prayer.times.palestine.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import azan.prayer.times.palestine.R;
import azan.prayer.times.palestine.RootApplication;
import azan.prayer.times.palestine.ui.interfaces.RefreshInterface;
import azan.prayer.times.palestine.utils.Prefs;
import azan.prayer.times.palestine.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeZoneDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	Activity activity;
	private TextView mTitle;
	private ProgressBar progress_timezone ;
	View view = null;
	RefreshInterface mLocationInterface = null;
	private List<String> data = new ArrayList<String>();
	Activity mContext;
	private ListView lv_timezones;
	public TimeZoneAdapter adapter_timezone;
	private ArrayList<Map<String,String>> tzMap;

	
	/**
	 * Order matters here: setContentView must come before initBtn and findViewById, and the item
	 * listener is set before the load starts so the list is ready when the adapter arrives.
	 */
	public TimeZoneDialog(Activity context) {
		super(context);
		RootApplication.refreshLang();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_time_zone);
		mContext = context;
		initBtn();
		lv_timezones = (ListView) findViewById(R.id.list);
		lv_timezones.setOnItemClickListener(this);
		new excuteTimeZone().execute();
		show();
	}

	/**
	 * The object must implement RefreshInterface or the cast throws ClassCastException, and it has
	 * to be set before any row is tapped, since onItemClick calls onRefresh on it.
	 */
	public void setLocationInterface(Object obj) {
		mLocationInterface = (RefreshInterface) obj;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's offset is in seconds and is stored as hours text: an offset of "7200" gives
		// 7200 / 3600 = 2.0, saved as "2.0", and "-18000" gives "-5.0".
		String timeZone = String.valueOf( Double.parseDouble(tzMap.get(position).get("offset"))/3600);
		Utils.logd(timeZone);
		Prefs.setPrefStringId(R.string.location_key_city_timezone, timeZone);
		mLocationInterface.onRefresh();
		dismiss();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	
	public void initBtn() {
		setCancelable(false);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		// Height is the screen height less 100 pixels, e.g. 1920 gives 1820, while the width fills
		// the screen.
		lp.height = outMetrics.heightPixels-100;
		getWindow().setAttributes(lp);
		view = getWindow().getDecorView();
		view.setBackgroundResource(android.R.color.transparent);
		// mTitle must be found before the setTitle call below, because both setTitle overrides
		// write into it.
		mTitle = (TextView) findViewById(R.id.dialog_title);
		setTitle(R.string.zonetime);
		progress_timezone = (ProgressBar) findViewById(R.id.progress_timezone);
		findViewById(R.id.CancleButton).setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.CancleButton) {
			dismiss();
		} 
	}

	/**
	 * Mirrors the title into the layout's own TextView, since the window's built-in title was
	 * turned off with FEATURE_NO_TITLE.
	 */
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}
	
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		mTitle.setText(mContext.getResources().getString(titleId));
	}

	
	/**
	 * Binds each map row to an item showing its "cities" and "time_zone" values, and uses the
	 * position as the item id.
	 */
	public class TimeZoneAdapter extends BaseAdapter{
	    Context ctx;
	    LayoutInflater lInflater;
	    ArrayList<Map<String,String>> list;

	    public TimeZoneAdapter(Context context, ArrayList<Map<String,String>> timeZones) {
	      ctx = context;
	      list = timeZones;
	      lInflater = (LayoutInflater) ctx
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public int getCount() {
	      return list.size();
	    }

	    @Override
	    public Object getItem(int position) {
	      return list.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	      return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      // используем созданные, но не используемые view
	      View view = convertView;
	      if (view == null) {
	        view = lInflater.inflate(R.layout.single_choice_items_2, parent, false);
	      }
	      TextView tv = (TextView) view.findViewById(R.id.tv_timezone_cities);
	      // присваиваем значение
	      tv.setText(list.get(position).get("cities"));
	      
	      TextView tv_dis = (TextView) view.findViewById(R.id.tv_timezone);
	      // присваиваем значение
	      tv_dis.setText(list.get(position).get("time_zone"));
	     

	      return view;
	    }

	}

	/**
	 * Runs the database load off the UI thread and hands results to onPostExecute through the
	 * dialog's tzMap and adapter_timezone fields and its own pos field.
	 */
	private class excuteTimeZone extends AsyncTask<Void, Void, String> {
		int pos = 0;	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_timezone.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				tzMap = RootApplication.DB.getTimeZones();
				// pos stays -1 when no row matches the stored time zone.
				pos = -1;
				// The stored hours are turned back into seconds by Utils.getGTMSecond and compared
				// as text with each row's offset, so a match needs the same text, not just the
				// same number.
				String current_timezone = String.valueOf(Utils.getGTMSecond( 
						Double.parseDouble(Prefs.getPrefStringId(R.string.location_key_city_timezone))) );
				for(int i = 0 ; i < tzMap.size(); i++) {
					if(tzMap.get(i).get("offset").equals(current_timezone)) {
						pos = i;
						break;
					}
				}
				adapter_timezone = new TimeZoneAdapter(mContext, tzMap);
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(adapter_timezone != null) {
				lv_timezones.setAdapter(adapter_timezone);
				progress_timezone.setVisibility(View.GONE);
				// The range check skips checking and scrolling when pos is -1, meaning no stored
				// match was found.
				if(pos < tzMap.size() && -1 < pos) {
		            lv_timezones.setItemChecked(pos, true);
		            lv_timezones.setSelection(pos);
				}
			}
		}
	}
}
