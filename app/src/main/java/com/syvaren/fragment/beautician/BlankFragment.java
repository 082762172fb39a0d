/*
 * The list view and its adapter share one List, so the click handler reads the same rows the
 * adapter shows. onCreateView builds a plain ListView and loads the category at once. Each reload
 * replaces the rows through replaceAll. chooseNumber checks the typed amount and appends a
 * separate copy of the product to the cart, leaving the listed row untouched.
 */
package com.syvaren.fragment.beautician;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.price.PriceInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One product-category page of PurshListActivity: the stocked products of the category (all of
 * them for an empty classid). Tapping a product asks for a quantity and puts the product, with
 * that quantity as its number, into the shared cart SPApplication.priceInfoVOs, which the order
 * screen ("activity") reads when it resumes. PurshListActivity drops the picks that the stock
 * cannot cover when the user goes back.
 */
public class BlankFragment extends Fragment {

	private static final String ARG_CLASSID = "classid";

	/**
	 * Handed to the adapter in onCreateView; rows arrive only through mAdapter.replaceAll, which
	 * fills this same list.
	 */
	private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();
	private MyAdapter mAdapter;

	public static BlankFragment newInstance(String classid, String flag, String activity) {
		BlankFragment fragment = new BlankFragment();
		Bundle args = new Bundle();
		// Only the category is stored; queryGoodsInfoTask reads it back from the arguments.
		args.putString(ARG_CLASSID, classid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		mAdapter = new MyAdapter(getActivity(), mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseNumber(mList.get(position));
			}
		});
		// Nulls send no filter, so the first load asks for the whole category.
		queryGoodsInfoTask(null, null, null, null);
		return listView;
	}

	/**
	 * Loads this page's products; a filter from FilterListWindow comes as its key and value (for
	 * example "houseid" and a warehouse id) and is sent along with the category.
	 */
	public void queryGoodsInfoTask(String value, String flag, String activity, String key) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Needs the arguments set by newInstance; a fragment created any other way has none, and
		// this line throws NullPointerException.
		String classid = getArguments().getString(ARG_CLASSID);
		// A blank classid is left out of params entirely rather than sent as an empty value.
		if (!StringUtil.isBlank(classid)) {
			params.put("classid", classid);
		}
		if (key != null) {
			// Each call builds a fresh map, so only the latest filter is sent; it is not combined
			// with earlier ones.
			params.put(key, value);
		}
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_PURSHLIST_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// Gson gives null for an empty body, and replaceAll(null) then empties the list.
				List<PriceInfoVO> list = new Gson().fromJson(result, new TypeToken<List<PriceInfoVO>>() {}.getType());
				mAdapter.replaceAll(list);
			}

			// A failed load leaves the rows already shown.
			@Override
			public void doFail(String request) {
			}
		});
	}

	private void chooseNumber(final PriceInfoVO vo) {
		final EditText numberEdit = new EditText(getActivity());
		// Allows digits and a decimal point only; the field can still be left empty, which
		// parseFloat rejects below.
		numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(getActivity()).setTitle(vo.name).setView(numberEdit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String number = numberEdit.getText().toString();
						try {
							// Zero or negative amounts are refused; for example "0.5" passes,
							// while "0" and "" do not.
							if (Float.parseFloat(number) <= 0) {
								AppToast.show("请输入正确的数量");
								return;
							}
						} catch (NumberFormatException e) {
							AppToast.show("请输入正确的数量");
							return;
						}
						// Each pick is its own cart entry; going back merges entries of one product.
						PriceInfoVO picked = new Gson().fromJson(new Gson().toJson(vo), PriceInfoVO.class);
						// The typed text is stored as it is, for example "2.5", not as a parsed
						// number.
						picked.number = number;
						SPApplication.priceInfoVOs.add(picked);
						AppToast.show("已添加 " + vo.name + " × " + number);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO> {

		public MyAdapter(Context context, List<PriceInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return android.R.layout.simple_list_item_2;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			PriceInfoVO vo = getItem(position);
			TextView nameText = holder.getView(android.R.id.text1);
			TextView stockText = holder.getView(android.R.id.text2);
			nameText.setText(vo.name);
			// A null unitname shows nothing after the stock count, for example "库存 12    单价 30元".
			stockText.setText("库存 " + vo.curstocknum + (vo.unitname == null ? "" : vo.unitname) + "    单价 " + vo.price + "元");
			return convertView;
		}
	}
}
