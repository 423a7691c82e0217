/*
 * Binds Index_HomeWork_Bean entries to rows showing title, name, detail and creation time, each
 * with a delete icon. Tapping the icon posts the entry's id to MyInterface.Delete_HOMEWORK through
 * xUtils HttpUtils while the progress dialog in the dlg field is shown. Status 10001 removes the
 * entry from the caller's own list and redraws the rows. Any other status shows the server's msg,
 * and a network failure or unreadable JSON shows a toast.
 */
package com.valvotor.app.vc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.views.dialog.ShowDialogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.model.bean.Index_HomeWork_Bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Index_Homework_Adapter extends BaseAdapter {

    private Activity context;
    /**
     * The caller's list, changed in place when a delete succeeds, so the code that built the
     * adapter sees the removal.
     */
    private ArrayList<Index_HomeWork_Bean> homeWorkList;

    public Index_Homework_Adapter(Activity context, ArrayList<Index_HomeWork_Bean> homeWorkList) {
        this.context = context;
        this.homeWorkList = homeWorkList;
    }

    @Override
    public int getCount() {
        return homeWorkList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeWorkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Final so the delete listener can capture it; the listener is replaced on each bind, so a
        // recycled row deletes the entry it currently shows.
        final Index_HomeWork_Bean homeWorkBean = homeWorkList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_homework, null);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            holder.tv_page = (TextView) convertView.findViewById(R.id.tv_page);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title goes in tv_date and the detail in tv_page; all four texts are set on every
        // bind so a recycled row never keeps old values.
        holder.tv_date.setText(homeWorkBean.getTitle());
        holder.tv_teacher.setText(homeWorkBean.getName());
        holder.tv_page.setText(homeWorkBean.getDetail());
        holder.tv_time.setText(homeWorkBean.getCreateTime());
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteHomeWork(homeWorkBean.getId(), homeWorkBean);
            }
        });

        return convertView;
    }

    /**
     * Shows the progress dialog, then posts id as a form body field; both callbacks dismiss the
     * dialog before handling the result.
     */
    private void deleteHomeWork(String id, final Index_HomeWork_Bean homeWorkBean) {
        dlg = showdlg(dlg, context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.Delete_HOMEWORK,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closedlg(dlg, context);
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            if (Integer.valueOf(resultJson.getString("status")) == 10001) {//请求成功
                                // Removed by equals from the shared list; notifyDataSetChanged
                                // then redraws, so with four entries and the second deleted, three
                                // rows remain.
                                homeWorkList.remove(homeWorkBean);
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
     * One dialog shared by every delete request, created on first use and reused afterwards.
     */
    AlertDialog dlg;

    /**
     * Creates the dialog on the first call and only re-shows it later if hidden; the parameter
     * shadows the field, so the caller must assign the result back.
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
     * Does nothing unless the dialog exists and is showing, so repeated calls are harmless.
     */
    public void closedlg(AlertDialog dlg, Activity activity) {
        if (activity != null && dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Holds the row's views in the row's tag so each view is looked up once per inflated row.
     */
    class ViewHolder {

        private TextView tv_date;
        private TextView tv_teacher;
        private TextView tv_page;
        private TextView tv_time;
        private ImageView iv_delete;
    }
}
