/*
 * A filter popup for three kinds of records, chosen by flag 1, 2 or 3, whose menu is built from
 * the pop_design_menu layout. The constructor inflates the view, relabels it for the kind, starts
 * two asynchronous queries and wires the listeners. One query fills the category tree and the
 * other fills the brand list. Category, child category and brand pickers open list dialogs that
 * mark the chosen entry's isCheck flag, while the radio groups write into the status and type
 * fields. The search button reads those flags and fields into a DesignVo and posts it on the
 * default EventBus; nothing is filtered here.
 */
package com.syvaren.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.DesignVo;
import com.syvaren.vo.price.ItemTypeChildVO;
import com.syvaren.vo.price.ItemTypeGroupVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Also its own click listener for the three picker TextViews, which are routed to bankwindow by
 * view id.
 */
public class DesignPopWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View mMenuView;
    private TextView classifyText;
    private TextView cchildText;
    private TextView brandText;
    private ExtendedEditText keyEdit;

    /**
     * Category groups from the typed query, with a "全部" entry at index 0 and, in any non-empty
     * child list, a "全部" child at its index 0; the chosen group is the one whose isCheck is true.
     */
    private List<ItemTypeGroupVO> mList = new ArrayList<ItemTypeGroupVO>();
    /**
     * Brands from the brand query, with a "全部" entry at index 0; the chosen brand is the one whose
     * isCheck is true.
     */
    private List<ItemTypeGroupVO> bList = new ArrayList<ItemTypeGroupVO>();
    /**
     * Status sent with the search: -1 for the all button, 0 for statusup, 1 for down.
     */
    private int status =-1;
    /**
     * Type code sent with the search; "-1" until a type button other than type1 is chosen.
     */
    private String type ="-1";
    /**
     * One wait dialog shared by both queries; it is created by whichever query runs first.
     */
    public WaitDialog loading = null;
    /**
     * Children of the currently chosen category group. The child picker's adapter shows this list,
     * so it is cleared and refilled whenever a group is picked.
     */
    private List<ItemTypeChildVO> list2 = new ArrayList<ItemTypeChildVO>();
    /**
     * Flag 1 hides type4 and relabels type2 and type3; flag 3 hides the brand row and relabels
     * type2 to type4. Each of the three flags starts its own category query, and any other flag
     * starts none, which leaves mList empty.
     */
    public DesignPopWindow(final Activity context,final int flag){
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView  = inflater.inflate(R.layout.pop_design_menu, null);
        TextView statusText= (TextView) mMenuView.findViewById(R.id.status);
        TextView typeText= (TextView) mMenuView.findViewById(R.id.type);
        classifyText= (TextView) mMenuView.findViewById(R.id.classifybox);
        cchildText= (TextView) mMenuView.findViewById(R.id.childbox);
        brandText= (TextView) mMenuView.findViewById(R.id.brandbox);
        keyEdit= (ExtendedEditText) mMenuView.findViewById(R.id.search);

        if(flag == 1){//项目
            statusText.setText("项目状态：");
            typeText.setText("项目类型：");
            RadioButton type2=(RadioButton) mMenuView.findViewById(R.id.type2);
            type2.setText("一般项目");
            RadioButton type3=(RadioButton) mMenuView.findViewById(R.id.type3);
            type3.setText("合作大项目");
            mMenuView.findViewById(R.id.type4).setVisibility(View.GONE);
            execAsynQueryTypeTask(context, BeauticianCommand.ITEM_TYPE, "项目");
        }else if(flag == 2){//产品
            statusText.setText("产品状态：");
            typeText.setText("产品类型：");
            execAsynQueryTypeTask(context, BeauticianCommand.PRODUCT_TYPE, "产品");
        }else if(flag == 3){//卡项
            statusText.setText("卡项状态：");
            typeText.setText("卡项类型：");
            mMenuView.findViewById(R.id.brandLayout).setVisibility(View.GONE);
            RadioButton type2=(RadioButton) mMenuView.findViewById(R.id.type2);
            type2.setText("会员卡");
            RadioButton type3=(RadioButton) mMenuView.findViewById(R.id.type3);
            type3.setText("综合卡");
            RadioButton type4=(RadioButton) mMenuView.findViewById(R.id.type4);
            type4.setText("活动卡");
            execAsynQueryTypeTask(context, BeauticianCommand.CARD_TYPE, "卡项");
        }

        // Builds the search request from state picked earlier. Since both lists fill
        // asynchronously, pressing search before the replies arrive finds no checked entries and
        // leaves those DesignVo fields unset.
        mMenuView.findViewById(R.id.searchbtn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DesignVo vo =new DesignVo();
                vo.intype = flag;
                //搜索关键词
                if(!keyEdit.getText().toString().equals("")){
                    vo.keyWord = keyEdit.getText().toString();
                }
                //选择品牌
                if(flag != 3) {
                    if (bList != null && bList.size() > 0) {
                        // The loop assigns the id of every checked brand, so the last checked one
                        // would win. The brand picker keeps at most one checked, and picking "全部"
                        // sends classid "".
                        for (int j = 0; j < bList.size(); j++) {
                            if(bList.get(j).isCheck){
                                vo.brandid = bList.get(j).classid;
                            }
                        }
                    }
                }
                //选择分类 子类
                if((mList != null)&&(mList.size() > 0)){
                    for(ItemTypeGroupVO vo1:mList){
                        if(vo1.isCheck){
                            vo.classid = vo1.classid;
                            //选择子类
                            if((vo1.list != null)&&(vo1.list.size() > 0)){
                                // Counts unchecked children. If every child is unchecked, the
                                // count equals the list size, so childid becomes "". For example,
                                // with children [全部, A, B] and none picked, j ends at 3.
                                int j = 0;
                                for(int i =0;i<vo1.list.size();i++){
                                    if(vo1.list.get(i).isCheck){
                                        vo.childid = vo1.list.get(i).classid;
                                    }else{j++;}
                                }
                                if(j == vo1.list.size()){vo.childid = "";}
                            }else{vo.childid = "";}
                        }
                    }
                }
                //选择状态
                vo.status = status;
                //选择类型
                vo.type = type;
                // Subscribers of DesignVo on the default EventBus receive the filter; the popup
                // stays open.
                EventBus.getDefault().post(vo);
            }
        });

        ((RadioGroup) mMenuView.findViewById(R.id.statusGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.all:{
                        status =-1;
                        break;
                    }
                    case R.id.statusup:{
                        status = 0;
                        break;
                    }
                    case R.id.down:{
                        status = 1;
                        break;
                    }
                }
            }
        });
        ((RadioGroup) mMenuView.findViewById(R.id.typeGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Codes depend on flag. Flag 1 hides type4, so type4 only yields a code for flags
                // 2 and 3.
                switch (checkedId){
                    case R.id.type1:{
                        type = "-1";
                        break;
                    }
                    case R.id.type2:{
                        if(flag == 1){//项目
                            type = "0";
                        }else if(flag == 2){
                            type = "CPLX03";
                        }else{
                            type = "KLX02";
                        }
                        break;
                    }
                    case R.id.type3:{
                        if(flag == 1){//项目
                            type = "1";
                        }else if(flag == 2){
                            type = "CPLX02";
                        }else{
                            type = "KLX03";
                        }
                        break;
                    }
                    case R.id.type4:{
                        if(flag == 2){
                            type = "CPLX04";
                        }else if(flag == 3){
                            type = "KLX04";
                        }
                        break;
                    }
                }
            }
        });
        //查询品牌
        execAsynQueryTypeTask(context);

        //初始化分类
        classifyText.setOnClickListener(this);
        //初始第子分类
        cchildText.setOnClickListener(this);
        //初始第品牌
        brandText.setOnClickListener(this);

        // The content view is set only after every listener is attached.
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
    /**分类子分类*/
    public void execAsynQueryTypeTask(final Context context,int type,String typeName) {
        // Populates mList for the given command; typeName is not read in the body.
        String token = AppContext.getContext().getToken();
        // The dialog is created once and reused by both queries, so each call only shows and later
        // dismisses the same instance.
        if(loading == null){
            loading = DialogHelper.getWaitDialog(context, loading,"正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(context, loading);
        HttpClientBase.postAsyn(context, token, type, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(context, loading);
                // Gson needs a TypeToken subclass to keep the generic List element type when
                // parsing the JSON array.
                TypeToken<List<ItemTypeGroupVO>> token = new TypeToken<List<ItemTypeGroupVO>>() {
                };
                Gson gson = new Gson();
                // If the response parses to null nothing is added; either way, like an empty
                // array, it leaves just the "全部" entry.
                List<ItemTypeGroupVO> list = gson.fromJson(result, token.getType());
                //添加到分类中
                if (list != null) {
                    // Entries are appended, not replaced, so a second call would add the groups a
                    // second time.
                    mList.addAll(list);
                }
                ItemTypeGroupVO vo =new ItemTypeGroupVO();
                vo.name = "全部";
                vo.classid = "";
                // Inserted after the server groups so that "全部", with empty classid, always sits
                // at index 0.
                mList.add(0,vo);
                // Only groups that already have children get a child "全部". Groups with a null or
                // empty child list stay that way, and the search then sends childid "".
                for (ItemTypeGroupVO vo1:mList){
                    if((vo1.list != null)&&(vo1.list.size() > 0)){
                        ItemTypeChildVO vo2 = new ItemTypeChildVO();
                        vo2.name = "全部";
                        vo2.classid = "";
                        vo1.list.add(0,vo2);
                    }
                }
            }
            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(context, loading);
            }
        });
    }
    /**品牌*/
    public void execAsynQueryTypeTask(final Context context) {
        String token = AppContext.getContext().getToken();
        if(loading == null){
            loading = DialogHelper.getWaitDialog(context, loading,"正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(context, loading);
        HttpClientBase.postAsyn(context, token, BeauticianCommand.ITEM_BRAND, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(context, loading);
                TypeToken<List<ItemTypeGroupVO>> token = new TypeToken<List<ItemTypeGroupVO>>() {
                };
                Gson gson = new Gson();
                List<ItemTypeGroupVO> list = gson.fromJson(result, token.getType());
                //添加到品牌中
                bList.addAll(list);
                ItemTypeGroupVO vo =new ItemTypeGroupVO();
                vo.name = "全部";
                vo.classid = "";
                // Index 0 is "全部" with classid "", so picking it sends an empty brand id.
                bList.add(0,vo);
            }
            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(context, loading);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Maps each picker view id to a bankwindow mode: 0 for category, 1 for child category, 2
        // for brand.
        switch (v.getId()){
            case R.id.classifybox:{//分类
                bankwindow(classifyText,0);
                break;
            }
            case R.id.childbox:{//子分类
                bankwindow(cchildText,1);
                break;
            }
            case R.id.brandbox:{//品牌
                bankwindow(brandText,2);
                break;
            }
            default:break;
        }
    }

    /**
     * Opens a single-choice list dialog for the mode and writes the picked name into textView.
     * Mode 0 also resets the child picker, and mode 1 writes into the children of the currently
     * checked group.
     */
    private void bankwindow(final TextView textView, final int type) {
        //分类
        if(type == 0){
        	// A size of 1 means only the "全部" entry came back, so it is checked directly and no
        	// dialog is shown.
        	if (mList.size()==1) {
        		mList.get(0).isCheck = true;
        		AppToast.show("暂无更多分类");
			}else {
				// The adapter gets a snapshot copy, but its positions still line up with mList
				// because both lists are read from the same state when the dialog opens.
				final List<ItemTypeGroupVO> list1 =new ArrayList<ItemTypeGroupVO>();
				list1.addAll(mList);
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setAdapter(new SimpleBaseAdapter<ItemTypeGroupVO>(context, list1) {
							public int getItemResource() {
								return android.R.layout.simple_list_item_1;
							}
							public View getItemView(int position, View convertView, ViewHolder holder) {
								final ItemTypeGroupVO vo1 = getItem(position);
								TextView names = holder.getView(android.R.id.text1);
								names.setText("" + vo1.name);
								return convertView;
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Exactly one group ends up checked, the one at position which;
								// all others are cleared.
								for (int i = 0; i < mList.size(); i++) {
									if(i == which){
										mList.get(i).isCheck = true;
										// Resets the chosen group's children and copies them into
										// list2. This makes a previously picked child from any
										// group count as unpicked, so the search would send
										// childid "".
										list2.clear();
										if(mList.get(i).list != null){
											if((mList.get(i).list != null)&&(mList.get(i).list.size() > 0)){
												for(int y = 0; y<mList.get(i).list.size(); y++){
													mList.get(i).list.get(y).isCheck = false;
												}
											}
											list2.addAll(mList.get(i).list);
										}
										// The child label is reset to match the cleared child
										// flags.
										cchildText.setText("全部");
									}else{
										mList.get(i).isCheck = false;
									}
								}
								textView.setText("" + list1.get(which).name);
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
        }else if(type == 1){
        	// list2 is empty until a group with children has been picked, and then the toast is
        	// shown instead.
        	if (list2!=null&&list2.size()!=0) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(context)
        				.setAdapter(new SimpleBaseAdapter<ItemTypeChildVO>(context, list2) {
        					public int getItemResource() {
        						return android.R.layout.simple_list_item_1;
        					}
        					public View getItemView(int position, View convertView, ViewHolder holder) {
        						final ItemTypeChildVO vo1 = getItem(position);
        						TextView names = holder.getView(android.R.id.text1);
        						names.setText("" + vo1.name);
        						return convertView;
        					}
        				}, new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						// The position which indexes the checked group's own child list.
        						// That list holds the same entries, in the same order, that list2
        						// received when the group was picked.
        						for (int i = 0; i < mList.size(); i++) {
        							if(mList.get(i).isCheck){
        								for (int y = 0; y < mList.get(i).list.size(); y++) {
        									if(y == which){
        										mList.get(i).list.get(y).isCheck = true;
        										textView.setText(mList.get(i).list.get(y).name);
        									}else{
        										mList.get(i).list.get(y).isCheck = false;
        									}
        								}
        							}
        						}
        					}
        				});
        		AlertDialog dialog = builder.create();
        		dialog.show();
			}else {
				// The label is reset to "全部" even when no dialog opens, matching a search that
				// sends childid "".
				cchildText.setText("全部");
				AppToast.show("暂无更多子分类");
			}
        //品牌
        }else if(type == 2){
        	// bList is empty until the brand reply arrives.
        	if ((bList!=null)&&(bList.size()!=0)) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(context)
        				.setAdapter(new SimpleBaseAdapter<ItemTypeGroupVO>(context, bList) {
        					public int getItemResource() {
        						return android.R.layout.simple_list_item_1;
        					}
        					public View getItemView(int position, View convertView, ViewHolder holder) {
        						final ItemTypeGroupVO v = getItem(position);
        						TextView names = holder.getView(android.R.id.text1);
        						names.setText("" + v.name);
        						return convertView;
        					}
        				}, new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						// Leaves exactly one brand checked, so the search loop sends that
        						// brand's classid.
        						for (int i = 0; i < bList.size(); i++) {
        							if(i == which){
        								bList.get(i).isCheck = true;
        							}else{
        								bList.get(i).isCheck = false;
        							}
        						}
        						textView.setText(""+bList.get(which).name);
        					}
        				});
        		AlertDialog dialog = builder.create();
        		dialog.show();
			}else {
				AppToast.show("暂无更多品牌");
			}
        }
    }

}
