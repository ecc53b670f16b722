/*
 * Shows the screen used while no printer is selected: a two-page pager whose first page holds a
 * cloud printer picker, a search button and a scan button, and whose second page is shown when a
 * search fails. Search first asks the server of the first cloud printer for printer info; a reply
 * that parses makes that printer current on the ABCPrinter singleton, otherwise a local search
 * runs and reports through searchCallback. Both paths end in mHandler, which hides the spinner
 * and, on failure, moves to the second page. mCloudList is shared state that is reloaded from
 * ABCPrinter whenever a page or the popup is built. The search listener is registered in onCreate
 * and removed in onDestroy.
 */
package com.lenovo.vop;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.vop.adapterandlist.ABCPrinterListViewItem;
import com.lenovo.vop.adapterandlist.PrintAdapter;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.cloud.CloudProgressDialog;
import com.lenovo.vop.cloud.HttpGetThread;
import com.lenovo.vop.printer.ABCPrinter;
import com.lenovo.vop.printer.ISearchCallback;
import com.lenovo.vop.ui.PopWindow;
import com.lenovo.vop.utils.Utils;
import com.lenovo.vop.widget.MarTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyPrinterFragment extends VOPFragment {
	/**
	 * Request code for the add-cloud-printer screen; onActivityResult matches against it.
	 */
	public static final int REQ_ADD_CLOUD_PRINTER = 0x2020;

	private ViewPager mSearchPager;
	private View mFristView;
	private View mSecondView;
	private ArrayList<View> mSearchView;
	private Animation mAnimation;
	private ImageView progress;
	private View progressContainer;
	private LinearLayout mSearchLl;
	private LinearLayout mScanLl;
	private ImageView mSearchIcon;
	/**
	 * Position of the page whose indicator dot is highlighted; starts at 0 to match the pager's
	 * first page.
	 */
	private int mDocOldIndex = 0;
	/**
	 * Set when a printer is picked in the popup and read by selectOneCloudPrinterHandler once the
	 * server replies.
	 */
	private PrintBean mSelectedCloudPrinter;
	private CloudProgressDialog mProgressDialog;
	/**
	 * Replaced, not changed in place, by the lists read from ABCPrinter; the code that uses it
	 * checks for null.
	 */
	private List<PrintBean> mCloudList = new ArrayList<PrintBean>();

	private MarTextView mCloudPrinterName;
	PrintAdapter<PrintBean> mAdapter;
	/**
	 * Built on the first showPrintSpinner call and reused after that.
	 */
	PopWindow mPop;
	@Override
	protected int getContentResId() {
		return R.layout.empty_printer_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.refresh_btn_animation);
		// Paired with the unregister call in onDestroy.
		ABCPrinter.getInst().registerSearchListener(searchCallback);
	}

	@Override
	protected void initView(View view) {
		mSearchPager = (ViewPager) view.findViewById(R.id.search_viewpager);
		LayoutInflater lf = LayoutInflater.from(getActivity());
		// Inflated without a parent, because the pager adapter adds and removes these views
		// itself.
		mFristView = lf.inflate(R.layout.search_printer_one_layout, null);
		mSecondView = lf.inflate(R.layout.search_printer_two_layout, null);
		mSearchView = new ArrayList<View>();
		mSearchView.add(mFristView);
		mSearchView.add(mSecondView);

		ImageView ivOne = (ImageView) view.findViewById(R.id.page_1);
		ImageView ivTwo = (ImageView) view.findViewById(R.id.page_2);
		// Index in this list matches page position, so onPageSelected can look a dot up by the
		// page number.
		final List<ImageView> docIndicators = new ArrayList<ImageView>();
		docIndicators.add(ivOne);
		docIndicators.add(ivTwo);

		mSearchPager.setAdapter(pagerAdapter);
		mSearchPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// The old dot is reset before the new one is lit; swiping from 0 to 1 greys dot 0,
				// lights dot 1 and stores 1.
				docIndicators.get(mDocOldIndex).setImageResource(
						R.drawable.dot_pass_new);
				docIndicators.get(arg0).setImageResource(
						R.drawable.dot_select_new);
				mDocOldIndex = arg0;
			}
		});

		progressContainer = view.findViewById(R.id.progress_container);
		progress = (ImageView) view.findViewById(R.id.progress);
		// Created once and used by selectOneCloudPrinter for each server query.
		mProgressDialog = new CloudProgressDialog(getActivity());
	}

	/**
	 * Serves the two prebuilt page views; each view is its own key, which is why isViewFromObject
	 * compares by identity.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mSearchView.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mSearchView.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each call, for either position, reloads the cloud list and rewires the first page's
			// label and buttons, so building the second page refreshes the first as well.
			container.addView(mSearchView.get(position));
			mCloudList = ABCPrinter.getInst().getCloudPrinterList();
			mCloudPrinterName = (MarTextView) mSearchView.get(0)
					.findViewById(R.id.cloud_printer_name);
			boolean isCloudPrinterExist = false;
			if (mCloudList != null && mCloudList.size() > 0) {
				PrintBean bean = mCloudList.get(0);
				if (bean != null) {
					setCloudPrinterNameWithField(bean.getPrintName());
					isCloudPrinterExist = true;
				}
			}
			// With no cloud printer, or a null first entry, the label prompts the user to add one.
			if (!isCloudPrinterExist) {
				mCloudPrinterName.setText(R.string.add_cloud_printer);
			}
			mSearchView.get(0)
					.findViewById(R.id.cloud_printer_spinner_layout)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPrintSpinner(v);
						}
					});
			
			mSearchIcon = (ImageView) mSearchView.get(0)
					.findViewById(R.id.search_printer_one_search_icon);
			mSearchLl = (LinearLayout) mSearchView
					.get(0)
					.findViewById(R.id.search_printer_one_search);
			mSearchLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The spinner is shown before either path starts; only a message to mHandler
					// hides it again.
					progressContainer.setVisibility(View.VISIBLE);
					Utils.startRefreshAnimation(getActivity(), mAnimation,
							progress);
					// Only the first cloud printer is checked: its base URL and IP field form the
					// query, so base B and IP 7 give B/getprinterinfo?id=7, and the 1 passed here
					// comes back as msg.what.
					if (mCloudList != null && mCloudList.size() != 0) {
						PrintBean bean = mCloudList.get(0);
						String url = bean.getCloudBaseUrl()
								+ "/getprinterinfo?id="
								+ bean.getPrintIp();
						new HttpGetThread(url, getPrinterInfoHandler, 1).start();
					} else {
						// With no cloud printer, a local search runs and its result arrives
						// through searchCallback.
						ABCPrinter.getInst().searchPrinter();
					}
				}
			});
			
			mScanLl = (LinearLayout) mSearchView
					.get(0)
					.findViewById(R.id.search_printer_one_scan);
			mScanLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ScanAndSetWifiActivity.class));
				}
			});
			

			return mSearchView.get(position);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		ABCPrinter.getInst().unregisterSearchListener(searchCallback);
	}

	ISearchCallback searchCallback = new ISearchCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onPrinterFinish(List<PrintBean> printerList) {
			// Cloud printers are dropped, so a result holding only cloud printers counts as a
			// failed search.
			List<PrintBean> localList = getLocalPrinterListFromWholeList(printerList);
			if (localList == null || localList.size() == 0) {
				mHandler.sendEmptyMessage(SEARCH_PRINT_FAILED);
			} else {
				mHandler.sendEmptyMessage(SEARCH_PRINT_SUCCESS);
			}
		}

		@Override
		public void onError(int responseCode) {
			mHandler.sendEmptyMessage(SEARCH_PRINT_FAILED);
		}
	};
	/**
	 * Message codes read only by mHandler.
	 */
	public static final int SEARCH_PRINT_SUCCESS = 5;
	public static final int SEARCH_PRINT_FAILED = 6;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_PRINT_SUCCESS:
				Utils.stopRefreshAnimation(progress);
				progressContainer.setVisibility(View.GONE);
				break;
			case SEARCH_PRINT_FAILED:
				// Failure moves the pager to the second page before hiding the spinner; success
				// only hides it.
				mSearchPager.setCurrentItem(1);
				Utils.stopRefreshAnimation(progress);
				progressContainer.setVisibility(View.GONE);
				break;
			}
		};
	};

	private Handler getPrinterInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A 1 here matches the tag passed to HttpGetThread; the registered flag is cleared
			// first, so it stays false on every path that fails.
			if (msg.what == 1) {
				ABCPrinter.getInst().setCurrentCloudPrinterRegistered(false);
				// An arg1 of -1 and an unreadable reply both fall back to a local search.
				if (msg.arg1 == -1) {
					ABCPrinter.getInst().searchPrinter();
				} else {
					String res = (String) msg.obj;
					boolean registered = parseRespond(res);
					if (registered == false) {
						ABCPrinter.getInst().searchPrinter();
					} else {
						// The current printer is cleared before the first cloud printer is set and
						// success is posted.
						if (mCloudList != null && mCloudList.size() > 0) {
							ABCPrinter.getInst().clearCurrentPrinter();
							ABCPrinter.getInst().setCurrentCloudPrinterRegistered(true);
							PrintBean cloudPrinter = mCloudList.get(0);
							ABCPrinter.getInst().setCurrentPrinter(cloudPrinter);
							mHandler.sendEmptyMessage(SEARCH_PRINT_SUCCESS);
						}
					}
				}
			} 
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the log line below reacts to this result; the picker label is not changed here.
		if (requestCode == REQ_ADD_CLOUD_PRINTER) {
			// 131: cloud printer was added successfully
			if (resultCode == 131) {
				Log.i("Annie", "EmptyPrinterFragment add cloud printer ok!");
			}
		}
	}
	/**
	 * show select printer pop with cloud printers
	 * 
	 * @param view pop's anchor view
	 */
	private void showPrintSpinner(View view) {
		final FragmentActivity context = getActivity();
		final LinearLayout layout;
		// The first call builds the popup, its list and its listeners; later calls reuse the
		// stored content view and only refresh the header text and list data.
		if (mPop == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			layout = (LinearLayout) inflater.inflate(
					R.layout.print_empty_printer_pop, null);
			
			ImageView refreshIv = (ImageView) layout.findViewById(R.id.print_type_refresh_iv);
			refreshIv.setVisibility(View.INVISIBLE);
			TextView addCloudPrinterTv = (TextView) layout.findViewById(R.id.add_cloud_printer_tv);
			addCloudPrinterTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ScanAndSetWifiActivity.class);
					intent.putExtra("KEY_ITEM", "Cloud Printer");
					startActivityForResult(intent, REQ_ADD_CLOUD_PRINTER);
					mPop.dismiss();
				}
			});

			// The popup takes the anchor's width at the time it is built, and later calls keep
			// that width.
			int poWidth = view.getWidth();
			int poHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

			mPop = new PopWindow(layout, poWidth, poHeight, true);
			mPop.setBackgroundDrawable(new BitmapDrawable());
			mPop.setAnimationStyle(-1);
			mPop.setAnimationStyle(R.style.popupwindow_anim_style);

			MarTextView mPrintType = (MarTextView) layout
					.findViewById(R.id.print_type_name);
			ListView lv = (ListView) layout.findViewById(R.id.list);

			// A null list from ABCPrinter is swapped for an empty one so the adapter and setData
			// below always get a list.
			mCloudList = ABCPrinter.getInst().getCloudPrinterList();
			if (mCloudList == null) {
				mCloudList = new ArrayList<PrintBean>();
			}
			
			// The adapter is given a copy, so replacing mCloudList later does not change the rows
			// until setData is called.
			PrintAdapter<PrintBean> printAdapter = new PrintAdapter<PrintBean>(
					context, new ArrayList<PrintBean>(mCloudList), 
					R.layout.abc_printer_layout, ABCPrinterListViewItem.class);
			printAdapter.setIsOnlyDispaly(true);
			lv.setAdapter(printAdapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					ListView lv = (ListView) arg0;
					PrintAdapter<PrintBean> adapter = (PrintAdapter<PrintBean>) lv
							.getAdapter();
					final PrintBean p = (PrintBean) adapter.getItem(arg2);
					if (p != null) {
						mSelectedCloudPrinter = p;
						// The label changes at once, before the server confirms the printer, and
						// keeps the new name if that check fails.
						setCloudPrinterNameWithField(p.getPrintName());
						selectOneCloudPrinter(p);
					}
					mPop.dismiss();
				}
			});
		} else {
			layout = (LinearLayout) mPop.getContentView();
		}
		
		// A y offset of minus the anchor height draws the popup over the anchor instead of below
		// it.
		mPop.showAsDropDown(view, 0, -view.getHeight());
		CharSequence currentPrinterName = mCloudPrinterName.getText();
		MarTextView mPrintType = (MarTextView) layout
				.findViewById(R.id.print_type_name);
		mPrintType.setText(currentPrinterName);
		ListView lv = (ListView) layout.findViewById(R.id.list);

		mAdapter = (PrintAdapter<PrintBean>) lv.getAdapter();
		// A fresh copy each time, so the rows match the list as it stands now.
		mAdapter.setData(new ArrayList<PrintBean>(mCloudList));
	}
	
	private void setCloudPrinterNameWithField(String name) {
		// The name is appended straight after the prefix string, with no separator added.
		String printerName = getResources().getString(R.string.printer_item_cloud) + name;
		mCloudPrinterName.setText(printerName);
	}
	
	/**
	 * Gives false for null or for any exception; otherwise returns what parseResondString decides.
	 */
	private boolean parseRespond(String url) {
		if (url != null) {
			try {
				Log.i("CloudPrinterInfo", url);
				return parseResondString(url);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * A reply counts as registered only when it is a JSON object with all eight keys of the right
	 * type; a missing key or a non-integer totalprint or inklevel throws JSONException and gives
	 * false.
	 */
	private boolean parseResondString(String json) {
		if(json != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String printName = jsonObject.getString("name");
				String printModel = jsonObject.getString("model");
				String printQrCodeString = jsonObject.getString("qrcodestr");
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				String tonerid = jsonObject.getString("tonerid");
				int totalprint = jsonObject.getInt("totalprint");
				int inklevel = jsonObject.getInt("inklevel");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Null or empty input comes back unchanged; otherwise a new list of the non-cloud printers is
	 * returned in their original order.
	 */
	private List<PrintBean> getLocalPrinterListFromWholeList(List<PrintBean> printers) {
	    if(printers == null || printers.size() == 0) {
	    	return printers;
	    }
	    List<PrintBean> locals = new ArrayList<PrintBean>();
	    for(int index = 0; index < printers.size(); index++) {
	    	PrintBean bean = printers.get(index);
	    	if(!bean.getIsCloud()) {
	    		locals.add(bean);
	    	}
	    }
	    return locals;
	}
	
	private void selectOneCloudPrinter(PrintBean printer) {
		// The dialog opens before the request and is closed first thing in the handler for any
		// reply.
		mProgressDialog.showProgressDialog(getString(R.string.get_printer_info_progress_title), getString(R.string.get_printer_info_progress_msg));
		String url = printer.getCloudBaseUrl() + "/getprinterinfo?id=" + printer.getPrintIp();
		new HttpGetThread(url, selectOneCloudPrinterHandler, 1).start();
	}
	
	/**
	 * Works like getPrinterInfoHandler, but failures show a toast instead of starting a local
	 * search, and success makes mSelectedCloudPrinter current.
	 */
	private Handler selectOneCloudPrinterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgressDialog.closeProgressDialog();
			if(msg.what == 1) {
				ABCPrinter.getInst().setCurrentCloudPrinterRegistered(false);
				if(msg.arg1 == -1) {
					selectOneCloudPrinterFailed();
				} else {
					String res = (String) msg.obj;
					boolean registered = parseRespond(res);
					if(registered == false) {
						selectOneCloudPrinterFailed();
					} else {
						ABCPrinter.getInst().clearCurrentPrinter();
						ABCPrinter.getInst().setCurrentCloudPrinterRegistered(true);
						ABCPrinter.getInst().setCurrentPrinter(mSelectedCloudPrinter);
						mHandler.sendEmptyMessage(SEARCH_PRINT_SUCCESS);
					}
				}
			}
		}
	};
	
	private void selectOneCloudPrinterFailed() {
		// The reply can come after the screen has closed, so the text comes from the application.
		showMessage(VOPApplication.getInst().getString(R.string.get_printer_info_failed));
	}
	
	/**
	 * Wraps the toast in a Runnable handed to runOnUiThread.
	 */
	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();				
			}
		});
	}

}
