/*
 * Binds a list of Index_Audit_MyClass_Bean entries to rows that show a logo image, name, parent
 * name and phone, each with an agree button. Tapping agree posts the entry's id to
 * MyInterface.Agree_Child through xUtils HttpUtils while a progress dialog kept in the dlg field
 * is up. On status 10001 the entry is removed from the caller's own list and the rows are redrawn.
 * Any other outcome shows a toast.
 */
package com.valvotor.app.vc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.views.dialog.ShowDialogUtil;
import com.common.views.imagloader.ImagLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.model.bean.Index_Audit_MyClass_Bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Index_Audit_Adapter extends BaseAdapter {

    private Activity context;
    /**
     * Held by reference and changed in place by the agree callback, so the caller sees each
     * removal; getCount and getView read it directly, so it must not be null.
     */
    private List<Index_Audit_MyClass_Bean> ad_list;

    public Index_Audit_Adapter(Activity context, List<Index_Audit_MyClass_Bean> ad_list) {
        this.ad_list = ad_list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ad_list.size();
    }

    @Override
    public Object getItem(int position) {
        return ad_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener can capture it; the listener is set again on every bind, so
        // a recycled row always acts on the entry it currently shows.
        final Index_Audit_MyClass_Bean adt = ad_list.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row's root layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_waitingaudit_myclass, null);

            holder.civ_head_img = (ImageView) convertView.findViewById(R.id.civ_head_img);
            holder.tv_stu_name = (TextView) convertView.findViewById(R.id.tv_stu_name);
            holder.tv_stu_class = (TextView) convertView.findViewById(R.id.tv_stu_class);
            holder.tv_parent_name = (TextView) convertView.findViewById(R.id.tv_parent_name);
            holder.tv_contact_num = (TextView) convertView.findViewById(R.id.tv_contact_num);
            holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);


            // Bold is set only when the row is first built; it stays on the paint when the view is
            // recycled, so rebinding need not repeat it.
            TextPaint tpstuname = holder.tv_stu_name.getPaint();
            tpstuname.setFakeBoldText(true);
            TextPaint tpstuclass = holder.tv_stu_class.getPaint();
            tpstuclass.setFakeBoldText(true);

            convertView.setTag(holder);
        }
        // Both the new and the recycled path read the holder back from the tag, so binding below
        // works the same either way.
        holder = (ViewHolder) convertView.getTag();


        ImagLoader imagLoader = new ImagLoader(context, R.mipmap.default_head_icon);
        // The URL is MyInterface.HOST with the entry's logo path appended.
        imagLoader.showPic(MyInterface.HOST + adt.getLogoPath(), holder.civ_head_img);

        // Null fields become empty strings, so a recycled row never keeps text from the entry it
        // showed before.
        holder.tv_stu_name.setText(adt.getName() == null ? "" : adt.getName());
        // The class field is hidden on every bind, even though it was bolded when created.
        holder.tv_stu_class.setVisibility(View.GONE);
        holder.tv_parent_name.setText(adt.getParentName() == null ? "" : adt.getParentName());
        holder.tv_contact_num.setText(adt.getPhone() == null ? "" : adt.getPhone());
        holder.tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreeChild(adt.getId(), adt);
            }
        });


        return convertView;
    }

    /**
     * Shows the progress dialog, then posts childId as a form body field; both callbacks close the
     * dialog before anything else.
     */
    private void AgreeChild(String childId, final Index_Audit_MyClass_Bean adt) {
        dlg = showdlg(dlg, context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("childId", childId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.Agree_Child,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closedlg(dlg, context);
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            if (Integer.valueOf(resultJson.getString("status")) == 10001) {//请求成功
                                // remove(Object) matches by equals, and notifyDataSetChanged makes
                                // the list re-query getCount; removing the third of five entries
                                // leaves four rows, with later rows moved up by one.
                                ad_list.remove(adt);
                                notifyDataSetChanged();
                            } else {
                                // Any non-success status shows the server's msg text.
                                showToast(context, resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON, or lacks status, shows the exception
                            // text.
                            showToast(context, e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closedlg(dlg, context);
                        // Transport failures show a fixed connection-failure message.
                        showToast(context, "连接服务器失败，请检查你的网络");
                    }
                });
    }

    public void showToast(Context context, String str) {
        // Null context or text is skipped rather than passed to Toast.
        if (context != null && str != null) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shared by every agree request: built on first use and reused afterwards, so overlapping
     * requests share one dialog.
     */
    AlertDialog dlg;

    /**
     * Builds the dialog from dialog_progressbar on the first call and only re-shows it later if
     * hidden; the parameter shadows the field, so callers must store the result back, as
     * AgreeChild does.
     */
    public AlertDialog showdlg(AlertDialog dlg, Activity activity) {
        if (dlg == null) {
            if (activity != null) {
                dlg = ShowDialogUtil.getShowDialog(activity, R.layout.dialog_progressbar, 0, 0, false);
            }
        } else {
            if (activity != null && !dlg.isShowing()) {
                dlg.show();
            }
        }
        return dlg;
    }

    /**
     * Does nothing unless the dialog exists and is showing, so calling it twice is harmless.
     */
    public void closedlg(AlertDialog dlg, Activity activity) {
        if (activity != null && dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Caches the row's child views in the row's tag so findViewById runs once per inflated row.
     */
    class ViewHolder {
        public ImageView civ_head_img;
        public TextView tv_stu_name;
        public TextView tv_stu_class;
        public TextView tv_parent_name;
        public TextView tv_contact_num;
        public TextView tv_agree;

    }
}
