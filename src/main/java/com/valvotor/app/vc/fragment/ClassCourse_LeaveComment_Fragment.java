/*
 * Loads the leave comments for the class picked in the host schedule activity and shows them in a
 * pull-to-refresh list, one page per request. onCreateView runs initViews first, because it caches
 * the host activity that initData then reads for the grade id, and only then starts the first
 * load. Pull-down asks for page 1 again and pull-up asks for the page after the last one loaded.
 * Both go through getLeaveComment, whose success callback stores the page number, replaces or
 * extends lcb_list and notifies the adapter.
 */
package com.valvotor.app.vc.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.views.pulltorefresh.library.PullToRefreshBase;
import com.common.views.pulltorefresh.library.PullToRefreshListView;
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
import com.valvotor.app.model.bean.Index_LeaveComment_Bean;
import com.valvotor.app.vc.activity.Index_ClassCourse_Activity;
import com.valvotor.app.vc.adapter.Index_LeaveComment_Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCourse_LeaveComment_Fragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Pull-to-refresh list showing lcb_list; its pull-down and pull-up callbacks come back to this
     * fragment.
     */
    private PullToRefreshListView lv_leave_comment;
    private Index_LeaveComment_Adapter lcAdapter;
    /**
     * Backing list shared by reference with the adapter; it is changed in place, so the list only
     * redraws after notifyDataSetChanged.
     */
    private List<Index_LeaveComment_Bean> lcb_list = new ArrayList<Index_LeaveComment_Bean>();
    /**
     * Last page that loaded successfully; it is assigned only in the success callback, so a failed
     * pull-up does not skip a page (page 2 loaded, the request for 3 fails, the next pull-up asks
     * for 3 again).
     */
    private int page;
    /**
     * Loading dialog opened by initData; both request callbacks close it.
     */
    AlertDialog dlg;

    private Index_ClassCourse_Activity classCourseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View leavecomment = inflater.inflate(R.layout.fragment_classcourse_leavecomment, container, false);
        initViews(leavecomment);
        initData();

        return leavecomment;
    }

    private void initViews(View leavecomment) {
        // The cast assumes the host is Index_ClassCourse_Activity, whose GradeId every request
        // reads.
        classCourseActivity = (Index_ClassCourse_Activity) getActivity();
        lv_leave_comment = (PullToRefreshListView) leavecomment.findViewById(R.id.lv_leave_comment);
        lcAdapter = new Index_LeaveComment_Adapter(getActivity(), lcb_list);
        lv_leave_comment.setAdapter(lcAdapter);
        lv_leave_comment.setOnRefreshListener(this);
    }

    /**
     * Fresh load of page 1 with the dialog shown; it does nothing while classCourseActivity is
     * unset and only shows a toast when no grade is chosen.
     */
    public void initData() {
        if (classCourseActivity != null) {
            if (!DataUtil.isnotnull(classCourseActivity.GradeId)) {
                showToast(classCourseActivity, "请先在课程表页面选择班级,再到此页面下拉刷新");
            } else {
                page = 1;
                dlg = showdlg(dlg, getActivity());
                getLeaveComment(classCourseActivity.GradeId, page);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!DataUtil.isnotnull(classCourseActivity.GradeId)) {
            showToast(classCourseActivity, "请先在课程表页面选择班级,再到此页面下拉刷新");
        } else {
            page = 1;
            getLeaveComment(classCourseActivity.GradeId, page);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!DataUtil.isnotnull(classCourseActivity.GradeId)) {
            showToast(classCourseActivity, "请先在课程表页面选择班级,再到此页面下拉刷新");
        } else {
            // The page field is left unchanged here; the callback stores page + 1 only if the
            // server accepts it.
            getLeaveComment(classCourseActivity.GradeId, page + 1);
        }
    }


    /**
     * The final parameter shadows the field so that the callback can tell which page this response
     * answers.
     */
    private void getLeaveComment(String gradeId, final int page) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("gradeId", gradeId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.LEAVECOMMENT_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends the refresh animation before parsing, so it also stops on error statuses
                // and bad JSON.
                lv_leave_comment.onRefreshComplete();
                closedlg(dlg, getActivity());
                try {
                    JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                    // Only status 10001 counts as success; any other status shows the server's msg
                    // and leaves the list as it was.
                    if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                        ClassCourse_LeaveComment_Fragment.this.page = page;
                        // Page 1 replaces the rows and later pages append, so a pull-down never
                        // duplicates entries.
                        if (page == 1) {
                            lcb_list.clear();
                        }
                        JSONArray jsonArray = resultJson.getJSONObject("data").getJSONArray("leaveEvaluates");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            ArrayList<Index_LeaveComment_Bean> tempList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Index_LeaveComment_Bean>>() {
                            }.getType());
                            lcb_list.addAll(tempList);
                        }
                        // Notifies even when the array is empty, so a list just cleared for page 1
                        // redraws as empty.
                        lcAdapter.notifyDataSetChanged();
                    } else {
                        showToast(getActivity(), resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getActivity(), e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                lv_leave_comment.onRefreshComplete();
                closedlg(dlg, getActivity());
                showToast(getActivity(), "连接服务器失败，请检查你的网络");
            }
        });
    }

}
