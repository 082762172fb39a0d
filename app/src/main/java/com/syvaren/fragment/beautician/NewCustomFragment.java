/*
 * Shows a customer screen: a horizontal row of tab buttons above a ViewPager of
 * CustomChildFragment pages, one page per tab, scoped to a store id. The tabs and store come from
 * the logged-in user's role; masters can switch store through a dialog. Tab taps, page swipes, the
 * search box, the filter window and the store picker all reach the visible child through
 * showStorid or upData. The showlist flags are shared by the pager listener and NewCusAdapter so
 * both keep one highlighted tab. A CustomEvent over EventBus asks for CALL_PHONE permission and,
 * once granted, offers to dial the stored mobile number.
 */
package com.syvaren.fragment.beautician;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.adapter.BaseReAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.fragment.MPermissionsFragment;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.view.window.CustListWindow;
import com.syvaren.vo.custom.CustomEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewCustomFragment extends MPermissionsFragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private View view;
	private TextView titleName;
	private ImageView navBack;
	private ImageView customKind;
	private RecyclerView recyclerView;
	private ViewPager viewPager;
	private List<String> dataString;
	private List<Boolean> showlist;
	private List<Fragment> fragments = new ArrayList<>();
	private FragmentPagerAdapter mAdapter;
	/**
	 * Set by the pager adapter's setPrimaryItem, so it holds the page the ViewPager last made
	 * primary; search, store change and filter act on it.
	 */
	CustomChildFragment currentFragment;
	private NewCusAdapter newCusAdapter;
	private TextView stockName;
	private List<StoreInfoVO> storeInfoVOs = new ArrayList<>();
	private EditText nameEdit;
	/**
	 * Number carried from a CustomEvent to permissionSuccess, across the asynchronous permission
	 * request.
	 */
	private String mobile;
	/**
	 * Store whose customers every child page loads; passed to each child when created and again on
	 * tab, page, search or store changes.
	 */
	private String storeid;
	private CustListWindow mWindow = null;
	public static NewCustomFragment newInstance(String param1, String param2) {
		NewCustomFragment fragment = new NewCustomFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}
	public NewCustomFragment() {
		// Required empty public constructor
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_new_custom, container, false);
		init(view);
		return view;
	}

	/**
	 * Registers with EventBus here, when the view is built, and unregisters in onDestroy.
	 */
	private void init(View view) {
		EventBus.getDefault().register(this);
		titleName= (TextView) view.findViewById(R.id.head_title);
		titleName.setText("客户");
		navBack= (ImageView) view.findViewById(R.id.navBack);
		navBack.setVisibility(View.GONE);
		nameEdit= (EditText) view.findViewById(R.id.id_custom_searchText);
		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action reloads the current page, passing the typed name
				// and true; returning false leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//自动搜索方法
					currentFragment.showStorid(storeid,nameEdit.getText().toString(),true);
				}
				return false;
			}
		});
		customKind= (ImageView) view.findViewById(R.id.custom_kind);
		customKind.setOnClickListener(this);
		recyclerView= (RecyclerView) view.findViewById(R.id.recycleView);
		viewPager= (ViewPager) view.findViewById(R.id.viewPager);
		stockName= (TextView) view.findViewById(R.id.stock_name);
		stockName.setOnClickListener(this);
		// Masters start on the first store in their list, so that list must have at least one
		// entry, and the store label is shown for the picker; other roles use their single
		// storeid.
		if(AppUtil.isMaster()){
			storeInfoVOs.clear();
			stockName.setVisibility(View.VISIBLE);
			storeid = AppContext.getContext().getUserVO().storeList.get(0).storeid;
			stockName.setText(""+ AppContext.getContext().getUserVO().storeList.get(0).storename);
			storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
			// Tabs and child fragments must exist before initPager, since the pager adapter reads
			// the fragments list.
			initRecycle();
			initPager();
		}else {
			storeid = AppContext.getContext().getUserVO().storeid;
			initRecycle();
			initPager();
		}

		if (AppUtil.isManager()||AppUtil.isMaster()||AppUtil.isReception()){
			final TextView filter= (TextView) view.findViewById(R.id.head_more);
            filter.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its intrinsic minimum size.
			drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
			filter.setCompoundDrawables(drawable, null, null,null);
			filter.setOnClickListener(this);
		}
	}
	/**
	 * Builds tab labels by role, then one flag and one child fragment per label. A beautician gets
	 * three tabs with flags [true, false, false]; a master gets the leading tab plus three, four
	 * in all.
	 */
	private void initRecycle(){
		dataString=new ArrayList<>();
		showlist=new ArrayList<>();
		if(!(AppUtil.isBeauty() || AppUtil.isConsultant())){
			dataString.add("全部");
		}
		if(AppUtil.isMaster()||AppUtil.isManager()){
			dataString.add("欠款");
			dataString.add("失客");
			dataString.add("客户关怀");
		}else if(AppUtil.isReception()){
			dataString.add("失客");
			dataString.add("客户关怀");
		}else if(AppUtil.isConsultant()){
			dataString.add("失客");
			dataString.add("客户关怀");
			dataString.add("指定客");
			dataString.add("非指定客");
		}else if(AppUtil.isBeauty()){
			dataString.add("指定客");
			dataString.add("服务客");
			dataString.add("客户关怀");
		}
		for (int i = 0; i <dataString.size() ; i++) {
			if(i==0){
				showlist.add(true);
			}else {
				showlist.add(false);
			}
			fragments.add(CustomChildFragment.newInstance(storeid, dataString.get(i)));
		}
		// The adapter keeps this same showlist object, so later in-place edits show up after
		// notifyDataSetChanged.
		newCusAdapter=new NewCusAdapter(getActivity(),dataString,showlist);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL,false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(newCusAdapter);
	}
	private void initPager() {
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				// Keeps currentFragment pointing at the page the pager treats as primary, before
				// the default handling runs.
				currentFragment = (CustomChildFragment) object;
				super.setPrimaryItem(container, position, object);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Cleared and refilled rather than replaced, so NewCusAdapter still holds the
				// list; selecting page 2 of 4 gives [false, false, true, false].
				showlist.clear();
				for (int j = 0; j <dataString.size() ; j++) {
					if(position==j){
						showlist.add(true);
					}else {
						showlist.add(false);
					}
				}
				// The newly selected child reloads for the current store with an empty name, so
				// any search text is not applied to it.
				if(storeid!=null){
					((CustomChildFragment) fragments.get(position)).showStorid(storeid,"",false);
				}
				newCusAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A limit equal to the page count keeps every child fragment alive, so switching tabs does
		// not rebuild pages.
		viewPager.setOffscreenPageLimit(fragments.size());
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.head_more:
                showWindow();
				break;
			case R.id.stock_name:
				storewindow();
				break;
		}
	}
    /**
     * Resets four application-wide lists before opening the filter window: a null list is created
     * and a non-empty one is cleared, so the window starts with no earlier selections.
     */
    private void showWindow(){
		if (SPApplication.beatysString==null){
			SPApplication.beatysString=new ArrayList<>();
		}else if (SPApplication.beatysString.size()>0){
			SPApplication.beatysString.clear();
		}
		if (SPApplication.sixsString==null){
			SPApplication.sixsString=new ArrayList<>();
		}else if (SPApplication.sixsString.size()>0){
			SPApplication.sixsString.clear();
		}
		if (SPApplication.receptsString==null){
			SPApplication.receptsString=new ArrayList<>();
		}else if (SPApplication.receptsString.size()>0){
			SPApplication.receptsString.clear();
		}
		if(SPApplication.professionalString==null){
			SPApplication.professionalString=new ArrayList<>();
		}else if (SPApplication.professionalString.size()>0){
			SPApplication.professionalString.clear();
		}
        mWindow = new CustListWindow(getActivity(),storeid);
		mWindow.setItemClickListener(new CustListWindow.ItemClickListener() {
			@Override
			public void onClick(List<String> beauticianId,List<String> consultantId,List<String> stateId,List<String> professionalId) {
                // A filter result moves to the first page, then passes the selections to
                // currentFragment in a different order: state, consultant, beautician,
                // professional.
                viewPager.setCurrentItem(0);
                currentFragment.upData(stateId,consultantId,beauticianId,professionalId);
			}
		});
		mWindow.showAtLocation(getActivity().getWindow()
				.getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

	/**
	 * Lists the master's stores; picking one changes storeid and the label and reloads only the
	 * current page, while other pages get the new id when next selected.
	 */
	private void storewindow() {
		//选择的门店
		final List<StoreInfoVO> list=new ArrayList<>();
		// The click handler indexes this copy, so it matches the rows the dialog shows.
		list.addAll(storeInfoVOs);
		final AlertDialog dialog;
		dialog = new AlertDialog.Builder(getActivity()).setAdapter(
				new SimpleBaseAdapter<StoreInfoVO>(getActivity(), list) {
					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}

					@Override
					public View getItemView(int position, View convertView, ViewHolder holder) {
						StoreInfoVO vo = getItem(position);
						TextView nameText = (TextView) holder.getView(android.R.id.text1);
						nameText.setText(vo.storename);
						return convertView;
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						storeid= list.get(which).storeid;
						stockName.setText(""+list.get(which).storename);
						currentFragment.showStorid(storeid,"",false);

					}
				}).create();
		dialog.show();
	}

	/**
	 * Called by EventBus on the main thread for each posted CustomEvent; state 2 saves the number
	 * and asks for CALL_PHONE under request code 2, which permissionSuccess matches.
	 */
	public void onEventMainThread(CustomEvent info) {
		switch (info.getState()) {
			case 2:
				mobile = info.mobile;
				requestPermission(new String[]{Manifest.permission.CALL_PHONE}, 2);
				break;

		}
	}
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode) {
			case 2:
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(mobile)
                        .setPositiveButton("通话", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //拨号
                                if (mobile != null && (!mobile.contains("*") && !mobile.contains("x"))) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    AppToast.show("客户的手机号码有误,无法拨打");
                                }
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
				break;

		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Draws the tab buttons from the label list and the shared flags; the one flagged true gets
	 * white text and the selected background.
	 */
	private class NewCusAdapter extends BaseReAdapter<String, NewCusAdapter.ViewHolder>{
		private List<Boolean> showlists=new ArrayList<>();
		public NewCusAdapter(Context mContext, List<String> mList, List<Boolean> showlist) {
			super(mContext, mList);
			this.showlists=showlist;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every row uses the same layout, so the view type is forced to 0.
			return super.onCreateViewHolder(parent, 0);
		}
		@Override
		public RecyclerView.ViewHolder createView(ViewGroup parent, int viewType) {
			View view= LayoutInflater.from(mContext).inflate(R.layout.newcus_item,parent,false);
			NewCusAdapter.ViewHolder viewHolder=new NewCusAdapter.ViewHolder(view);
			return viewHolder;
		}


		@Override
		public void onViewHolder(final NewCusAdapter.ViewHolder viewHolder, final int position) {
			viewHolder.cusBtn.setText(mList.get(position));
			if(showlists.get(position)){
				viewHolder.cusBtn.setTextColor(AppContext.getContext().getResources().getColor(R.color.white));
				viewHolder.cusBtn.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_cus_nm));
			}else {
				viewHolder.cusBtn.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
				viewHolder.cusBtn.setBackground(null);
			}
			viewHolder.cusBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jumping without animation fires onPageSelected when the page changes, and
					// that listener also refills the flags and reloads the child.
					viewPager.setCurrentItem(position,false);
					// Only an unhighlighted button, one with no background, rebuilds the flags;
					// tapping the highlighted one leaves them as they are.
					if(viewHolder.cusBtn.getBackground()==null){
						showlists.clear();
						for (int i = 0; i <mList.size() ; i++) {
							if(i==position){
								showlists.add(true);
							}else {
								showlists.add(false);
							}
						}
					}
					notifyDataSetChanged();
					// Reloads the tapped tab's child for the current store, so a tab change can
					// trigger both this call and the one from onPageSelected.
					if(storeid!=null){
						((CustomChildFragment) fragments.get(position)).showStorid(storeid,"",false);
					}
				}
			});

		}

		public class ViewHolder extends RecyclerView.ViewHolder{
			private Button cusBtn;
			public ViewHolder(View itemView) {
				super(itemView);
				cusBtn= (Button) itemView.findViewById(R.id.cus_btn);
			}
		}
	}
}
