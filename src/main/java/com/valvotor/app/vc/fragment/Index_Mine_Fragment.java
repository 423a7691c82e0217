/*
 * Shows the personal centre: a header with the teacher's avatar, name and subject above a paged
 * pull-to-refresh list of honour-wall entries. The header is filled from the app-wide teacher
 * user; initData then loads page 1 with a dialog. Pull-down reloads page 1 and pull-up asks for
 * page + 1; the page field moves forward only when a response succeeds. onResume reloads the
 * avatar and the list when the application's isMineNeedChange flag is set, then clears the flag.
 * The "confer reward" button starts an activity from the host, so the host must pass the result to
 * onResultFromActivity, which reloads the list when the result reports a change.
 */
package com.valvotor.app.vc.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.views.circleimageview.CircleImageView;
import com.common.views.imagloader.ImagLoader;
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
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Mine_HonorWall_Bean;
import com.valvotor.app.vc.activity.Mine_ConferReward_Activity;
import com.valvotor.app.vc.adapter.Mine_Honor_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Index_Mine_Fragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * The host activity, cached in initView and used for the image loaders, the adapter and the
     * launch intent.
     */
    private Context context;

    private PullToRefreshListView lv_reward_history;
    private CircleImageView iv_head;
    private TextView tv_user_name;
    private TextView tv_user_category;
    private TextView tv_confer_reward;

    private Mine_Honor_Adapter adapter;
    /**
     * Last page that loaded successfully; the success callback is the only place that moves it
     * past 1.
     */
    private int page;
    /**
     * Loading dialog shared by initData, the result handler and the request callbacks.
     */
    AlertDialog dlg;
    /**
     * Request code passed to startActivityForResult and matched again in onResultFromActivity.
     */
    public final static int Confer_Reward=6000;

    /**
     * Backing list held by the adapter; it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Mine_HonorWall_Bean> honorWallList = new ArrayList<Mine_HonorWall_Bean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not applied.
        View mineView = inflater.inflate(R.layout.fragment_indext__mine, null);

        initView(mineView);
        initData();

        return mineView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.i("testinfo", "MyApplication.myApplication.isMineNeedChange()=" + MyApplication.myApplication.isMineNeedChange());
        // The flag is set elsewhere in the app; this check turns it into one reload, of the avatar
        // and then the list.
        if (MyApplication.myApplication.isMineNeedChange()) {
           // Builds a new loader and reloads the avatar from the current logo path, because the
           // header was drawn only once in initView.
           ImagLoader imagLoader=new ImagLoader(context,R.mipmap.default_head_icon);
           imagLoader.showPic(MyInterface.HOST + MyApplication.myApplication.getTeacherUser().getInfo().getLogoPath(), iv_head);
            initData();
            MyLog.i("testinfo","onResume");
            // Clearing the flag means later resumes do not reload again until something sets it.
            MyApplication.myApplication.setMineNeedChange(false);
        }
    }

    private void initView(View mineView) {
        context = getActivity();

        lv_reward_history = (PullToRefreshListView) mineView.findViewById(R.id.lv_reward_history);

        // Inflated separately and added as a list header, so it scrolls with the honour entries.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_mine_headview, null);

        iv_head = (CircleImageView) headView.findViewById(R.id.iv_head);
        tv_user_name = (TextView) headView.findViewById(R.id.tv_user_name);
        tv_user_category = (TextView) headView.findViewById(R.id.tv_user_category);
        ImagLoader imagLoader=new ImagLoader(context,R.mipmap.default_head_icon);
        // The avatar URL is HOST plus the relative logo path; default_head_icon is passed to the
        // loader when it is built.
        imagLoader.showPic(MyInterface.HOST + MyApplication.myApplication.getTeacherUser().getInfo().getLogoPath(), iv_head);
        tv_user_name.setText(MyApplication.myApplication.getTeacherUser().getInfo().getName());
        tv_user_category.setText(DataUtil.toSubjectStrByInt(MyApplication.myApplication.getTeacherUser().getInfo().getSubject()));

        tv_confer_reward = (TextView) headView.findViewById(R.id.tv_confer_reward);
        tv_confer_reward.setOnClickListener(this);

        adapter = new Mine_Honor_Adapter(context, honorWallList);
        // The header is added before setAdapter, which older ListView versions require.
        lv_reward_history.getRefreshableView().addHeaderView(headView);
        lv_reward_history.setAdapter(adapter);
        lv_reward_history.setOnRefreshListener(this);
    }

    /**
     * Resets to page 1 with the dialog; onCreateView and the onResume reload both use it.
     */
    private void initData() {
        page = 1;
        dlg = showdlg(dlg, getActivity());
        getHonorWall(page);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getHonorWall(page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the next page without changing the field; the callback stores it only on
        // success.
        getHonorWall(page + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confer_reward:
                Intent intent = new Intent(context, Mine_ConferReward_Activity.class);
                // Launched from the host activity, so the result arrives there and not in this
                // fragment.
                getActivity().startActivityForResult(intent, Index_Mine_Fragment.Confer_Reward);
                break;
            default:
                break;
        }
    }

    /**
     * Called with the forwarded request code and data; it reloads page 1 only for Confer_Reward
     * when isChange is true, and null data or a missing extra changes nothing.
     */
    public void onResultFromActivity(int requestCode, Intent data) {
        switch (requestCode) {
            case Index_Mine_Fragment.Confer_Reward:
                if (data != null) {
                    boolean isChange = data.getBooleanExtra("isChange", false);
                    if (isChange) {
                        page = 1;
                        dlg = showdlg(dlg, getActivity());
                        getHonorWall(page);
                    }
                }
                break;
            default:

                break;
        }

    }

    /**
     * The parameter shadows the field so that the callback can record which page this response was
     * for.
     */
    private void getHonorWall(int page) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("page", page+"");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.Personal_Center_HonorWall, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Stops the refresh animation before parsing, whatever the status turns out to be.
                lv_reward_history.onRefreshComplete();
                closedlg(dlg, getActivity());
                try {
                    JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                    MyLog.i("json", responseInfo.result.toString());
                    // Only status 10001 counts as success; other statuses show the server's msg
                    // and keep the current rows.
                    if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                        Index_Mine_Fragment.this.page = page;
                        // For page 1 the list is cleared and redrawn at once, so old rows
                        // disappear even if the new page has no entries.
                        if (1 == page) {
                            honorWallList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        MyLog.i("testinfo", "honorWallList.size()=" + honorWallList.size());
                        // The entries come from data.childHonorWalls; org.json throws
                        // JSONException if that path is missing, and the catch below shows it as a
                        // toast.
                        JSONArray jsonArray = resultJson.getJSONObject("data").getJSONArray("childHonorWalls");
                        MyLog.i("testinfo", "jsonArray=" + jsonArray.length());
                        if (jsonArray != null && jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            ArrayList<Mine_HonorWall_Bean> tempList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Mine_HonorWall_Bean>>() {
                            }.getType());
                            MyLog.i("testinfo", "tempList=" + tempList.size());
                            for (Mine_HonorWall_Bean bean : tempList) {
                                // Each parsed bean gets initObject() before it reaches the
                                // adapter.
                                bean.initObject();
                            }
                            honorWallList.addAll(tempList);
                            MyLog.i("testinfo", "honorWallList=" + honorWallList.size());
                            // Notified only when entries arrived; a page 1 with no entries was
                            // already redrawn empty above.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        lv_reward_history.onRefreshComplete();
                        showToast(getActivity(), resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    lv_reward_history.onRefreshComplete();
                    e.printStackTrace();
                    showToast(getActivity(), e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On network failure the page number and the rows stay as they were, so the same
                // page can be asked for again.
                lv_reward_history.onRefreshComplete();
                closedlg(dlg, getActivity());
                showToast(getActivity(), "连接服务器失败，请检查你的网络");
            }
        });
    }

}
