/*
 * Binds a list of card detail records into rows, where each row shows a header (name, type,
 * amount, total and remaining counts, remark, used mark) over a nested NoScrollListView of that
 * card's services, bound by the inner CardDetail adapter. Tapping a card header flips the record's
 * isShow flag and redraws the list, which shows or hides its service list. Card and service rows
 * share state through the record objects: the card's lefttimesCount, set while binding the header,
 * is read by its service rows both when drawing and when clicked. A service tap runs count checks
 * and then passes the service record, with the card's detailid and goodsname, to the
 * ItemClickListener set through setItemClickListener.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.view.NoScrollListView;
import com.syvaren.vo.usecard.CardDetailInfoVO;
import com.syvaren.vo.usecard.CardServiceInfoVO;

import java.util.List;

public class UseCardListAdapter extends SimpleBaseAdapter<CardDetailInfoVO>{
	private ItemClickListener itemClickListener;
	public UseCardListAdapter(Context context, List<CardDetailInfoVO> data) {
		super(context, data);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_usecard;
	}


	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		final CardDetailInfoVO vo = getItem(position);
		View cardLayout = holder.getView(R.id.card_layout);
		View membercardLayout = holder.getView(R.id.card_membercard);
		RelativeLayout remarkLayout = (RelativeLayout) holder.getView(R.id.remarkLayout);
		TextView nameText=(TextView) holder.getView(R.id.card_goodsname);
		TextView typeText=(TextView) holder.getView(R.id.card_goodstype);
		TextView amountText=(TextView) holder.getView(R.id.card_buyamount);
		TextView timesText=(TextView) holder.getView(R.id.card_times);
		EditText extendedEditText=(EditText) holder.getView(R.id.bzhuEdit); 		
		TextView lefttimesText=(TextView) holder.getView(R.id.card_lefttimes);
		ImageView image=(ImageView) holder.getView(R.id.card_img);
		NoScrollListView mListView=(NoScrollListView) holder.getView(R.id.card_listView);
		ImageView haduseImg=(ImageView) holder.getView(R.id.card_haduse);
		// Only the values 0 and 1 change the member card area's visibility.
		if (vo.membercard == 0) {
			membercardLayout.setVisibility(View.VISIBLE);
		}else if(vo.membercard ==1){
			membercardLayout.setVisibility(View.GONE);
		}
		// A null remark hides the whole remark block, but an empty string still shows it with
		// empty text.
		if(vo.remark !=null){
			remarkLayout.setVisibility(View.VISIBLE);
			extendedEditText.setText(vo.remark);
		}else{
			remarkLayout.setVisibility(View.GONE);
		}
		
		nameText.setText(vo.goodsname);
		typeText.setText(vo.goodstype);
		// The amount gets the yuan suffix, so a buyamount of 100 shows as "100元".
		amountText.setText(vo.buyamount+"元");
		
		//总次数空（最拼），或=-99（无限制）--> 显示"不限"；
		//总次数有值  --> 显示"x次"
		String times = (StringUtil.isBlank(vo.times) || vo.times.equals("-99"))
				? "不限" : vo.times + "次";
		timesText.setText(times);

		//2. 剩余次数： 
		//空(最拼）或=-99（无限制）--> 显示"不限"；
		//未使用时取剩余次数，已使用时显示当前计数
		String lefttimes;
		if(StringUtil.isBlank(vo.lefttimes) || vo.lefttimes.equals("-99")){
			lefttimes = "不限";
		} else {
			// An unused card reparses its count from the string on every bind, so lefttimes "5"
			// gives lefttimesCount 5 and "5次"; once hadUse is true the string is not read and the
			// value already in lefttimesCount is shown, so later binds do not overwrite it.
			if(!vo.hadUse){
				vo.lefttimesCount =  Integer.valueOf(vo.lefttimes);
				lefttimes = vo.lefttimesCount + "次";
			} else {
				lefttimes = vo.lefttimesCount + "次";
			}
		}
		lefttimesText.setText(lefttimes);

		//3. 耗卡服务
		mListView.setAdapter(new CardDetail(context,vo));
		
		// The state lives in the record, so a recycled row view redraws with the right open or
		// closed service list and arrow icon.
		mListView.setVisibility(vo.isShow?View.VISIBLE:View.GONE);
		image.setImageResource(vo.isShow? R.drawable.card_service_up:R.drawable.card_service_down);
		
		//4. 已使用的耗卡，显示标记
		haduseImg.setVisibility(vo.hadUse ? View.VISIBLE : View.GONE);
		cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vo.isShow = !vo.isShow;
				// A full redraw rebinds every row, including the nested service adapters, which
				// picks up the flipped isShow.
				notifyDataSetChanged();
			}
		});
		return convertView;
		
	}
	
	/**
	 * Binds one card's services from cdVO.list and keeps the parent record so rows can read and
	 * cap against the card's remaining count.
	 */
	public class CardDetail extends SimpleBaseAdapter<CardServiceInfoVO>{
		private CardDetailInfoVO cdVO;
		public CardDetail(Context context, CardDetailInfoVO cdVO) {
			super(context, cdVO.list);
			this.cdVO=cdVO;
			
		}

		@Override
		public int getItemResource() {
			return R.layout.item_usecard_service;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final CardServiceInfoVO vo=getItem(position);
			TextView nameText=(TextView) holder.getView(R.id.card_servicename);
			TextView lefttimesText=(TextView) holder.getView(R.id.card_servicelefttimes);
			View bgView = holder.getView(R.id.card_servicebg);
			ImageView haduseImg=(ImageView) holder.getView(R.id.card_haduse);
			//1.服务名称
			boolean isPresent;//是否赠送
			// A buytype2 of "赠送" marks a gifted service, whose name gets that label appended and
			// is drawn in the hot_text color.
			if(vo.buytype2 != null && vo.buytype2.equals("赠送")){
				isPresent = true;
			} else {
				isPresent = false;
			}
			if(isPresent){
				nameText.setText(vo.servicename + " (" + vo.buytype2 + ") ");
				nameText.setTextColor(context.getResources().getColor(R.color.hot_text));
			} else {
				nameText.setText(vo.servicename);
			}
			
			//2.服务剩余次数
			// 2.1 服务剩余次数为空(最拼),=-99（无限制） 显示"不限"
			// 2.2 timestype=KXJCLX02 显示"抵扣总次数"，否则显示（剩余xx次）
			String servicelefttimes;
			if(StringUtil.isBlank(vo.servicelefttimes) 
					|| vo.servicelefttimes.equals("-99") ){
				servicelefttimes = "不限";
			}else{
				// Per the existing comment, "0" means the service uses the card's count, so it
				// takes cdVO.lefttimesCount; otherwise an unused service parses its own string,
				// and a used one keeps its current count.
				if(vo.servicetimes.equals("0")){// 次数与耗卡次数一样
					vo.servicelefttimesCount = cdVO.lefttimesCount;
				}else{
					if(!vo.hadUse){
						vo.servicelefttimesCount =  Integer.valueOf(vo.servicelefttimes);
					}
				}
				// A timestype of "KXJCLX02" shows the fixed label "抵扣总次数" in place of a count;
				// null or any other value shows "剩余N次".
				if(vo.timestype != null){
					if(vo.timestype.equals("KXJCLX02")){// 抵扣总次数
						servicelefttimes = "抵扣总次数";
					}else{
						servicelefttimes = "剩余"+vo.servicelefttimesCount+"次";
					}
				}else{
					servicelefttimes = "剩余"+vo.servicelefttimesCount+"次";
				}
			}
			
			lefttimesText.setText(servicelefttimes);
			
			haduseImg.setVisibility(vo.hadUse ? View.VISIBLE:View.GONE);
			bgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1)点击前判断消费的次数是否为0，为0不能消费；否则可消费；
					if(!StringUtil.isBlank(cdVO.lefttimes)
							&& !cdVO.lefttimes.equals("-99")){
						if(!StringUtil.isBlank(vo.servicelefttimes) 
								&& !vo.servicelefttimes.equals("-99")){
							if(!vo.hadUse){
								if(cdVO.lefttimesCount == 0){
									AppToast.show("卡剩余次数为0，不能耗卡！");
									return;
								}
							}
						}
					}
					// A null service count shows the zero-count toast and skips the listener.
					if(vo.servicelefttimes == null){
						AppToast.show("剩余次数为0，不能耗卡！");
					}else{
						// A "0" service count blocks only unused services; a used one still
						// reaches the listener.
						if(vo.servicelefttimes.equals("0") ){
							if(!vo.hadUse){
								AppToast.show("剩余次数为0，不能耗卡！");
								return;
							}
						}
						if(!StringUtil.isBlank(cdVO.lefttimes) 
								&& !cdVO.lefttimes.equals("-99")
								&& !StringUtil.isBlank(vo.servicelefttimes) ){
							// The handed-off count is capped at the card's remaining count: card
							// count 2 with service "5" sets servicelefttimesCount to 2.
							if(cdVO.lefttimesCount < Integer.valueOf(vo.servicelefttimes)){
								vo.servicelefttimesCount = cdVO.lefttimesCount;
							}
						}
						// setItemClickListener must have been called before any tap gets this far.
						itemClickListener.onClick(vo, cdVO.detailid, cdVO.goodsname);
					}
				}
			});
			
			return convertView;
		}
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener{
		void onClick(CardServiceInfoVO serviceVO,String detailId, String goodsName);
	}
}
