/*
 * Builds a study screen with an auto-scrolling image banner on top and a two-page list pager
 * below. onCreateView inflates the layout. init then fetches the banner entries by POST, and
 * getVideoContext fetches a feed by GET. The banner callback builds one image and one dot
 * indicator per entry. The feed response goes to the first list page when initStudyTab builds the
 * pager. Headers, underlines and the pager are kept in step through changeTab, and each tab's
 * dropdown dialog reloads its own list fragment with a category code.
 */
package com.syvaren.fragment.beautician;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.job.study.StudyWebViewActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.study.StudyListFragment;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClient;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AutoScrollViewPager;
import com.syvaren.vo.today.news.NewsInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyFragment extends Fragment implements OnClickListener, OnPageChangeListener {
	private FragmentPagerAdapter mAdapter;
	private ViewPager study;
	private List<Fragment> fragmentList;
	private StudyListFragment studyListFragment1;// 美软助手列表
	private StudyListFragment studyListFragment2;// 专业学堂列表
	/**
	 * texts and lines are filled in tab order by setTab, so index 0 and 1 match the pager
	 * positions that changeTab selects.
	 */
	private List<TextView> texts = new ArrayList<TextView>();
	private List<View> lines = new ArrayList<View>();
	private UserInfoVO userInfo; // 登录用户信息
	
	/**
	 * Both arrays are sized to the banner entry count in initSliderAdapter; sliderTips holds the
	 * dots recolored by setImageBackground, and the length of sliderImgs drives the modulo in
	 * onPageSelected.
	 */
	private ImageView[] sliderTips;
	private ImageView[] sliderImgs;
	private AutoScrollViewPager slider;
	private List<View> sliderPagers;
	private ViewGroup sliderGroup;
	
	/**
	 * Kept so the asynchronous feed callback can build the tabs inside the inflated layout after
	 * onCreateView has returned.
	 */
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_beautician_study, container, false);
		// 初始化fragment
		init(mView);
		// Called after init so both requests are in flight at once; the list pager stays without
		// an adapter until the feed response arrives.
		getVideoContext();
		return mView;
	}
	
	/**
	 * 执行网络请求，获取视频列表后初始化tab
	 */
	private void getVideoContext(){
		// pageIndex 1 with pageSize 100 loads the first hundred entries in one call, and the raw
		// response string is passed on unparsed; on error only a toast is shown and initStudyTab
		// is not reached.
		HttpClient.getAsyn(System.getProperty("syvaren.feedurl", "https://feed.example/") + "api/@default/feed/syndication-wraps?pageIndex=1&pageSize=100&filter=sort%3A2&search=&include=256", new HttpClient.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e){
				AppToast.show("数据异常！");
			}

			@Override
			public void onResponse(final String response) { 
				
				// Tab setup runs as a posted Runnable rather than directly inside the callback,
				// and isAdded is checked at that later point.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						// A fragment already replaced (e.g. after rotation) has no child manager.
						if (isAdded()) {
							initStudyTab(mView,response);
						}
					}
					
				});
			}
		});
	}
	
	private void init(View view){
		userInfo = AppContext.getContext().getUserVO();
		
		slider = (AutoScrollViewPager) view.findViewById(R.id.id_study_slider);
		// The fragment itself is the banner's page listener, so onPageSelected can move the
		// focused dot.
		slider.setOnPageChangeListener(this);
		sliderGroup = (ViewGroup)view.findViewById(R.id.id_study_viewGroup);
		// Runs last because its callback uses slider and sliderGroup, which must already be
		// assigned.
		initSliderAdapter();
	}
	
	/**
	 * 初始化轮播适配器
	 */
	private void initSliderAdapter() {
		sliderPagers = new ArrayList<View>();

		Map<String, Object> params = new HashMap<String, Object>();
		String token = AppContext.getContext().getToken();
		// Sends an empty parameter map along with the session token; the response is expected to
		// be a JSON array of NewsInfoVO.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_STUDY_SLIDER, params, new HttpClientBase.ResultCallback() {
			public void doFail(String result) {}
			
			@Override
			public void doSuccess(String result) {
				LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				
				Type type = new TypeToken<List<NewsInfoVO>>() {}.getType();
				List<NewsInfoVO> list = new Gson().fromJson(result, type);
				// A null or empty list leaves the banner without an adapter and adds no dots.
				if (null != list && list.size() > 0) {
					// count is the index shared by sliderImgs and sliderTips, so entry k's image
					// and dot line up.
					int count = 0;
					sliderImgs = new ImageView[list.size()];
					sliderTips = new ImageView[list.size()];

					for (final NewsInfoVO newsInfoVO : list) {
						ImageView iv = new ImageView(AppContext.getContext());
						// The same drawable is used while loading and on failure, so a broken
						// image URL still fills the page.
						Picasso.with(AppContext.getContext()).load(newsInfoVO.img).error(R.drawable.and)
								.placeholder(R.drawable.and).into(iv);
						iv.setLayoutParams(img_params);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						// 点击事件
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AppContext.getContext(), StudyWebViewActivity.class);
								// The whole entry is passed as an extra, so NewsInfoVO must be
								// Serializable or Parcelable for putExtra to accept it.
								intent.putExtra("vo", newsInfoVO);
								intent.putExtra("title", newsInfoVO.title);
								intent.putExtra("className", newsInfoVO.channelname);
								startActivity(intent);
							}
						});
						sliderImgs[count] = iv;
						sliderPagers.add(iv);

						// 初始化游标
						ImageView iv2 = new ImageView(AppContext.getContext());
						iv2.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
						// Only the first dot starts focused, matching the banner's initial page 0.
						if (count == 0) {
							iv2.setBackground(AppContext.getContext().getResources()
									.getDrawable(R.drawable.page_indicator_focused));
						} else {
							iv2.setBackground(AppContext.getContext().getResources()
									.getDrawable(R.drawable.page_indicator_unfocused));
						}
						// 设置游标之间的间隔
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						// These params replace the ones set on iv2 earlier once addView applies
						// them; margins of 10 on each side leave 20 pixels between neighbouring
						// dots.
						layoutParams.leftMargin = 10;
						layoutParams.rightMargin = 10;
						sliderTips[count] = iv2;
						sliderGroup.addView(iv2, layoutParams);
						count++;
					}
					// Set only after every page view exists, since getCount reads the list's size.
					slider.setAdapter(new sliderPagerAdapter(sliderPagers));
				}
			}
		});
	}
	
	// 添加tab
	private void initStudyTab(View view,String responce) {
		fragmentList = new ArrayList<Fragment>();
		// Only the first tab receives the preloaded feed; the second gets an empty string and
		// loads by its own code.
		studyListFragment1= StudyListFragment.newInstance("601",responce);
		studyListFragment2 = StudyListFragment.newInstance("603","");
		fragmentList.add(studyListFragment1);
		fragmentList.add(studyListFragment2);

		study = (ViewPager) view.findViewById(R.id.id_study_list);
		// getChildFragmentManager is used, so these pages are registered with this fragment's
		// own manager.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}
			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};
		study.setAdapter(mAdapter);
		// A limit of 2 keeps both list pages alive, so neither is destroyed while swiping between
		// them.
		study.setOffscreenPageLimit(2);
		study.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping routes through changeTab so the header color and underline follow the
				// page.
				changeTab(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// setTab appends to texts and lines, so the order of these calls fixes the index each
		// header answers to.
		setTab(view.findViewById(R.id.id_study_tab_item0), "美软助手", 0);
		setTab(view.findViewById(R.id.id_study_tab_item1), "专业学堂", 1);

		changeTab(0);
	}

	/**
	 * Tapping the label selects tab num, and tapping the arrow opens a filter dialog whose options
	 * depend on num; values other than 0 and 1 open nothing.
	 */
	public void setTab(View view, String name, final int num) {
		TextView tabText = (TextView) view.findViewById(R.id.id_tab_text);
		tabText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(num);
			}
		});
		// 下拉查询
		ImageView imageView = (ImageView) view.findViewById(R.id.id_tab_image);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (num == 0) {
					final List<String> list = new ArrayList<String>();
					list.add("全部");
					list.add("操作指南");
					list.add("更新日志");
					shouDialog("0",list);
				} else if (num == 1) {
					final List<String> list = new ArrayList<String>();
					list.add("全部");
					list.add("专业");
					list.add("话术");
					list.add("成长");
					list.add("文章");
					shouDialog("1",list);
				}
			}
		});
		tabText.setText(name);
		View lineView = view.findViewById(R.id.id_tab_line);
		texts.add(tabText);
		lines.add(lineView);
	}
	// 展示dialog
	private void shouDialog(final String key,final List<String> list){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setAdapter(new SimpleBaseAdapter<String>(getActivity(), list) {
			
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
			
			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				String vo = getItem(position);
				TextView nameText = (TextView) holder.getView(android.R.id.text1);
				nameText.setText(vo);
				return convertView;
			}
			
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(list.get(which).equals("操作指南")){
					studyListFragment1.queryNewsTask(1601,false);  //操作指南
				}else if(list.get(which).equals("更新日志")){
					studyListFragment1.queryNewsTask(1602,false);  //更新日志
				}else if(list.get(which).equals("专业")){
					studyListFragment2.queryNewsTask(1603,false);  //专业
				}else if(list.get(which).equals("话术")){
					studyListFragment2.queryNewsTask(1604,false);  //话术
				}else if(list.get(which).equals("成长")){
					studyListFragment2.queryNewsTask(1605,false);  //成长 
				}else if(list.get(which).equals("文章")){
					studyListFragment2.queryNewsTask(1606,false);  //文章
				}else if(list.get(which).equals("全部") && key.equals("1")){ //专业学堂
					studyListFragment2.queryNewsTask(0,false);
				}else if(list.get(which).equals("全部") && key.equals("0")){			//美软助手
					studyListFragment1.queryNewsTask(0,false);
				}
			}
		}).create();
		dialog.show();
	}

	/**
	 * Every header is reset to gray with its underline hidden, then index i is highlighted; the
	 * catch turns an out-of-range index or a null pager into a toast.
	 */
	private void changeTab(int i) {
		try {
			for (TextView text : texts) {
				text.setTextColor(getResources().getColor(R.color.darkgray));
			}
			for (View view : lines) {
				view.setVisibility(View.INVISIBLE);
			}
			texts.get(i).setTextColor(getResources().getColor(R.color.text_pink_color));
			lines.get(i).setVisibility(View.VISIBLE);
			study.setCurrentItem(i);
		} catch (Exception e) {
			AppToast.show("数据加载异常，请重新刷新加载！");
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The null check guards a call made before init has assigned the banner.
		if(null != slider){
			slider.startAutoScroll();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(null != slider){
			slider.stopAutoScroll();
		}
	}
	
	/**
	 * Serves a fixed list of prebuilt views: instantiateItem adds the view at position and returns
	 * it as its own key, which isViewFromObject matches by identity, and destroyItem removes it
	 * again.
	 */
	class sliderPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public sliderPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * The click and scroll callbacks fill the listener contracts; the banner needs only
	 * onPageSelected.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * Maps the banner position onto the dot array with a modulo, e.g. position 5 with 3 images
	 * focuses dot 2; the guard skips this before the banner has loaded.
	 */
	@Override
	public void onPageSelected(int position) {
		if (sliderImgs != null && sliderImgs.length > 0) {
			setImageBackground(position % sliderImgs.length);
		}
	}

	// 设置游标背景
	private void setImageBackground(int selectItems) {
		if (sliderTips != null) {
			for (int i = 0; i < sliderTips.length; i++) {
				if (i == selectItems) {
					sliderTips[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					sliderTips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}
}
