/*
 * Shows one class-circle post in detail for the logged-in teacher, and lets them comment on it,
 * like or unlike it, and delete it. onCreate reads the intent and looks up the views, then posts a
 * detail request; the parsed bean is stored in index_classcircle_bean and drawn by updateViews.
 * Like and unlike change that bean in place and redraw it, while a new comment triggers a fresh
 * detail load. The reply-target fields, initLoad and isdetete are shared by these steps. On back,
 * title-left or a successful delete, settingResult returns the deleted flag, the position and the
 * bean to the caller.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.views.circleimageview.CircleImageView;
import com.common.views.flowlayout.FlowLayout;
import com.common.views.imagloader.ImagLoader;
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
import com.valvotor.app.model.bean.Index_classcircle_Bean;
import com.valvotor.app.model.circle.CircleHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情
 */
public class CircleClass_Detail_Activity extends BaseActivity implements View.OnClickListener{

    private CircleImageView icon;
    private LinearLayout panel;
    private TextView tv_nickname,tv_content,tv_time,tv_commentamount,tv_zanamount,tv_topTitle;
    private EditText et_comment;
    private Button bt_comnment;
    private FlowLayout images;
    private LinearLayout record_panel;
    private ImageView iv_zan,iv_delete,iv_comment;
    /**
     * Null until a detail request succeeds. Each detail load replaces it, like and unlike edit it
     * in place, and settingResult hands it back to the caller.
     */
    private Index_classcircle_Bean index_classcircle_bean;
    /**
     * density and screenWidth are read once in initGetIntent and passed through every request
     * callback to size the image grid.
     */
    private float density;
    private int screenWidth;
    /**
     * An empty string when the intent has none; every onClick branch and initData check it before
     * doing network work.
     */
    private String circleid;
    /**
     * The post author's id from the intent. The delete icon is shown only when it equals the
     * logged-in teacher's id.
     */
    private String userId;
    /**
     * beReplyUserType, beReplyUserId and beReplyNick first hold the reply target from the intent.
     * After the first render, settingCommentStr overwrites the type and id, and
     * uploadClassCircleComment reads them.
     */
    private String beReplyUserType;
    private String beReplyUserId;
    private String beReplyNick;
    /**
     * Not used here, only echoed back in the result intent so the caller can match the result to
     * its own item.
     */
    private String position;
    String TAG = "CircleClass_Detail_Activity";
    /**
     * True until the first updateViews finishes, so the intent's reply target opens the keyboard
     * only once. Later renders reset the target.
     */
    private boolean initLoad = true;
    /**
     * Set only after the server confirms a delete, then sent back through settingResult.
     */
    private boolean isdetete = false;
    private InputMethodManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circleclass_detail);
        initTitle();
        initSoftInput();
        initGetIntent();
        initViews();
        initData();
    }
    private void initTitle() {
        tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
        tv_topTitle.setText("详情");
    }
    private void initSoftInput(){
        manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Keeps the keyboard closed on entry. It is opened only when there is a reply target or
        // the user taps the comment icon.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 取得传递过来的数据
     */
    private void initGetIntent() {
        circleid = getIntent().getStringExtra("circleid");
        userId = getIntent().getStringExtra("userId");
        position = getIntent().getStringExtra("position");
        beReplyUserType = getIntent().getStringExtra("beReplyUserType");
        beReplyUserId= getIntent().getStringExtra("beReplyUserId");
        beReplyNick= getIntent().getStringExtra("beReplyNick");
        // The display metrics are read here so the image grid can later be sized to the screen.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        // Missing extras become empty strings, so later checks and request parameters get a String
        // rather than null.
        if( circleid==null){
            circleid ="";
        }
        if ( userId==null){
            userId = "";
        }
        if ( position==null){
            position = "";
        }
        // The three reply fields are cleared together, so a partial target is not kept. For
        // example, a type and id with a null nick all become "".
        if( beReplyUserType==null||beReplyUserId==null||beReplyNick==null){
            beReplyUserType= "";
            beReplyUserId = "";
            beReplyNick = "";
        }
    }

    private void initViews() {
        et_comment = (EditText) findViewById(R.id.et_comment);
        bt_comnment = (Button) findViewById(R.id.bt_comnment);
        bt_comnment.setOnClickListener(this);
        icon = (CircleImageView) findViewById(R.id.icon);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);
        tv_content = (TextView) findViewById(R.id.tv_content);
        images = (FlowLayout) findViewById(R.id.images);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_comment = (ImageView) findViewById(R.id.iv_comment);
        iv_comment.setOnClickListener(this);
        tv_commentamount = (TextView) findViewById(R.id.tv_commentamount);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        iv_zan.setOnClickListener(this);
        tv_zanamount = (TextView) findViewById(R.id.tv_zanamount);
        // panel and record_panel refer to the same layout: panel is used for its visibility and
        // record_panel receives the comment rows.
        panel = (LinearLayout) findViewById(R.id.record_panel);
        record_panel= (LinearLayout) findViewById(R.id.record_panel);
    }

    private void initData() {
        // Without an id no request is sent, and the detail views stay unfilled.
        if(DataUtil.isnotnull(circleid)){
            showDlg();
            // The logged-in teacher's id is sent, not the author id from the intent. The caller
            // opens the progress dialog and the callback closes it.
            getClassCircleDetail(circleid,MyApplication.myApplication.getTeacherUser().getInfo().getId(),density,screenWidth);
        }
    }

    /**
     * Draws the bean into the views. It runs after each detail load and after each like or unlike,
     * and ends by resetting the comment input through initSettingCommentStr.
     */
    private void updateViews(Index_classcircle_Bean classCircleBean,float density,int screenWidth){
       //判断删除按钮显示
        if(MyApplication.myApplication.getTeacherUser().getInfo().getId().equals(userId)){
            iv_delete.setVisibility(View.VISIBLE);
        }
        iv_comment.setVisibility(View.VISIBLE);
        iv_zan.setVisibility(View.VISIBLE);

        ImagLoader loader = new ImagLoader(this, R.mipmap.default_head_icon);

        loader.showPic(MyInterface.HOST+classCircleBean.getUserLogoPath(),icon);
        tv_nickname.setText(classCircleBean.getUserName());
        tv_content.setText(classCircleBean.getContent());
        tv_time.setText(classCircleBean.getCreateTime());
        // Missing counts are shown as "0".
        tv_commentamount.setText(DataUtil.isnotnull(classCircleBean.getCommentAmount())?classCircleBean.getCommentAmount():"0");
        tv_zanamount.setText(DataUtil.isnotnull(classCircleBean.getPraiseAmount())?classCircleBean.getPraiseAmount():"0");
        //刷新面板和评论
        if(DataUtil.isnotnull(classCircleBean.getCommentAmount())&&!"0".equals(classCircleBean.getCommentAmount())){
            panel.setVisibility(View.VISIBLE);
            iv_comment.setImageResource(R.mipmap.comment_nc);
        }else{
            panel.setVisibility(View.GONE);
            iv_comment.setImageResource(R.mipmap.comment_nb);
        }
        // A positive gcpId means the current user has already liked the post. For example, "57"
        // gives zan_nc and "" gives zan_nb. This reads the field, which every caller passes in as
        // classCircleBean anyway.
        if(DataUtil.isnotnull(index_classcircle_bean.getGcpId())&&Integer.parseInt(index_classcircle_bean.getGcpId())>0){
            iv_zan.setImageResource(R.mipmap.zan_nc);
        }else{
            iv_zan.setImageResource(R.mipmap.zan_nb);
        }

        // The images are laid out in the screen width minus 20 pixels, scaled by density.
        CircleHelper.addImage(CircleClass_Detail_Activity.this ,images,classCircleBean.getPathList(), screenWidth - 20, density);
        // The comment rows are built from the bean's comment results in detail mode. The post id
        // and author id are passed so that each row can target a reply.
        CircleHelper.addComment( CircleClass_Detail_Activity.this,CircleHelper.TYPE_DETAIL,record_panel,classCircleBean.getId(),classCircleBean.getUserId(),"",
                classCircleBean.getCommentResults());
        // This runs on every render, so after a comment reload the input text is cleared and the
        // reply target is reset.
        initSettingCommentStr();
    }



    /**
     * On the first render with an intent reply target, the keyboard opens and the hint shows that
     * nick. In every other case the keyboard is hidden, the text is cleared and the target is
     * emptied.
     */
    private void initSettingCommentStr(){//首次加载且带有回复对象时，直接显示键盘，来发送评论
        if(initLoad&&DataUtil.isnotnull(beReplyUserType)&&DataUtil.isnotnull(beReplyUserId)){//第一次加载页面，并且有传递过来的回复对象
            settingCommentStr(beReplyUserType,beReplyUserId,beReplyNick,true);
        }else{
            settingCommentStr(null,null,null,false);
        }
        initLoad = false;
    }

    /**
     * 选择回复
     * @param beReplyUserType
     * @param beReplyUserId
     * @param beReplyUserNick
     * @param isShowKeyboard
     */
    public void settingCommentStr(String beReplyUserType,String beReplyUserId,String beReplyUserNick,boolean isShowKeyboard){
        if(isShowKeyboard){
            showKeyboard();
        }else{
            hideKeyboard();
            et_comment.setText("");
        }
        if(DataUtil.isnotnull(beReplyUserType)&&DataUtil.isnotnull(beReplyUserId)){
            this.beReplyUserType = beReplyUserType;
            this.beReplyUserId = beReplyUserId;
        }else{
            this.beReplyUserType="";
            this.beReplyUserId="";
        }
        if(DataUtil.isnotnull(beReplyUserNick)){
            et_comment.setHint("回复"+beReplyUserNick+":");
        }else{
            et_comment.setHint("请输入信息");
        }
    }

    /**
     * 软键盘弹出
     */
    private void showKeyboard(){
        // Skipped while finishing, when the window already requests a visible keyboard, or when no
        // view has focus, because showSoftInput needs a focused window.
        if (isFinishing()){
            return;
        }
        if(getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){
            return;
        }
        if(getCurrentFocus()==null){
            return;
        }
        // The flag 0 asks for the keyboard for et_comment without forcing it.
        manager.showSoftInput(et_comment,0);
    }

    /**
     * 软键盘隐藏
     */
    private void hideKeyboard(){
        // The same guards as showKeyboard. A focused view is also needed because its window token
        // is what the keyboard is hidden from.
        if (isFinishing()){
            return;
        }
        if(getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
            return;
        }
        if(getCurrentFocus()==null){
            return;
        }
        // HIDE_NOT_ALWAYS leaves a keyboard that the user forced open still showing.
        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onClick(View view) {
        // Every branch except the default first needs a loaded circle id, and the like branch also
        // needs a parsed bean.
        switch (view.getId()){
            case R.id.iv_delete:
                if(DataUtil.isnotnull(circleid)){
                    deleteClassCircle();
                }
                break;
            case R.id.iv_comment:
                if(DataUtil.isnotnull(circleid)){
                    // Opens the keyboard with no reply target, so the comment goes to the post
                    // itself.
                    settingCommentStr(null,null,null,true);
                }
                break;
            case R.id.iv_zan:
                MyLog.i("testinfo","detail.gcpid="+index_classcircle_bean.getGcpId());
                if(DataUtil.isnotnull(index_classcircle_bean)&&DataUtil.isnotnull(circleid)){
                    // The like state decides the request: a positive gcpId sends that id to
                    // cancelPrase, and anything else sends a new like.
                    if(DataUtil.isnotnull(index_classcircle_bean.getGcpId())&&Integer.parseInt(index_classcircle_bean.getGcpId())>0){
                        cancelPrase(index_classcircle_bean.getGcpId(),"取消点赞成功");
                    }else{
                        commitPrase("点赞成功");
                    }
                }else{
                    showToast(this,"加载错误");
                }
                break;
            case R.id.bt_comnment:
                if(DataUtil.isnotnull(circleid)){
                    // Empty input only shows a toast and sends no request.
                    if(DataUtil.isnotnull(et_comment.getText().toString())){
                        // This sends the reply fields most recently set by settingCommentStr, not
                        // the raw intent extras.
                        uploadClassCircleComment(beReplyUserType,beReplyUserId,et_comment.getText().toString());
                    }else{
                        showToast(this,"请输入评论内容");
                    }
                }else{
                    showToast(this,"加载错误");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller gets no data.
        settingResult();
        super.onBackPressed();
    }

    @Override
    public void onTitleLeft(View v) {
        // The title's back action returns the same result as the system back key.
        settingResult();
        finish();
    }

    /**
     * Always reports RESULT_OK. The bean is attached only once it has loaded, so the caller must
     * allow for it to be missing.
     */
    private void settingResult(){
        Intent intent = new Intent();
        intent.putExtra("isdetete",isdetete);
        intent.putExtra("position",position);
        if(index_classcircle_bean!=null){
            intent.putExtra("classcirclebean",index_classcircle_bean);
        }
        setResult(RESULT_OK,intent);
    }
    /**
     * 获取班级圈详情
     */
    private void getClassCircleDetail(String id,final String userId,final float density,final int screenWidth){
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", "teacher");
        MyLog.i(TAG, "url=http://school-app.example/jiaxiaotong/appgradecircle/searchGradeCircleDetails.aspf?id=" + id + "&userId=" + userId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                MyInterface.CLASS_CIRCLE_DETAIL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            // The status arrives as a string and is parsed before comparing; only
                            // a status of 10001 takes the success branch.
                            if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                                // This replaces the whole bean, so any local like changes give way
                                // to the server's values.
                                index_classcircle_bean = Index_classcircle_Bean.getListByJsonObjectStr(resultJson);
                                MyLog.i(TAG,"index_classcircle_bean.toString()="+index_classcircle_bean.toString());
                                if(DataUtil.isnotnull(index_classcircle_bean)){
                                    updateViews(index_classcircle_bean,density,screenWidth);
                                }else{
                                    showToast(CircleClass_Detail_Activity.this,"加载数据错误");
                                }
                                closeDlg();
                            }else{
                                closeDlg();
                                // On a non-success status, the server's msg text is shown
                                // directly.
                                showToast(CircleClass_Detail_Activity.this, resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeDlg();
                            // A malformed response shows the exception text as the toast.
                            showToast(CircleClass_Detail_Activity.this, e.toString());
                        }

                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeDlg();
                        // A network failure closes the dialog and shows a generic connection
                        // message.
                        showToast(CircleClass_Detail_Activity.this, "连接服务器失败，请检查你的网络");
                    }
                });
    }
    /**
     * 提交评论
     */
    private void uploadClassCircleComment(String beReplyUserType,String beReplyUserId,String content){
        showDlg();
        RequestParams params = new RequestParams();
        params.addBodyParameter("gradeCircleId", circleid);
        params.addBodyParameter("replyUserType", "teacher");
        params.addBodyParameter("replyUserId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("beReplyUserType", beReplyUserType);
        params.addBodyParameter("beReplyUserId", beReplyUserId);
        params.addBodyParameter("content", content);
        MyLog.i("testinfo", MyInterface.CLASS_CIRCLE_COMMENT + "?gradeCircleId=" +circleid+ "&replyUserType=parent&replyUserId=" + MyApplication.myApplication.getTeacherUser().getInfo().getId()
                + "&beReplyUserType=" + beReplyUserType+ "&beReplyUserId=" + beReplyUserId+ "&content="+content);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                MyInterface.CLASS_CIRCLE_COMMENT, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            MyLog.i("testinfo","responseInfo.result.toString()="+responseInfo.result.toString());
                            if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                                if(DataUtil.isnotnull(circleid)){
                                    // Reloading, rather than editing the bean locally, brings in
                                    // the new comment row and count from the server.
                                    getClassCircleDetail(circleid,MyApplication.myApplication.getTeacherUser().getInfo().getId(),density,screenWidth);
                                }
                            }else{
                                closeDlg();
                                showToast(CircleClass_Detail_Activity.this, resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeDlg();
                            showToast(CircleClass_Detail_Activity.this, e.toString());
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeDlg();
                        MyLog.i("testinfo",error.toString());
                        showToast(CircleClass_Detail_Activity.this, "连接服务器失败，请检查你的网络");
                    }
                });
    }
    /**
     * Likes the post and updates the bean without reloading. The count goes up by one, for example
     * "4" to "5" or missing to "1", and the new praise id from data.id is stored as gcpId so the
     * next tap unlikes it.
     */
    private void commitPrase(final String toastStr){
        showDlg();
        RequestParams params = new RequestParams();
        params.addBodyParameter("gradeCircleId", circleid);
        params.addBodyParameter("userType", "teacher");
        params.addBodyParameter("userId",MyApplication.myApplication.getTeacherUser().getInfo().getId());
        MyLog.i(TAG,MyInterface.CLASS_CIRCLE_PRASE + "?gradeCircleId=" +circleid+ "&replyUserType=parent&userId=" + MyApplication.myApplication.getTeacherUser().getInfo().getId()
              );
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                MyInterface.CLASS_CIRCLE_PRASE, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is closed before parsing, so every later branch only shows a
                        // toast.
                        closeDlg();
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            MyLog.i(TAG,responseInfo.result.toString());
                            if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                                if(DataUtil.isnotnull(index_classcircle_bean)){
                                    index_classcircle_bean.setPraiseAmount((Integer.parseInt(DataUtil.isnotnull(index_classcircle_bean.getPraiseAmount())?index_classcircle_bean.getPraiseAmount():"0")+1)+"");
                                    // The returned id is needed later, because cancelPrase sends
                                    // it as praiseId.
                                    index_classcircle_bean.setGcpId(resultJson.getJSONObject("data").getString("id"));
                                    updateViews(index_classcircle_bean,density,screenWidth);
                                    showToast(CircleClass_Detail_Activity.this,toastStr);
                                }
                            }else{
                                showToast(CircleClass_Detail_Activity.this, resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeDlg();
                            showToast(CircleClass_Detail_Activity.this, e.toString());
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeDlg();
                        showToast(CircleClass_Detail_Activity.this, "连接服务器失败，请检查你的网络");
                    }
                });
    }
    /**
     * Removes the like by its praise id. On success the count goes down by one, for example "5" to
     * "4", gcpId is cleared so the icon and next tap switch back to liking, and the view is
     * redrawn without a reload.
     */
    private void cancelPrase(String praiseId,final String toastStr){
        showDlg();
        RequestParams params = new RequestParams();
        params.addBodyParameter("circleId", circleid);
        params.addBodyParameter("praiseId", praiseId);
        MyLog.i(TAG,MyInterface.CLASS_CIRCLE_Cancel + "?circleId="+circleid+"&praiseId="+praiseId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                MyInterface.CLASS_CIRCLE_Cancel, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeDlg();
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                                if(DataUtil.isnotnull(circleid)){
                                    // The count is parsed as it stands, with no "0" default,
                                    // unlike in commitPrase.
                                    index_classcircle_bean.setPraiseAmount((Integer.parseInt(index_classcircle_bean.getPraiseAmount())-1)+"");
                                    index_classcircle_bean.setGcpId("");
                                    updateViews(index_classcircle_bean,density,screenWidth);
                                    showToast(CircleClass_Detail_Activity.this,toastStr);
                                }
                            }else{
                                showToast(CircleClass_Detail_Activity.this, resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeDlg();
                            showToast(CircleClass_Detail_Activity.this, e.toString());
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeDlg();
                        showToast(CircleClass_Detail_Activity.this, "连接服务器失败，请检查你的网络");
                    }
                });
    }




    /**
     * 删除
     */
    private void deleteClassCircle() {
        showDlg();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", circleid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                MyInterface.CLASS_CIRCLE_Delete, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeDlg();
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            if (Integer.valueOf(resultJson.getString("status")) == 10001) {
                                showToast(CircleClass_Detail_Activity.this,"删除成功");
                                // The flag is set before settingResult so that the result intent
                                // carries true.
                                isdetete = true;
                                settingResult();
                                finishMySelf(CircleClass_Detail_Activity.this);
                            }else{
                                showToast(CircleClass_Detail_Activity.this, resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeDlg();
                            showToast(CircleClass_Detail_Activity.this, e.toString());
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeDlg();
                        showToast(CircleClass_Detail_Activity.this, "连接服务器失败，请检查你的网络");
                    }
                });
    }
}
