/*
 * Binds a list of TaShuoBean items to one of two row layouts: beans whose type is "2" get a topic
 * row, and every other bean gets an article row. Topic rows carry a collect toggle and a share
 * button. The toggle flips the bean's liked flag, redraws the icon, and posts either a like
 * request or a remove request through RequestManager. The share button opens a sheet that sends
 * the bean's link and headline to a WeChat chat, a QQ friend or the WeChat timeline. QQ sharing
 * first writes the app logo to a PNG file and passes that file's path as the image. Both requests
 * fill the same map field, which is cleared before each use.
 */
package com.soltera.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltera.R;
import com.soltera.bean.TaShuoBean;
import com.soltera.utils.ActionSheetDialog;
import com.soltera.utils.BaseUIListener;
import com.soltera.utils.PictureUtils;
import com.soltera.utils.RequestManager;
import com.soltera.utils.SharedPreferencesUtils;
import com.soltera.utils.StartupUtil;
import com.soltera.utils.TimeUtils;
import com.soltera.utils.ToastUtil;
import com.soltera.utils.Utils;
import com.soltera.widget.RoundedImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：数据适配器
 */
public class ContentAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources, toasts and sharing; onClickShare casts it to Activity, so QQ
     * sharing needs an Activity here.
     */
    private Context mContext;
    private List<TaShuoBean> mList;
    private Tencent mTencent;
    /**
     * Kept as a field but written and read within a single getView call, so no value carries
     * meaning between rows.
     */
    private long minutes;
    /**
     * qiniu_url is prefixed to every bean picture path; end_url is appended only for article rows,
     * so topic rows request the image path unchanged.
     */
    String qiniu_url = "http://images.example/",end_url="?imageView2/1/w/220/h/220/interlace/1";
    /**
     * View type ids must stay 0 and 1, because ListView requires every type from getItemViewType
     * to be below getViewTypeCount, which is 2.
     */
    final int NORMAL = 0;
    final int PRESS = 1;
    private boolean isLiked = false;
    private IWXAPI api;
    RequestManager requestManager;
    SharedPreferencesUtils sp;
    /**
     * Shared by collectComment and deleteTaShuo, each of which clears and refills it before
     * sending.
     */
    private  Map<String,String> map = new HashMap<>();
    public ContentAdapter(Context context, List<TaShuoBean> list){
    mContext = context;
    mList = list;
    sp =new SharedPreferencesUtils(context);
    requestManager = RequestManager.getInstance(context);
    // The WeChat handle is created and registered once per adapter; shareToWechat relies on it for
    // the install check and for sending.
    api=WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    api.registerApp("YOUR_WECHAT_APP_ID");
    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                context);}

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
    // Every row reports id 0.
    return 0;
}
    @Override
    public int getItemViewType(int position) {
        // Only the exact string "2" selects the topic layout, so "02" or " 2" falls to PRESS; a
        // null type throws here.
        TaShuoBean bean = mList.get(position);
        if(bean.getType().equals("2"))
            return NORMAL;
        else
        return PRESS;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, so ListView keeps a
        // separate recycle pool per layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaShuoBean bean = mList.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case NORMAL:
                HView hView;
                // ListView only hands back a convertView of the same view type, so the tag cast in
                // the else branch matches this layout.
                if(convertView==null){
                    hView = new HView();
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.list_tashuo_huati,parent,false);
                    hView.count= (TextView) convertView.findViewById(R.id.count);
                    hView.status= (TextView) convertView.findViewById(R.id.status);
                    hView.pic= (ImageView) convertView.findViewById(R.id.pic);
                    hView.tashuo_collect= (ImageView) convertView.findViewById(R.id.tashuo_collect);
                    hView.tashuo_share= (ImageView) convertView.findViewById(R.id.tashuo_share);
                    convertView.setTag(hView);
                }else{hView= (HView) convertView.getTag();}
                PictureUtils.setWebPicture2ImageView(qiniu_url+bean.getPic(),hView.pic);
                hView.count.setText(bean.getComment()+"人");
                // The icon is reset from the bean on every bind, because a recycled row still
                // shows the previous bean's state.
                hView.tashuo_collect.setImageResource(bean.isLiked() ? R.drawable.tashuo_collect_selected : R.drawable.tashuo_collect_normal);
                // A topic_enable of "0" shows the ended label; any other value hides it with
                // INVISIBLE, so the label keeps its space in the layout.
                if(bean.getTopic_enable().equals("0")) {
                   hView.status.setText("已结束");
                   hView.status.setVisibility(View.VISIBLE);
                } else
                   hView.status.setVisibility(View.INVISIBLE);
                final HView finalHView = hView;
                // A new listener is set on each bind so it captures this row's bean rather than
                // the one the recycled view last showed.
                hView.tashuo_collect.setOnClickListener(new Utils.NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (!Utils.isFastClick()) {
                            // The bean is flipped before the request, so the new state survives
                            // scrolling; since onFailure does nothing, a failed request leaves the
                            // flag as flipped.
                            bean.setLiked(!bean.isLiked());
                            if (bean.isLiked()) {
                                finalHView.tashuo_collect.setImageResource(R.drawable.tashuo_collect_selected);
                                collectComment(bean.getId());
                            }else{
                                finalHView.tashuo_collect.setImageResource(R.drawable.tashuo_collect_normal);
                                deleteTaShuo(bean.getId());
                            }
                        }
                    }
                });
                hView.tashuo_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each sheet item calls the matching share method with the same bean; the
                        // dialog cannot be cancelled with back but closes on an outside touch.
                        new ActionSheetDialog(mContext).builder().setCancelable(false).setBottomTextColor(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("微信好友", ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // Scene 0 selects a WeChat chat in shareToWechat;
                                                // the friends-circle item passes 1.
                                                shareToWechat(0, bean.getLink_url(), bean.getHead());
                                            }
                                        })
                                .addSheetItem("QQ好友", ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // onClickShare takes the headline first and the link
                                                // second, the reverse of shareToWechat's argument
                                                // order.
                                                onClickShare(bean.getHead(),bean.getLink_url());
                                            }
                                        })
                                .addSheetItem("微信朋友圈", ActionSheetDialog.SheetItemColor.Black,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                shareToWechat(1,bean.getLink_url(),bean.getHead());
                                            }
                                        }).show();
                    }
                });
                break;
            case PRESS:
                HolderView holderView;
                if(convertView==null){
                    holderView = new HolderView();
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.listview_tashuo_content, parent, false);
                    holderView.tashuo_tv = (TextView) convertView.findViewById(R.id.tashuo_tv);
                    holderView.read_count = (TextView) convertView.findViewById(R.id.read_count);
                    holderView.type = (TextView) convertView.findViewById(R.id.type);
                    holderView.time = (TextView) convertView.findViewById(R.id.time);
                    holderView.collect_count = (TextView) convertView.findViewById(R.id.collect_count);
                    holderView.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
                    holderView.tashuo_pic = (RoundedImageView) convertView.findViewById(R.id.tashuo_pic);
                    convertView.setTag(holderView);
                }else{holderView= (HolderView)convertView.getTag();}
                        holderView.tashuo_tv.setText(bean.getHead());
                         try {
                             // The elapsed time is in whole minutes. For example, a gap of
                             // 5,400,000 ms divided by 60,000 gives minutes = 90, passed on as "90". On
                             // a parse error the time text keeps whatever the view already showed.
                             long hTime = Long.parseLong(TimeUtils.dateToStamp(bean.getTime()));
                             minutes = (System.currentTimeMillis() - hTime) / (1000 * 60);
                             holderView.time.setText(TimeUtils.getCorrectTime(String.valueOf(minutes)));
                         } catch (ParseException e) {
                             e.printStackTrace();
                         }
                        // An empty or null collect count is shown as "收藏0" rather than a bare
                        // label.
                        if(TextUtils.isEmpty(bean.getCollect()))
                            holderView.collect_count.setText("收藏0");
                        else
                            holderView.collect_count.setText("收藏"+bean.getCollect());
                // Media type "1" puts a left icon on the read count; setBounds is required because
                // setCompoundDrawables draws with the drawable's existing bounds.
                if (bean.getMedia_type().equals("1")) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.redio);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    holderView.read_count.setCompoundDrawablePadding(15);
                    holderView.read_count.setCompoundDrawables(drawable,null,null,null);
                } else {
                    // The icon is cleared explicitly, since a recycled row may still carry it from
                    // a media item.
                    holderView.read_count.setCompoundDrawables(null,null,null,null);
                }
                        holderView.comment_count.setText("评论"+bean.getComment()+" · ");
                        holderView.read_count.setText("阅读"+bean.getRead_times()+" · ");
                        // An empty tag hides the label with INVISIBLE, so row spacing stays the
                        // same whether or not a tag exists.
                        if(TextUtils.isEmpty(bean.getTag())){
                            holderView.type.setVisibility(View.INVISIBLE);

                        }else{holderView.type.setText(bean.getTag());
                            holderView.type.setVisibility(View.VISIBLE);}
                        holderView.tashuo_pic.setCornerRadius(8);
                        PictureUtils.setWebPicture2ImageView(qiniu_url+bean.getPic()+end_url,holderView.tashuo_pic);
                break;
        }
        return convertView;
    }
    /**
     * Builds the QQ share bundle: a fixed title and app name, the headline as summary, the link as
     * target, and a local file path for the image.
     */
    private void onClickShare(String content, String linkUrl) {
        Bundle params = new Bundle();
        params.putString("title", "帮帮");
        params.putString("summary", content);
        params.putString("targetUrl", linkUrl );
        // copyImage2Data writes the logo to storage on each share call and returns null if the
        // file cannot be opened.
        params.putString("imageUrl", copyImage2Data());
        params.putString("appName", "帮帮");
        mTencent.shareToQQ((Activity) mContext, params, new BaseUIListener(mContext));
    }
    /**
     * Decodes the logo resource and saves it under a fixed name, so repeated shares overwrite the
     * same file.
     */
    public   String copyImage2Data() {
        // 获取bitmap
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.logo);
        return saveMyBitmap("zhihuilongji1",bmp);
    }
    /**
     * Writes the bitmap as PNG to a fixed path, replacing any file of the same name. The path is
     * returned, or null when the file could not be opened. PNG is lossless, so the quality value
     * 100 has no effect.
     */
    public  String saveMyBitmap(String bitName,Bitmap mBitmap) {
        File f = new File("/sdcard/" + bitName + ".png");
        try {
            // An IOException here is ignored; the FileOutputStream below creates or truncates the
            // file itself, and its failure is what produces the null return.
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return null;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the same path string that was written, reached once close has been attempted.
        return "/sdcard/"+bitName+".png";
    }
    /**
     * Scene 0 sends to a WeChat chat and any other value to the timeline; the headline fills both
     * title and description, with the share drawable as thumbnail.
     */
    private void shareToWechat(int position,String wechat_url,String wechat_describe) {
        // Returns early only when the link is empty and the description is not: an empty link with
        // an empty description still proceeds.
        if(TextUtils.isEmpty(wechat_url)&&!TextUtils.isEmpty(wechat_describe)) return;
        if (api.isWXAppInstalled()) {
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl =wechat_url;
            WXMediaMessage msg =  new WXMediaMessage(webpage);
            msg.title = wechat_describe;
            msg.description = wechat_describe;
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.share);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req=new SendMessageToWX.Req();
            req.transaction=buildTransaction("webpage");
            req.message=msg;
            req.scene=(position==0)? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        }else{
            // When WeChat is absent, a toast is shown and no request is built.
            Toast.makeText(mContext, "您并未安装微信，请下载微信后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private String buildTransaction(final String type) {
        // Adds the current millisecond time to the type, e.g. "webpage" at 123456 ms gives
        // "webpage123456"; a null type gives just "123456".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Sends timestamp, stored token (empty string when none is saved) and article id to the like
     * endpoint.
     */
    private void collectComment(String artical_id) {
        map.clear();
        map.put("timestamp",requestManager.getTimeStamp(mContext));
        map.put("token",sp.GetString("token",""));
        map.put("artical_id",artical_id);
        requestManager.request(map, StartupUtil.getHost()+ StartupUtil.getLike_her_say(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("true")){

                    }
                    // The server's msg is shown whatever its status, so error messages also reach
                    // the user.
                    ToastUtil.showShort(mContext,jsonObject.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
    /**
     * Same parameters as collectComment, sent to the remove-like endpoint.
     */
    private void deleteTaShuo(String artical_id) {
        map.clear();
        map.put("timestamp",requestManager.getTimeStamp(mContext));
        map.put("token",sp.GetString("token",""));
        map.put("artical_id",artical_id);
        requestManager.request(map, StartupUtil.getHost()+ StartupUtil.getDelete_like_her_say(), new RequestManager.RequestListener() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("true")){
                        // Unlike collectComment, the toast appears only when status is "true".
                        ToastUtil.showShort(mContext,jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
    /**
     * Cached views for topic rows, stored as the row's tag.
     */
    class HView{
        ImageView pic,tashuo_collect,tashuo_share;
        TextView status,count;
    }
    /**
     * Cached views for article rows, stored as the row's tag.
     */
    class HolderView{
        TextView type;
        TextView time;
        TextView comment_count;
        TextView collect_count;
        TextView read_count;
        TextView tashuo_tv;
        RoundedImageView tashuo_pic;

    }
}
