/*
 * Lets a teacher create a homework assignment for one of their classes. On start it posts the
 * teacher id to the grade-search endpoint, builds two parallel lists of class beans and class
 * names from the reply, and preselects the first class by storing its id in GradeId. Tapping the
 * class label opens a drop-down of names, and the picked row's tag is used as an index back into
 * the bean list to update GradeId. The commit button posts class, title and content once all three
 * are non-empty, and on a success status it returns result code 3000 with the class id and name
 * and closes itself.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Index_CreateWork_Activity extends BaseActivity implements View.OnClickListener{
    private TextView tv_clazz,tv_commit;
    private EditText et_title,et_content;
    private PopupWindow popupWindow;
    private Button btn_right;
    /**
     * Id of the selected class; it stays empty until the class reply has at least one entry, and
     * onClick refuses to commit while it is empty.
     */
    private String GradeId="";
    @Override
    protected void onCreate(Bundle arg0) {
        // setContentView must run before initTitleBar and initViews because both look up views in
        // that layout.
        super.onCreate(arg0);
        setContentView(R.layout.activity_creatework);
        initTitleBar();
        initViews();
        initData();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        tv_title.setText("新建作业");
    }

    private void initViews(){
        tv_clazz=(TextView)findViewById(R.id.tv_clazz);
        et_title=(EditText)findViewById(R.id.et_title);
        et_content=(EditText)findViewById(R.id.et_content);
        tv_commit=(TextView)findViewById(R.id.tv_commit);
        // Only the commit button gets its listener here; the class label's listener is set in
        // updateViews after the class list arrives.
        tv_commit.setOnClickListener(this);
    }

    private void initData(){
        getClazzData();
    }

    /**
     * The two lists are parallel: index i of hasClazzNameList is the name of the i-th bean in
     * hasClazzList, which lets a popup row index pick the matching id. With an empty list the
     * label is blanked and GradeId keeps its previous value.
     */
    private void updateViews(final ArrayList<Mine_Clazz_Bean> hasClazzList,final ArrayList<String> hasClazzNameList){
        if(hasClazzList.size()==0){
            tv_clazz.setText("");
        }else{
            tv_clazz.setText(hasClazzNameList.get(0));
            GradeId=hasClazzList.get(0).getId();
        }

        tv_clazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasClazzList.size() != 0) {
                    // The popup is rebuilt on every tap and kept in the field so the row handler
                    // can dismiss it; its width is read from tv_clazz at tap time so it lines up
                    // under the label.
                    popupWindow = FilterPopupView.getFilterPopupView(Index_CreateWork_Activity.this, hasClazzNameList, "1", R.layout.item_list_single_string, R.id.layout_string, R.id.tv_string, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tv_clazz.setText(((TextView) v).getText().toString());
                            // The tag stored under R.id.layout_string is cast to Integer and used
                            // as an index into hasClazzList, so the label text and GradeId change
                            // together.
                            GradeId = hasClazzList.get((Integer) v.getTag(R.id.layout_string)).getId();
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    }, tv_clazz.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

                    popupWindow.showAsDropDown(
                            tv_clazz);
                } else {
                    showToast(Index_CreateWork_Activity.this, "您还没有对应的班级");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit:
                // The checks run in the order class, title, content; the first empty one shows its
                // toast and stops, so the request is sent only when all three pass.
                if(!DataUtil.isnotnull(GradeId)){
                    showToast(Index_CreateWork_Activity.this, "请选择班级");
                    break;
                }else if(!DataUtil.isnotnull(et_title.getText().toString())){
                    showToast(Index_CreateWork_Activity.this, "请填写标题");
                    break;
                }else if(!DataUtil.isnotnull(et_content.getText().toString())){
                    showToast(Index_CreateWork_Activity.this, "请填写作业内容");
                    break;
                }else{
                    // The label text is passed along as the class name so it can be handed back to
                    // the calling screen on success.
                    commitHomeWork(GradeId, et_title.getText().toString(), et_content.getText().toString(),tv_clazz.getText().toString());
                }
                break;
        }
    }
    private void getClazzData(){
        showDlg();
        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        HttpUtils http = new HttpUtils();
        showDlg();
        http.send(HttpRequest.HttpMethod.POST
                , MyInterface.SEARCH_GRADE
                , params
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeDlg();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                            // Only a status string equal to 10001 leads to parsing; any other
                            // status shows the server's msg field instead.
                            if (jsonObject.getString("status").equals("10001")) {
                                JSONArray array = jsonObject.getJSONObject("data").getJSONArray("grades");
                                ArrayList<Mine_Clazz_Bean> hasClazzList=new ArrayList<>();
                                ArrayList<String> hasClazzNameList=new ArrayList<>();
                                // Each grade object must have both name and id, otherwise
                                // getString throws and the catch shows the exception text instead
                                // of updating the views.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
                                    bean.setName(obj.getString("name"));
                                    bean.setId(obj.getString("id"));
                                    hasClazzList.add(bean);
                                    hasClazzNameList.add(bean.getName());
                                }
                                updateViews(hasClazzList,hasClazzNameList);
                            } else {
                                String msg = jsonObject.getString("msg");
                                showToast(Index_CreateWork_Activity.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(Index_CreateWork_Activity.this, e.toString());
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    closeDlg();
                    showToast(Index_CreateWork_Activity.this, msg);
                }
        });
    }

    /**
     * gradeId and gradeName are final so the callback can put them into the result Intent after
     * the reply arrives.
     */
    private void commitHomeWork(final String gradeId,final String title,final String detail,final String gradeName){
        showDlg();
        RequestParams params = new RequestParams();
        params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("gradeId", gradeId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("detail", detail);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST
                , MyInterface.Arrange_HOMEWORK
                , params
                , new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is closed before parsing, so it also goes away when the reply
                        // cannot be parsed.
                        closeDlg();
                        try {
                            JSONObject resultJson = new JSONObject(responseInfo.result.toString());
                            int status = Integer.valueOf(resultJson.getString("status"));

                            if (status == 10001) {
                                showToast(Index_CreateWork_Activity.this,"布置作业成功");
                                // Result code 3000 with the extras gradeid and gradename is what
                                // Index_Homework_Activity checks, together with its request code
                                // 2000, to switch to this class and reload it.
                                setResult(3000,new Intent().putExtra("gradeid",gradeId).putExtra("gradename",gradeName));
                                finishMySelf(Index_CreateWork_Activity.this);
                            } else {
                                showToast(Index_CreateWork_Activity.this,resultJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(Index_CreateWork_Activity.this, e.toString());
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeDlg();
                        // A transport failure shows a fixed network message and keeps the screen
                        // open with its input, so the user can retry.
                        showToast(Index_CreateWork_Activity.this, "连接服务器失败，请检查你的网络");
                    }
                });
    }
}
