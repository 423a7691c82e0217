/*
 * Shows the logged-in teacher's notices as a paged pull-to-refresh list and opens a detail screen
 * when a row is tapped. Page 1 loads on creation behind a progress dialog. A pull-down reloads
 * page 1, and a pull-up requests the page after the last one loaded. Notices are read from
 * data.notices with Gson, and after each good reply the hosting activity, cast to
 * Index_LatestNews_Activity, receives data.redDocStatus to update its red views.
 */
package com.valvotor.app.vc.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.LatestNews_Notice_Bean;
import com.valvotor.app.vc.activity.Index_LatestNews_Activity;
import com.valvotor.app.vc.activity.LatestNews_NoticeDetail_Activity;
import com.valvotor.app.vc.adapter.LatestNews_Notice_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestNews_Notice_Fragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView prl_notice;
    private LatestNews_Notice_Adapter adapter;
    /**
     * The adapter reads and the click handler indexes this same list object, so it is changed in
     * place and never replaced.
     */
    private ArrayList<LatestNews_Notice_Bean> NoticeList=new ArrayList<LatestNews_Notice_Bean>();
    /**
     * Holds the last page that loaded successfully; initData and pull-down set it to 1.
     */
    private int page;
    AlertDialog dlg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View NoticeView=inflater.inflate(R.layout.fragment_latest_news__notice,null);
        initView(NoticeView);
        initData();
        return NoticeView;
    }

    private void initView(View NoticeView) {
        prl_notice=(PullToRefreshListView) NoticeView.findViewById(R.id.prl_notice);
        adapter=new LatestNews_Notice_Adapter(getActivity(),NoticeList);
        prl_notice.setAdapter(adapter);
        prl_notice.setOnRefreshListener(this);
        prl_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),LatestNews_NoticeDetail_Activity.class);
                // The code subtracts one from the position, so list position 1 maps to the first
                // notice. Putting the bean under the key noticeBean requires its type to be
                // Serializable or Parcelable for this putExtra overload to compile.
                intent.putExtra("noticeBean",NoticeList.get(position-1));
                startActivity(intent);
            }
        });
    }
    private void initData(){
        page=1;
        dlg=showdlg(dlg,getActivity());
        getNotice(page);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page=1;
        getNotice(page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getNotice(page+1);
    }

    /**
     * Posts teacherId and page. The parameter shadows the field and is written back only on a good
     * reply: with page at 2, a pull-up sends 3, and the field becomes 3 only if status is 10001.
     */
    private void getNotice(final int page){
        RequestParams params=new RequestParams();
        params.addBodyParameter("teacherId",MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("page",page+"");
        HttpUtils http=new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.LatestNews_Notice,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                prl_notice.onRefreshComplete();
                closedlg(dlg,getActivity());
                try {
                    JSONObject resultJson=new JSONObject(responseInfo.result.toString());
                    MyLog.i("json",responseInfo.result.toString());
                    // Any status other than 10001 shows the server's msg and leaves the list, the
                    // page counter and the red views unchanged.
                    if (Integer.valueOf(resultJson.getString("status"))==10001){
                        LatestNews_Notice_Fragment.this.page=page;
                        // Page 1 clears the list first, so a refresh does not duplicate rows.
                        if(page==1){
                            NoticeList.clear();
                        }
                        JSONArray jsonArray=resultJson.getJSONObject("data").getJSONArray("notices");
                        // An empty notices array still counts as success: the page counter has
                        // already moved, nothing is appended, and the adapter and red views are
                        // still updated. A missing data or notices key makes the getters throw,
                        // which lands in the catch below.
                        if (jsonArray!=null&&jsonArray.length()>0){
                            Gson gson=new Gson();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds LatestNews_Notice_Bean objects instead of generic maps.
                            ArrayList<LatestNews_Notice_Bean> tempList=gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<LatestNews_Notice_Bean>>(){}.getType());
                            NoticeList.addAll(tempList);

                        }
                        adapter.notifyDataSetChanged();
                        // The red-view update is skipped when the fragment has no activity,
                        // because getActivity returns null then.
                        if (getActivity()!=null){
                            ((Index_LatestNews_Activity)getActivity()).updateRedViews(resultJson.getJSONObject("data").getString("redDocStatus"));
                        }
                    }
                    else{
                        showToast(getActivity(),resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A JSONException from parsing or a missing key is shown as a toast; the
                    // indicator and the dialog were already closed at the top of onSuccess.
                    e.printStackTrace();
                    showToast(getActivity(),e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure the list and the page counter stay as they are; the
                // indicator and the dialog are closed before the message is shown.
                prl_notice.onRefreshComplete();
                closedlg(dlg,getActivity());
                showToast(getActivity(),"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc");
            }
        });
    }
}
