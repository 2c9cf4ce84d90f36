/*
 * Shows three fixed rating labels and highlights the one at selectIndex. When the highlighted row
 * is bound, its position is saved under "judge" in shared preferences as a string such as "0" or
 * "2". setSelectIndex only stores the index, so the highlight and the saved value change only
 * after the list rebinds its rows.
 */
package com.soltera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltera.R;
import com.soltera.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mList =new ArrayList<>();
    /**
     * -1 matches no position, so nothing is highlighted or saved until setSelectIndex is called.
     */
    private int selectIndex = -1;
    SharedPreferencesUtils sp;
    public EvaluateAdapter(Context context){
        mContext = context;
        sp = new SharedPreferencesUtils(context);
        mList.add("好评");
        mList.add("中评");
        mList.add("差评");
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HolderView holderView;
        if(view==null){
            holderView = new HolderView();
            view= LayoutInflater.from(mContext).inflate(R.layout.list_good, parent, false);
            holderView.tag = (TextView)view.findViewById(R.id.tag);
            view.setTag(holderView);
        }else{holderView= (HolderView)view.getTag();}
        holderView.tag.setText(mList.get(position));
        if (position==selectIndex) {
            holderView.tag.setBackgroundResource(R.drawable.tv_price_pressed);
            // Written during binding, so the saved choice is updated only when the selected row is
            // bound on screen; choosing "中评" stores "1".
            sp.KeepString("judge",""+position);
        }else {
            holderView.tag.setBackgroundResource(R.drawable.tv_price_normal1);
        }
        return view;

    }
    //对标签进行选择
    public void setSelectIndex(int i){
        // Does not refresh the view; the caller must trigger a rebind for the new highlight and
        // stored value to appear.
        selectIndex = i;
    }

    class HolderView{
        TextView tag;
    }
}
