/*
 * Full-screen popup that gathers bill-list filters (date range, name, type, status, audit status
 * and store) and reports them as strings. With intype "2", the same layout is relabelled for
 * report approval: the type row is hidden and the state lists carry approval values. Each picker
 * row opens a sub-window that is created on first use; its callback stores the chosen id in a
 * field and updates that row's label. Confirm reads the name box and calls tofilter, which passes
 * all seven values to BillFilterListener and dismisses. The all button clears every value first
 * and then reports.
 */
package com.syvaren.view.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.vo.bill.BillFilterInfoVO;

import java.util.ArrayList;
import java.util.List;

public class BillFilterWindow extends PopupWindow implements View.OnClickListener{

	private View mView;
	private Context context;
	//日期
	private String startDate="";
	/**
	 * Set together with startDate from the date window as year-month-day strings; both stay empty
	 * until a range is confirmed or the all button resets them.
	 */
	private String endDate="";
	//姓名
	private String name="";
	//消费类型
	private String type="";
	//消费状态
	private String status="";
	//窗口类型，"2"为呈报审批
	private String intype;
	//审核状态
	private String examstatus="";
	//门店
	private String storeid="";
	//审核状态
	private List<BillFilterInfoVO> stateshList = new ArrayList<BillFilterInfoVO>();
	//消费单状态
	private List<BillFilterInfoVO> stateList = new ArrayList<BillFilterInfoVO>();
	//消费类型
	private List<BillFilterInfoVO> typeList = new ArrayList<BillFilterInfoVO>();
	//可选门店
	private List<StoreInfoVO> storeInfoVOs= new ArrayList<StoreInfoVO>();
	
	//杂货
	private BillDateWindow dateWindow;
	/**
	 * BillDateWindow and BillListWindow instances are created on first use and then reused for
	 * every later opening.
	 */
	private BillListWindow stateshWindow;
	private BillListWindow stateWindow;
	private BillListWindow typeWindow;
	/**
	 * The box is read only when confirm is tapped; typing alone does not update name.
	 */
	private EditText nameText;
	
	/**
	 * Must be set before confirm or the all button is tapped, because tofilter calls it without a
	 * null check.
	 */
	private BillFilterListener billFilterListener;
	
	/**
	 * intype must be non-null, because init and the show methods compare it with equals.
	 */
	public BillFilterWindow(Context context,String intype){
		super(context);
		this.context=context;
		this.intype=intype;
		mView=LayoutInflater.from(context).inflate(R.layout.window_bill_filter, null);
		init();
	}
	
	private void init(){
		//返回
		mView.findViewById(R.id.navBack).setOnClickListener(this);
		//确认
		mView.findViewById(R.id.window_bill_confirm).setOnClickListener(this);
		//全部（清空筛选条件）
		TextView allText = (TextView) mView.findViewById(R.id.head_more);
		allText.setText("全部");
		allText.setVisibility(View.VISIBLE);
		allText.setOnClickListener(this);
		
		//姓名
		nameText = (EditText)mView.findViewById(R.id.window_bill_searchText);
		
		//呈报状态
		mView.findViewById(R.id.window_billsh_state).setOnClickListener(this);
		//消费状态
		mView.findViewById(R.id.window_bill_state).setOnClickListener(this);
		//消费类型
		mView.findViewById(R.id.window_bill_type).setOnClickListener(this);
		//日期
		mView.findViewById(R.id.window_bill_date).setOnClickListener(this);
		//门店
		mView.findViewById(R.id.window_bill_storied).setOnClickListener(this);
		
		// Report-approval mode relabels the status rows and the date row, hides the
		// consumption-type row and changes the name hint. Any other value keeps the bill layout
		// and changes only the title.
		if(intype.equals("2")){
			//呈报状态
			((TextView)mView.findViewById(R.id.statesh_context)).setText("呈报状态");
			((TextView)mView.findViewById(R.id.state_context)).setText("呈报类型");
			((TextView)mView.findViewById(R.id.head_title)).setText("呈报审批");
			//消费单状态
			mView.findViewById(R.id.window_bill_state).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.window_bill_type).setVisibility(View.GONE);
			//姓名处的输入提示
			((TextView)mView.findViewById(R.id.window_bill_searchText)).setHint("请输入申请人");
			//日期
			((TextView)mView.findViewById(R.id.date_context)).setText("呈报日期");
			
		}else{
			((TextView)mView.findViewById(R.id.head_title)).setText("消费单");
		}
		
		// Only master users see the store row, and their store list is copied into storeInfoVOs
		// once, here at construction.
		if(AppUtil.isMaster()){
			mView.findViewById(R.id.window_bill_storied).setVisibility(View.VISIBLE);
			if(AppContext.getContext().getUserVO().storeList.size()>0)
				this.storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
		}else{
			mView.findViewById(R.id.window_bill_storied).setVisibility(View.GONE);
		}
		
		// Each option list is filled once per window, and its contents depend on intype, which is
		// fixed at construction.
		setStateshList();
		setStateList();
		setTypeList();
		
		this.setContentView(mView);
		this.setFocusable(true);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.FilterWindowAnim);
		this.setBackgroundDrawable(new ColorDrawable(0x50000000));
		
	}
	/**
	 * 设置审核状态（呈报时为呈报状态）
	 */
	private void setStateshList(){
		// Ids 0, 1 and 2 are used in both modes; only the label of the first entry differs.
		if(intype.equals("2")){
			addData(stateshList, "待审批", "0", R.drawable.bill_state_wjz);
		}else{
			addData(stateshList, "未审核", "0", R.drawable.bill_state_wjz);
		}
		
		addData(stateshList, "已通过", "1", R.drawable.bill_state_yjz);
		addData(stateshList, "未通过", "2", R.drawable.bill_state_zf);
	}
	
	/**
	 * 消费单状态（呈报时为呈报类型）
	 */
	private void setStateList(){
		// Report mode uses ids 0 to 2 and bill mode uses the S21xx codes, so the status value
		// passed to the listener depends on intype.
		if(intype.equals("2")){
			addData(stateList, "其他", "0", R.drawable.bill_state_wjz);
			addData(stateList, "请假", "1", R.drawable.bill_state_yjz);
			addData(stateList, "休息", "2", R.drawable.bill_state_yjz);
		}else{
			addData(stateList, "未结账", "S2102", R.drawable.bill_state_wjz);
			addData(stateList, "已结账", "S2103", R.drawable.bill_state_yjz);
			addData(stateList, "作废", "S2104", R.drawable.bill_state_zf);
		}
	}


	/**
	 * 消费类型
	 */
	private void setTypeList(){
		
		// Fourteen types with codes S1802 through S1815, in order; when one is chosen its code
		// becomes type.
		addData(typeList, "购买", "S1802", R.drawable.bill_type_gm);
		
		addData(typeList, "充值", "S1803", R.drawable.bill_type_cz);
		
		addData(typeList, "还款", "S1804", R.drawable.bill_type_hk);
		
		addData(typeList, "开户", "S1805", R.drawable.bill_type_kh);
		
		addData(typeList, "退款", "S1806", R.drawable.bill_type_tk);
		
		addData(typeList, "补欠款", "S1807", R.drawable.bill_type_blqk);
		
		addData(typeList, "销户", "S1808", R.drawable.bill_type_xh);
		
		addData(typeList, "耗卡", "S1809", R.drawable.bill_type_xk);
		
		addData(typeList, "取款", "S1810", R.drawable.bill_type_qk);
		
		addData(typeList, "散客消费", "S1811", R.drawable.bill_type_skxf);
		
		addData(typeList, "转次卡", "S1812", R.drawable.bill_type_zck);
		
		addData(typeList, "转会员卡", "S1813", R.drawable.bill_type_zhyk);
		
		addData(typeList, "员工购买", "S1814", R.drawable.bill_type_yggm);
		
		addData(typeList, "划卡", "S1815", R.drawable.bill_type_huak);
		
	}
	
	/**
	 * Builds one option from a label, the id passed back when the option is chosen, and an icon
	 * resource, then appends it to the given list.
	 */
	private void addData(List<BillFilterInfoVO> list,String name,String id,int imageId){
		BillFilterInfoVO vo = new BillFilterInfoVO();
		vo.name=name;
		vo.id=id;
		vo.imageId=imageId;
		list.add(vo);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.navBack:
			dismiss();
			break;
		
		//清空
		case R.id.head_more:
			// Resets every criterion and row label and then reports at once, so the listener
			// receives seven empty strings. The name box keeps its text and is read again on the
			// next confirm.
			startDate="";
			endDate="";
			name="";
			type="";
			status="";
			examstatus="";
			storeid="";
			
			((TextView)mView.findViewById(R.id.window_bill_statesh_text)).setText("点击选择状态");
			((TextView)mView.findViewById(R.id.window_bill_state_text)).setText("点击选择状态");
			((TextView)mView.findViewById(R.id.window_bill_type_text)).setText("点击选择消费类型");
			((TextView)mView.findViewById(R.id.window_bill_date_text)).setText("请选择日期");
			((TextView)mView.findViewById(R.id.window_bill_state_stories)).setText("点击选择门店");
			
			tofilter();
			
			break;
			
		case R.id.window_bill_confirm:
			// Name is taken only here and trimmed, so " abc " becomes "abc".
			name = nameText.getText().toString().trim();
			tofilter();
			break;
			
		case R.id.window_bill_storied:
			storewindow();
			break;
		case R.id.window_bill_state:
			showStateWindow();
			break;
		case R.id.window_billsh_state:
			showStateshWindow();
			break;
			
		case R.id.window_bill_type:
			showTypeWindow();
			break;
			
		case R.id.window_bill_date:
			showDateWindow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lists the master's stores in a plain dialog. Picking one only stores its id and shows its
	 * name; nothing is reported until confirm.
	 */
	private void storewindow() {
		// A local final copy lets the click callback index exactly the items the adapter displays.
		final List<StoreInfoVO> list = new ArrayList<StoreInfoVO>();
			
		list.addAll(storeInfoVOs);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog =  builder.setAdapter(new SimpleBaseAdapter<StoreInfoVO>(context,list) {
			
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
			
			@Override
			public View getItemView(int position, View convertView,
					SimpleBaseAdapter<StoreInfoVO>.ViewHolder holder) {
				StoreInfoVO vo = getItem(position);
				TextView nameText = (TextView) holder.getView(android.R.id.text1);
				nameText.setText(vo.storename);
				
				return convertView;
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position in list.
				storeid = list.get(which).storeid;
				((TextView)mView.findViewById(R.id.window_bill_state_stories)).setText(""+ list.get(which).storename);
			}
		}).create();
		
		dialog.show();
	}
	
	
	/**
	 * The date window is built once, titled according to mode, and wired to store the range and
	 * show it as the start date, 至, and the end date.
	 */
	private void showDateWindow(){
		if(dateWindow==null){
			dateWindow = new BillDateWindow(context);
			if(intype.equals("2")){
				dateWindow.setWindowTitle("呈报审批");
			}else{
				dateWindow.setWindowTitle("消费日期");
			}
			dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
				
				@Override
				public void onClick(String startText, String endText) {
					startDate=startText;
					endDate=endText;
					((TextView)mView.findViewById(R.id.window_bill_date_text)).setText(startText+"至"+endText);
				}
			});
		}
		// context must be an Activity, because its decor view anchors the full-screen popup at the
		// top-left corner.
		dateWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * The status picker writes an id from stateList, so its meaning follows intype.
	 */
	private void showStateWindow(){
		if(stateWindow==null){
			stateWindow = new BillListWindow(context,stateList,intype);
			stateWindow.setItemClickListener(new BillListWindow.ItemClickListener() {
				@Override
				public void onClick(String id, String name) {
					status = id;
					((TextView)mView.findViewById(R.id.window_bill_state_text)).setText(name);
				}
			});
		}
		stateWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * The audit-status picker writes id 0, 1 or 2 from stateshList into examstatus.
	 */
	private void showStateshWindow(){
		if(stateshWindow==null){
			stateshWindow = new BillListWindow(context,stateshList,intype);
			stateshWindow.setItemClickListener(new BillListWindow.ItemClickListener() {
				@Override
				public void onClick(String id, String name) {
					examstatus = id;
					((TextView)mView.findViewById(R.id.window_bill_statesh_text)).setText(name);
				}
			});
		}
		stateshWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * The type picker writes one of the type codes into type.
	 */
	private void showTypeWindow(){
		if(typeWindow==null){
			typeWindow = new BillListWindow(context,typeList,intype);
			typeWindow.setItemClickListener(new BillListWindow.ItemClickListener() {
				
				@Override
				public void onClick(String id, String name) {
					type = id;
					((TextView)mView.findViewById(R.id.window_bill_type_text)).setText(name);
				}
			});
		}
		typeWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * Always closes the filter window after reporting, whether called from confirm or from the all
	 * button.
	 */
	private void tofilter(){
		billFilterListener.onClick(startDate, endDate, name, type, status, examstatus, storeid);
		dismiss();
	}
	
	public void setBillFilterListener(BillFilterListener billFilterListener){
		this.billFilterListener=billFilterListener;
	}
	
	/**
	 * Values arrive in field order; dates are year-month-day strings from BillDateWindow, and a
	 * date range never chosen arrives as empty strings.
	 */
	public interface BillFilterListener{
		void onClick(String startDate,String endDate,String name,String type,String status,String examstatus,String storeid);
	}
}
