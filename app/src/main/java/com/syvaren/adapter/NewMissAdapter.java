/*
 * Lists mission entries, showing each entry's name on a checkbox and passing its type and name to
 * a listener when the row is tapped. onCreateViewHolder forces view type 0 before delegating to
 * the base adapter, and createView inflates each row. The listener is set through
 * setItemClickListener and must be set before any row is tapped, as the click calls it with no
 * null check.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.syvaren.R;
import com.syvaren.vo.MissionVo;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

public class NewMissAdapter extends BaseReAdapter<MissionVo, NewMissAdapter.ViewHolder> {
    
    private ItemClickListener itemClickListener;
    
    public NewMissAdapter(Context mContext, List<MissionVo> mList)
    {
        super(mContext, mList);
        
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row is treated as the same view type whatever type is passed in.
        return super.onCreateViewHolder(parent, 0);
    }
    
    @Override
    public RecyclerView.ViewHolder createView(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_remission, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    
    @Override
    public void onViewHolder(ViewHolder viewHolder, final int position)
    {
        
        viewHolder.type.setText(mList.get(position).name);
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Reads the item at the position captured at bind time and passes its type and
                // name to the listener.
                itemClickListener.onClick(mList.get(position).type, mList.get(position).name);
            }
        });
     
        
    }
    
    public void setItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        private CheckBox          type;
        private AutoRelativeLayout relativeLayout;
        
        public ViewHolder(View itemView)
        {
            super(itemView);
            type = (CheckBox) itemView.findViewById(R.id.type);
            relativeLayout = (AutoRelativeLayout) itemView.findViewById(R.id.relative);
            
        }
        
    }
    
    /**
     * Receives the type and name of the tapped mission.
     */
    public interface ItemClickListener {
        
        void onClick(int type, String name);
    }
}
