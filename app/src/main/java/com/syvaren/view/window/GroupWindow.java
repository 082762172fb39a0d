/*
 * Shows a full-screen, focusable popup listing group staff fetched from the server, and passes the
 * chosen entry to a registered listener. The constructor inflates the layout, and init wires the
 * background, cancel and "all" views to onClick, configures the window, then starts an
 * asynchronous post. Its success callback parses the JSON into grouplist and binds an adapter to
 * the list view. Row clicks and the "all" view call itemClickListener and then dismiss, so a
 * listener must be set before the user taps.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.job.GroupListVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Single-list popup of group staff; selecting a row returns its name and id, and "All" returns
 * null and 0.
 */
public class GroupWindow extends PopupWindow implements View.OnClickListener {

    private View mView, groupLayout;
    private ListView mListView;
    /**
     * Backing data handed to the adapter; replies are appended with addAll, never cleared, so a
     * second successful load would add to the existing rows.
     */
    private List<GroupListVO> grouplist = new ArrayList<GroupListVO>();
    private Context context;

    public GroupWindow(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent; the window size comes from the setWidth and setHeight calls
        // in init instead.
        mView = LayoutInflater.from(context).inflate(R.layout.window_group_list, null);
        init();
    }


    private void init() {
        mView.findViewById(R.id.window_background).setOnClickListener(this);
        mView.findViewById(R.id.window_cancel).setOnClickListener(this);
        mView.findViewById(R.id.window_all).setOnClickListener(this);
        groupLayout = mView.findViewById(R.id.window_group);
        mListView = (ListView) mView.findViewById(R.id.window_listView);
        setContentView(mView);
        setFocusable(true);
        setWidth(android.view.WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(android.view.WindowManager.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        // An ARGB colour with partial alpha and zero RGB channels, so the area around the content
        // shows as a dimmed black.
        setBackgroundDrawable(new ColorDrawable(0x50000000));

        // Loading starts from the constructor, so a reply can come back before a listener is
        // attached.
        getListTask();

    }

    @Override
    public void onClick(View v) {
        // Background and cancel both dismiss without calling the listener, so the caller gets no
        // callback when nothing is chosen.
        switch (v.getId()) {
            case R.id.window_background:
                dismiss();
                break;
            case R.id.window_cancel:
                dismiss();
                break;
            case R.id.window_all:
                // Zero with a null name is the "all" marker, so a real staff id of 0 could not be
                // told apart from it.
                itemClickListener.onClick(null, 0);
                dismiss();
                break;
            default:
                break;
        }
    }


    public interface ItemClickListener {
        void onClick(String beautName, int beautId);
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void getListTask() {
        // The token is read when the request is made.
        final String token = AppContext.getContext().getToken();
        HttpClientBase.postAsyn(context, token, BeauticianCommand.QUERY_GROUP_STAFF, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String request) {
                Type type = new TypeToken<List<GroupListVO>>() {
                }.getType();
                Gson gson = new Gson();
                // An empty response makes Gson return null, so nothing is added then.
                final List<GroupListVO> list = gson.fromJson(request, type);
                if (list != null) {
                    grouplist.addAll(list);
                }
                // The adapter is given grouplist itself, so the rows shown are exactly what the
                // reply added.
                final SimpleBaseAdapter adapter = new SimpleBaseAdapter<GroupListVO>(context, grouplist) {
                    @Override
                    public View getItemView(int position, View convertView, ViewHolder holder) {
                        final GroupListVO vo = getItem(position);
                        TextView nameText = (TextView) holder.getView(R.id.window_item_text);
                        nameText.setText(vo.beautname);
                        // The click listener is set on every bind, replacing any set on a recycled
                        // view, so a tap always reports the row currently shown there.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The listener field is read at click time, so one set after the
                                // reply arrives still receives the selection.
                                itemClickListener.onClick(vo.beautname, vo.beautid);
                                dismiss();
                            }
                        });
                        return convertView;
                    }

                    @Override
                    public int getItemResource() {
                        return R.layout.item_window_filter;
                    }
                };
                // There is no group-to-child step here; the list is shown directly once it loads.
                mListView.setAdapter(adapter);
            }

            @Override
            public void doFail(String request) {

            }
        });

    }
}
