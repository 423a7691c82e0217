/*
 * Shows the logged-in teacher's comments as a paged pull-to-refresh list. onCreateView wires the
 * list to an adapter over commentList, then loads page 1 behind a progress dialog. A pull-down
 * reloads page 1, and a pull-up asks for the page after the last one loaded. Each request posts
 * the user id, the user type and the page number. On a good reply, page 1 replaces the list, later
 * pages are appended, and the adapter is told to redraw.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.model.bean.LatestNews_Comment_Bean;
import com.valvotor.app.vc.adapter.LatestNews_Comment_Adapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestNews_Comment_Fragment  extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView prl_Comment;
    private LatestNews_Comment_Adapter adapter;
    /**
     * The adapter is built over this same list object, so the list is cleared and filled in place
     * rather than replaced, and notifyDataSetChanged then shows the change.
     */
    private ArrayList<LatestNews_Comment_Bean> commentList=new ArrayList<LatestNews_Comment_Bean>();
    /**
     * Holds the last page that loaded successfully; initData and pull-down set it to 1, and only
     * the success callback moves it forward.
     */
    private int page;
    AlertDialog dlg;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View CommentView=inflater.inflate(R.layout.fragment_latest_news__comment,null);
        // initView must run before initData, because the request callbacks use prl_Comment and
        // adapter, which are set there.
        initView(CommentView);
        initData();
        return CommentView;
    }

    private void initView(View commentView) {
        prl_Comment=(PullToRefreshListView) commentView.findViewById(R.id.prl_Comment);
        adapter=new LatestNews_Comment_Adapter(getActivity(),commentList);
        prl_Comment.setAdapter(adapter);
        prl_Comment.setOnRefreshListener(this);
    }
    private void initData(){
        page=1;
        // The dialog is kept in dlg so that either request callback can close it; pull refreshes
        // do not open it again.
        dlg=showdlg(dlg,getActivity());
        getComment(page);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page=1;
        getComment(page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page counter moves on only when the next page has come. After the first load (page 1),
        // a pull-up asks for page 2.
        getComment(page+1);
    }

    /**
     * The parameter shadows the field, so the callback writes it back through
     * LatestNews_Comment_Fragment.this.page. For example, with page at 3 a pull-up sends 4; if
     * that request fails, the field stays 3 and the next pull-up asks for 4 again.
     */
    private void getComment(final int page){
        RequestParams params=new RequestParams();
        params.addBodyParameter("userId",MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("userType","teacher");
        params.addBodyParameter("page",page+"");
        HttpUtils http=new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.LatestNews_Comment,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The pull indicator is stopped before parsing, so it ends even when the body is
                // not valid JSON.
                prl_Comment.onRefreshComplete();
                closedlg(dlg,getActivity());
                try {
                    JSONObject resultJson=new JSONObject(responseInfo.result.toString());
                    // Only a status of 10001 counts as a good reply; any other status shows the
                    // server's msg text and leaves the list and the page unchanged.
                    if (Integer.valueOf(resultJson.getString("status"))==10001){
                        LatestNews_Comment_Fragment.this.page=page;
                        // Page 1 replaces the list, so a pull-down does not leave old rows under
                        // the new ones.
                        if(page==1){
                            commentList.clear();
                        }
                        ArrayList<LatestNews_Comment_Bean> tempList=LatestNews_Comment_Bean.getListByJsonArrayStr(resultJson);
                        commentList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        closedlg(dlg,getActivity());
                    }
                    else{
                        showToast(getActivity(),resultJson.getString("msg"));
                        closedlg(dlg,getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getActivity(),e.toString());
                    closedlg(dlg,getActivity());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure the list and the page counter stay as they are; only the
                // indicator and the dialog are closed and a message is shown.
                prl_Comment.onRefreshComplete();
                closedlg(dlg,getActivity());
                showToast(getActivity(),"\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc");
            }
        });
    }
}
