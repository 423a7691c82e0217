/*
 * Shows the parent meeting for the grade chosen in the host schedule activity: its title and
 * details, plus a list of parents who have not signed. onCreateView runs initViews to bind views
 * and the adapter, then initData to open a dialog and request data once. There is no refresh
 * gesture here, so a new fetch happens only when the view is created again. The success callback
 * fills the text views, or hides them when the meeting object is empty, then refills notSignList,
 * applies setListViewHeightBasedOnChildren again and notifies the adapter.
 */
package com.valvotor.app.vc.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Index_NotSign_Bean;
import com.valvotor.app.vc.activity.Index_ClassCourse_Activity;
import com.valvotor.app.vc.adapter.Index_Meeting_NotSign_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCourse_ParentMeeting_Fragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_pm_title;
    private TextView tv_pm_content;
    /**
     * Heading for the not-signed list; upadateViews and upadateViewsGone both set it, but the
     * notSigns branch runs later and decides its final visibility.
     */
    private TextView tv_notsign;

    private ListView lv_notsign_parent;
    private Index_Meeting_NotSign_Adapter adapter;
    /**
     * Backing list held by the adapter; each successful response clears and refills it in place.
     */
    private ArrayList<Index_NotSign_Bean> notSignList = new ArrayList<Index_NotSign_Bean>();

    private Index_ClassCourse_Activity classCourseActivity;

    /**
     * Loading dialog opened by initData and closed by both request callbacks.
     */
    AlertDialog dlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentmeeting = inflater.inflate(R.layout.fragment_classcourse_parentmeeting, container, false);
        initViews(parentmeeting);
        initData();

        return parentmeeting;
    }

    private void initViews(View parentmeeting) {
        classCourseActivity = (Index_ClassCourse_Activity) getActivity();
        tv_pm_title = (TextView) parentmeeting.findViewById(R.id.tv_pm_title);
        tv_pm_content = (TextView) parentmeeting.findViewById(R.id.tv_pm_content);
        tv_notsign = (TextView) parentmeeting.findViewById(R.id.tv_notsign);

        lv_notsign_parent = (ListView) parentmeeting.findViewById(R.id.lv_notsign_parent);
        adapter = new Index_Meeting_NotSign_Adapter(classCourseActivity, notSignList);
        lv_notsign_parent.setAdapter(adapter);
        // Applied here to the still-empty list, and again after each response refills it.
        setListViewHeightBasedOnChildren(lv_notsign_parent);

    }

    /**
     * Requests the data only when initViews has already cached the host activity and a grade has
     * been chosen; with no grade it only shows a toast.
     */
    public void initData() {
        if (classCourseActivity != null) {
            if (!DataUtil.isnotnull(classCourseActivity.GradeId)) {
                showToast(classCourseActivity, "请先在课程表页面选择班级,再到此页面下拉刷新");
            } else {
                dlg = showdlg(dlg, getActivity());
                getParentMeeting(classCourseActivity.GradeId);
            }
        }
    }

    /**
     * Shows both meeting texts and turns null arguments into empty text.
     */
    private void upadateViews(String title, String content) {
        tv_pm_title.setVisibility(View.VISIBLE);
        tv_pm_content.setVisibility(View.VISIBLE);
        tv_pm_title.setText(title == null ? "" : title);
        tv_pm_content.setText(content == null ? "" : content);
        tv_notsign.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the meeting block when the server returns an empty meeting object.
     */
    private void upadateViewsGone() {
        tv_pm_title.setVisibility(View.GONE);
        tv_pm_content.setVisibility(View.GONE);
        tv_notsign.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void getParentMeeting(String gradeId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("gradeId", gradeId);
        // Logs a readable query-style URL for debugging; the request itself sends the values as a
        // POST body.
        MyLog.i("url",MyInterface.ParentMeeting + "?tearcherId="+MyApplication.myApplication.getTeacherUser().getInfo().getId()+"&gradeId="+gradeId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.ParentMeeting, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Closes the dialog before parsing, so it goes away on every server status.
                closedlg(dlg, getActivity());
                try {
                    JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                    MyLog.i("json",responseInfo.result.toString());
                    // Only status 10001 is handled as success; other statuses show the server's
                    // msg and leave the views unchanged.
                    if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                        // org.json throws JSONException if data or parentsMetting is missing or is
                        // not an object; the catch below turns that into a toast.
                        JSONObject jsonobject = resultJson.getJSONObject("data").getJSONObject("parentsMetting");
                        // An object with no keys counts as "no meeting" and hides the title, the
                        // details and the heading.
                        if (jsonobject != null&&jsonobject.length()>0) {
                            upadateViews(jsonobject.getString("title"), jsonobject.getString("details"));
                        }else{
                            upadateViewsGone();
                        }

                        // Cleared before parsing so the list holds only this response's entries
                        // and never piles up rows from earlier loads.
                        notSignList.clear();
                        JSONArray jsonArray = resultJson.getJSONObject("data").getJSONArray("notSigns");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            lv_notsign_parent.setVisibility(View.VISIBLE);
                            // Overrides the heading visibility set by the meeting branch, so the
                            // heading follows whether anyone has not signed.
                            tv_notsign.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            ArrayList<Index_NotSign_Bean> tempList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Index_NotSign_Bean>>() {
                            }.getType());
                            notSignList.addAll(tempList);
                        }else{
                            lv_notsign_parent.setVisibility(View.GONE);
                            tv_notsign.setVisibility(View.GONE);
                        }
                        // Runs after notSignList holds the new entries, so it works on the
                        // refilled list.
                        setListViewHeightBasedOnChildren(lv_notsign_parent);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(getActivity(), resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    closedlg(dlg, getActivity());
                    showToast(getActivity(), e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure keeps whatever views the previous load left in place.
                closedlg(dlg, getActivity());
                showToast(getActivity(), "连接服务器失败，请检查你的网络");
            }
        });
    }

}
