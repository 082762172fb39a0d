/*
 * Shows a full-screen filter popup with four grids of toggle buttons (customer status,
 * beauticians, advisers and intended specialty) and hands the chosen ids to a listener on confirm.
 * The constructor inflates the layout, and init wires the views, creates one CusAdapter per grid
 * over a pair of parallel name and id lists, then starts asynchronous requests whose callbacks
 * refill those lists and show or hide each section. Selection is not held by the window: every
 * adapter reads and writes the static id lists on SPApplication, so choices outlive a dismissal.
 * Confirming passes those four static lists to the ItemClickListener, which must be set before the
 * confirm button is tapped.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.adapter.ConnAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;
import com.syvaren.vo.baseinfo.BeauticianInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PopupWindow that is also its own click handler for the background, cancel and confirm views.
 */
public class CustListWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Each grid is backed by two parallel lists: display names and ids at matching indexes. A
     * callback clears and refills both together, so index i in one list always pairs with index i
     * in the other.
     */
    private List<String> sixsString = new ArrayList<String>();
    private List<String> sixIdsString = new ArrayList<String>();
    private List<String> beatysString = new ArrayList<String>();
    private List<String> beatyIdsString = new ArrayList<String>();
    private List<String> receptsString = new ArrayList<String>();
    private List<String> receptIdsString = new ArrayList<String>();
    private List<String> professionalsString = new ArrayList<String>();
    private List<String> professionalIdsString = new ArrayList<String>();
    /**
     * Root of the inflated window_custom_list layout; the callbacks look up section containers in
     * it to show or hide them.
     */
    private View mView;
    private GridView beatyGrid;
    private GridView sixGrid;
    private GridView receptGrid;
    private GridView professionalGrid;
    private CusAdapter beatyAdapter;
    private CusAdapter sixAdapter;
    private CusAdapter receptAdapter;
    private CusAdapter professionalAdapter;
    private Context context;
    private String storeid;

    public CustListWindow(Context context, String storeid) {
        super(context);
        this.context = context;
        this.storeid = storeid;
        // Inflated with a null parent because the view becomes the popup's content rather than
        // joining an existing hierarchy.
        mView = LayoutInflater.from(context).inflate(R.layout.window_custom_list, null);
        init();
    }

    private void init() {
        // Taps on the dimmed background and on cancel both dismiss; the window_all view acts as
        // the confirm button.
        mView.findViewById(R.id.window_background).setOnClickListener(this);
        mView.findViewById(R.id.window_cancel).setOnClickListener(this);
        mView.findViewById(R.id.window_all).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.window_all)).setText("确定");
        setContentView(mView);
        // A focusable popup receives key events such as back, and together with the background
        // drawable set below it can be dismissed by the user.
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.FilterWindowAnim);
        // Translucent black background (ARGB with alpha 0x50) that dims the screen behind the
        // full-screen popup.
        setBackgroundDrawable(new ColorDrawable(0x50000000));
        sixGrid = (GridView) mView.findViewById(R.id.sixGrid);
        beatyGrid = (GridView) mView.findViewById(R.id.beatyGrid);
        receptGrid = (GridView) mView.findViewById(R.id.receptGrid);
        professionalGrid = (GridView) mView.findViewById(R.id.professionalGrid);
        // The last argument picks which static selection list on SPApplication the adapter uses: 0
        // customer status, 1 beauticians, 2 advisers, 3 specialty.
        sixAdapter = new CusAdapter(sixsString, context, sixIdsString, 0);
        beatyAdapter = new CusAdapter(beatysString, context, beatyIdsString, 1);
        receptAdapter = new CusAdapter(receptsString, context, receptIdsString, 2);
        professionalAdapter = new CusAdapter(professionalsString, context, professionalIdsString, 3);
        sixGrid.setAdapter(sixAdapter);
        beatyGrid.setAdapter(beatyAdapter);
        receptGrid.setAdapter(receptAdapter);
        professionalGrid.setAdapter(professionalAdapter);
        // The beautician and adviser lists are skipped only when the user is reception, beauty and
        // has user type "S1213" all at once; in that case their sections keep whatever the layout
        // shows by default.
        if (!AppUtil.isReception() || !AppUtil.isBeauty() || !AppContext.getContext().getUserType().equals("S1213")) {
            getBeatyOrConsulant("beaty", storeid);
            getBeatyOrConsulant("consulant", storeid);
        }
        // Customer status and specialty are always requested. All four requests run
        // asynchronously, so the grids fill in whatever order the responses arrive.
        getConsulant();
        getProfessional();
    }

    @Override
    public void onClick(View v) {
        // The background and cancel taps just close the window, leaving the static selections as
        // they are.
        switch (v.getId()) {
            case R.id.window_background:
            case R.id.window_cancel:
                dismiss();
                break;
            case R.id.window_all:
                // Both branches hand over the same four lists, in the order beauticians, advisers,
                // customer status, specialty, which differs from the adapter flag order. The lists
                // are the live static ones, so the listener sees later changes too.
                if (SPApplication.receptsString.size() == 0 && SPApplication.beatysString.size() == 0 && SPApplication.sixsString.size() == 0 && SPApplication.professionalString.size() == 0) {
                    itemClickListener.onClick(SPApplication.beatysString, SPApplication.receptsString, SPApplication.sixsString, SPApplication.professionalString);
                } else {
                    itemClickListener.onClick(SPApplication.beatysString, SPApplication.receptsString, SPApplication.sixsString, SPApplication.professionalString);
                }
                dismiss();
                break;
        }
    }

    /**
     * Adapter for one grid of toggle buttons; the selected state of each item is derived from one
     * static SPApplication id list rather than stored per view.
     */
    private static class CusAdapter extends ConnAdapter<String> {

        /**
         * Set once from the constructor flag: 0, 1 and 2 select sixsString, beatysString and
         * receptsString on SPApplication, and any other value selects professionalString.
         */
        private int inflag;
        /**
         * The id list parallel to the adapter's name list; position n's id is idsString2.get(n).
         */
        private List<String> idsString2;

        public CusAdapter(List<String> list,
                          Context context, List<String> idsString, int flag) {
            super(list, context);
            idsString2 = idsString;
            inflag = flag;
        }

        @Override
        public View createView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Views are recycled: a new row inflates item_custon_pop and caches its button in a
            // ViewHolder tag, and a reused row fetches that holder instead.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_custon_pop, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.itemBtn.setText(list.get(position));
            // Picks the selection list for this grid, e.g. inflag 2 gives
            // SPApplication.receptsString. The button is styled blue with white text when its id
            // is in that list, otherwise normal with dark text, so a recycled view never keeps a
            // stale look.
            List<String> selectedIds = inflag == 0 ? SPApplication.sixsString : inflag == 1 ? SPApplication.beatysString : inflag == 2 ? SPApplication.receptsString : SPApplication.professionalString;
            if (selectedIds.contains(idsString2.get(position))) {
                viewHolder.itemBtn.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_custom_blue));
                viewHolder.itemBtn.setTextColor(AppContext.getContext().getResources().getColor(R.color.white));
            } else {
                viewHolder.itemBtn.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_custom_nm));
                viewHolder.itemBtn.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
            }
            // A final copy is needed because the anonymous listener can capture only final locals,
            // and viewHolder is assigned more than once.
            final ViewHolder finalViewHolder = viewHolder;
            // The listener is replaced on every bind so the captured position matches the item the
            // recycled button now shows.
            viewHolder.itemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's text color mirrors its selection state. White
                    // means selected, so a tap on a white button deselects it, and any other color
                    // selects it.
                    if (finalViewHolder.itemBtn.getCurrentTextColor() == AppContext.getContext().getResources().getColor(R.color.white)) {
                        finalViewHolder.itemBtn.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_custom_nm));
                        finalViewHolder.itemBtn.setTextColor(AppContext.getContext().getResources().getColor(R.color.text_bk));
                        // Removes the id from the same list chosen by inflag at bind time. Because
                        // white text appears only when the id is in the list, add and remove stay
                        // in step and an id is not added twice.
                        if (inflag == 0) {
                            SPApplication.sixsString.remove(idsString2.get(position));
                        } else if (inflag == 1) {
                            SPApplication.beatysString.remove(idsString2.get(position));
                        } else if (inflag == 2) {
                            SPApplication.receptsString.remove(idsString2.get(position));
                        } else {
                            SPApplication.professionalString.remove(idsString2.get(position));
                        }

                    } else {
                        finalViewHolder.itemBtn.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.radio_custom_blue));
                        finalViewHolder.itemBtn.setTextColor(AppContext.getContext().getResources().getColor(R.color.white));
                        if (inflag == 0) {
                            SPApplication.sixsString.add(idsString2.get(position));
                        } else if (inflag == 1) {
                            SPApplication.beatysString.add(idsString2.get(position));
                        } else if (inflag == 2) {
                            SPApplication.receptsString.add(idsString2.get(position));
                        } else {
                            SPApplication.professionalString.add(idsString2.get(position));
                        }
                    }
                }
            });
            return convertView;
        }

        public static class ViewHolder {
            private Button itemBtn;

            public ViewHolder(View view) {
                itemBtn = (Button) view.findViewById(R.id.itemBtn);
            }
        }
    }

    /**
     * Must be called before the user taps confirm, since onClick calls the listener without a null
     * check.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        /**
         * @param beatysString      美容相应ids
         * @param receptsString     护理顾问相应ids
         * @param sixsString        客户状态相应ids
         * @param professionalString 意向专业相应ids
         */
        public void onClick(List<String> beatysString, List<String> receptsString, List<String> sixsString, List<String> professionalString);
    }

    /**
     * Receives the four selection lists when the confirm button is tapped.
     */
    private ItemClickListener itemClickListener;

    /**
     * 查询美容老师 或者美容顾问
     *
     * @param key     beaty 美容
     *                consulant护理
     */
    private void getBeatyOrConsulant(final String key, String storeid) {
        // The store id is the only request parameter and selects whose staff are listed.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("storeid", storeid);
        // A key other than "beaty" or "consulant" leaves the command at 0, and the response
        // handler then updates no grid.
        int url = 0;
        if (key.equals("beaty")) {
            url = BeauticianCommand.GET_BEAUTICIAN_LIST;
        } else if (key.equals("consulant")) {
            url = BeauticianCommand.GET_ADVISER_LIST;
        }
        // Runs asynchronously. On success the JSON array is parsed into BeauticianInfoVO items,
        // whose beautname and beautid feed the beautician or adviser grid depending on key.
        HttpClientBase.postAsyn(context, AppContext.getContext().getToken(), url, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<BeauticianInfoVO>> token = new TypeToken<List<BeauticianInfoVO>>() {
                };
                List<BeauticianInfoVO> list = new Gson().fromJson(result, token.getType());
                if (key.equals("beaty")) {
                    // An empty result hides the whole section; e.g. two returned staff make it
                    // visible and give the grid two buttons.
                    if (list.size() > 0) {
                        mView.findViewById(R.id.beatyLayout).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.beatyLayout).setVisibility(View.GONE);
                    }
                    // Both lists are cleared before refilling so repeated responses replace rather
                    // than append, keeping names and ids aligned.
                    beatyIdsString.clear();
                    beatysString.clear();
                    for (int i = 0; i < list.size(); i++) {
                        beatysString.add(list.get(i).beautname);
                        beatyIdsString.add(list.get(i).beautid);
                    }
                    beatyAdapter.notifyDataSetChanged();
                } else if (key.equals("consulant")) {
                    if (list.size() > 0) {
                        mView.findViewById(R.id.receptLayout).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.receptLayout).setVisibility(View.GONE);
                    }
                    receptIdsString.clear();
                    receptsString.clear();
                    for (int i = 0; i < list.size(); i++) {
                        receptsString.add(list.get(i).beautname);
                        receptIdsString.add(list.get(i).beautid);
                    }
                    receptAdapter.notifyDataSetChanged();
                }
            }

            // On failure nothing changes: the grid keeps its current, initially empty, lists and
            // the section keeps its current visibility.
            @Override
            public void doFail(String request) {
            }

        });
    }

    /*意向专业*/
    private void getProfessional() {
        // Takes no parameters beyond the token. The response is a key/value list whose name is
        // shown and whose id is stored when selected.
        HttpClientBase.postAsyn(context, AppContext.getContext().getToken(), BeauticianCommand.QUERY_PROFESSIONAL, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
                };
                List<BaseKeyValueInfoVO> list = new Gson().fromJson(result, token.getType());
                // The specialty section is shown only when at least one entry comes back.
                if (list.size() > 0) {
                    mView.findViewById(R.id.professionalLayout).setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.professionalLayout).setVisibility(View.GONE);
                }
                professionalsString.clear();
                professionalIdsString.clear();
                for (int i = 0; i < list.size(); i++) {
                    professionalsString.add(list.get(i).name);
                    professionalIdsString.add(list.get(i).id);
                }
                professionalAdapter.notifyDataSetChanged();
            }

            @Override
            public void doFail(String request) {
            }

        });
    }

    /**
     * 查询客户状态
     */
    private void getConsulant() {
        // Loads the customer status options into the first grid (flag 0), using the same name/id
        // mapping as the specialty request.
        HttpClientBase.postAsyn(context, AppContext.getContext().getToken(), BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                TypeToken<List<BaseKeyValueInfoVO>> token = new TypeToken<List<BaseKeyValueInfoVO>>() {
                };
                List<BaseKeyValueInfoVO> list = new Gson().fromJson(result, token.getType());
                // The customer status section is hidden when the list is empty, otherwise shown
                // with one button per entry.
                if (list.size() > 0) {
                    mView.findViewById(R.id.sixLayout).setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.sixLayout).setVisibility(View.GONE);
                }
                sixsString.clear();
                sixIdsString.clear();
                for (int i = 0; i < list.size(); i++) {
                    sixsString.add(list.get(i).name);
                    sixIdsString.add(list.get(i).id);
                }
                sixAdapter.notifyDataSetChanged();
            }

            // A failed request leaves the customer status grid unchanged.
            @Override
            public void doFail(String request) {
            }

        });
    }
}
