/*
 * Form that either creates a store or edits an existing one, depending on whether the launching
 * Intent carries a StoreInfoVO under "vo". The user types a name and picks a type from a
 * three-item dialog; the type is stored as its code. createStoreTask checks both values, then
 * posts SAVE_STORE with the name and type code, adding storeid when editing. After a successful
 * save it sets result 7112 and finishes, which makes BossStoreActivity reload its list.
 */
package com.syvaren.activity.job.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建门店
 *
 */
public class CreateStoreActivity extends BaseActivity {

	private EditText nameText;
	/**
	 * Holds the type code, not the display name. It stays null until the dialog sets it or edit
	 * mode fills it in, and a null value fails validation.
	 */
	private String type;
	/**
	 * Parallel to typeNames: index i in one array pairs with index i in the other, and the dialog
	 * returns that index.
	 */
	private String[] typeIDs = new String[]{"DMLX02","DMLX03","DMLX04"};
	private String[] typeNames = new String[]{"总店","分店","加盟店"};
	
	/**
	 * Non-null only in edit mode, where it supplies the prefilled values and the storeid that is
	 * sent.
	 */
	private StoreInfoVO vo = null;
	private boolean isModify = false;
	
	public WaitDialog loading = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_store;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_create_store_type_layout).setOnClickListener(this);
		findViewById(R.id.id_create_store_confirm).setOnClickListener(this);

		nameText = (EditText) findViewById(R.id.id_create_store_name);
		
		vo = (StoreInfoVO) getIntent().getSerializableExtra("vo");
    	if (vo == null) {
    		((TextView) findViewById(R.id.head_title)).setText("创建门店");
		}else {
			isModify = true;
			((TextView) findViewById(R.id.head_title)).setText("修改门店");
			nameText.setText(vo.storename);
			// The existing code is kept so an edit can be saved without reopening the dialog. An
			// unknown code leaves the label empty but is still sent.
			type = vo.type;
			String typeName = "";
			switch (vo.type) {
			case "DMLX02":
				typeName = "总店";
				break;
			case "DMLX03":
				typeName = "分店";
				break;
			case "DMLX04":
				typeName = "加盟店";
				break;
			default:
				break;
			}
			((TextView) findViewById(R.id.id_create_store_type)).setText(typeName);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_create_store_type_layout:
			chooseItem();
			break;
		case R.id.id_create_store_confirm:
			createStoreTask();
			break;
		}
	}
	
	private void chooseItem() {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(typeNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The tapped index selects from both arrays. For example, item 1 stores "DMLX03"
				// and displays "分店".
				type = typeIDs[item];
				((TextView)findViewById(R.id.id_create_store_type)).setText(typeNames[item]);
			}
		}).create();
		dialog.show();
	}
	
	private void createStoreTask() {
		// The name is trimmed, so a name made only of spaces fails the blank check.
		final String storename = nameText.getText().toString().trim();

		if (StringUtil.isBlank(storename)) {
			AppToast.show("请填写门店名称");
			return;
		}
		
		if (StringUtil.isBlank(type) || StringUtil.isBlank(type)) {
			AppToast.show("请选择门店类型");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("storename", storename);
		params.put("type", type);
		if (isModify) {
			// storeid is added only when editing, so a create request carries just the name and
			// type.
			params.put("storeid", vo.storeid);
		}
		
		// The wait dialog is built once and reused if the user submits again after a failure.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(this, loading);

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_STORE,params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						if (isModify) {
							AppToast.show("修改成功");
						}else {
							AppToast.show("创建成功");
						}
						// 7112 is the result code BossStoreActivity checks before reloading its
						// store list.
						setResult(7112);
						finish();
						// finish() only schedules the teardown, so this dismiss still runs against
						// this activity.
						loading.dismiss(CreateStoreActivity.this, loading);
					}

					@Override
					public void doFail(String message) {
						// On failure the form stays open with its input intact, so the user can
						// submit again.
						loading.dismiss(CreateStoreActivity.this, loading);
					}
				});
	}
}
